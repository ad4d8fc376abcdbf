package com.jalderix.mobile.service;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's services; keeps the running ones so stopAllService() can stop them.
 */
public abstract class BaseService extends Service {

	private static final List<BaseService> sServices = new ArrayList<BaseService>();

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (sServices) {
			sServices.add(this);
		}
	}

	@Override
	public void onDestroy() {
		synchronized (sServices) {
			sServices.remove(this);
		}
		super.onDestroy();
	}

	public static void stopAllService() {
		List<BaseService> list;
		synchronized (sServices) {
			list = new ArrayList<BaseService>(sServices);
		}
		for (BaseService s : list) {
			s.stopSelf();
		}
	}
}
