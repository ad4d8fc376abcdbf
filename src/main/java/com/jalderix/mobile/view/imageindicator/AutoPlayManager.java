package com.jalderix.mobile.view.imageindicator;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves an ImageIndicatorView to its next page every interval, wrapping round, for a number of
 * full rounds.
 */
public class AutoPlayManager {
	private final ImageIndicatorView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean enable;
	private int times;
	private long delay;
	private long interval;
	private int remaining;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int n = view.getTotalCount();
			if (n > 1 && remaining > 0) {
				view.setCurrentItem((view.getCurrentIndex() + 1) % n);
				if (--remaining > 0) {
					handler.postDelayed(this, interval);
				}
			}
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		this.view = view;
	}

	public void setBroadcastEnable(boolean enable) {
		this.enable = enable;
	}

	/** Number of full rounds through the pages. */
	public void setBroadCastTimes(int times) {
		this.times = times;
	}

	public void setBroadcastTimeIntevel(long startDelay, long interval) {
		this.delay = startDelay;
		this.interval = interval;
	}

	public void loop() {
		handler.removeCallbacks(next);
		if (enable) {
			remaining = times * view.getTotalCount();
			handler.postDelayed(next, delay);
		}
	}
}
