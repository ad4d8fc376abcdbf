/*
 * Gives callers one shared MyActivityManager, obtained through a Singleton wrapper, which stores
 * one Activity reference set by callers and returns it unchanged.
 */
package com.jalderix.wns;

import android.app.Activity;

/**
 * 单例,保存当前活动的Activity
 */
public class MyActivityManager {

    private static final Singleton<MyActivityManager> singleton = new Singleton<MyActivityManager>() {
        @Override
        protected MyActivityManager create() {
            return new MyActivityManager();
        }
    };

    public static MyActivityManager getInstance() {
        return singleton.get();
    }

    /**
     * Null until setCurrentActiveActivity is first called; each later call replaces it.
     */
    private Activity currentActiveActivity;

    public Activity getCurrentActiveActivity() {
        return currentActiveActivity;
    }

    public void setCurrentActiveActivity(Activity currentActiveActivity) {
        this.currentActiveActivity = currentActiveActivity;
    }
}
