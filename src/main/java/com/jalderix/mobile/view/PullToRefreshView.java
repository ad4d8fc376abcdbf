package com.jalderix.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Vertical layout with a refresh indicator above its content. Pulling the content down from its
 * top past a threshold shows the indicator and calls onRefresh once; setRefreshing only shows or
 * hides the indicator.
 */
public class PullToRefreshView extends LinearLayout {
	private final ProgressBar header;
	private final int threshold;
	private final int slop;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new ProgressBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		header.setVisibility(View.GONE);
		addView(header, lp);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		header.setAlpha(1f);
		setHeaderHeight(refreshing ? threshold : 0);
	}

	private void setHeaderHeight(int h) {
		header.getLayoutParams().height = h;
		header.setVisibility(h > 0 ? View.VISIBLE : View.GONE);
		header.requestLayout();
	}

	/** The content is the first child after the header; a pull starts only when it is at its top. */
	private boolean canStartPull(float dy) {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return !refreshing && dy > slop && (content == null || !content.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
			pulling = canStartPull(ev.getY() - downY);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				pulling = canStartPull(dy);
			}
			if (pulling) {
				// The indicator follows half the finger's travel and is opaque once past the threshold.
				header.setAlpha(Math.min(1f, dy / 2 / threshold));
				setHeaderHeight((int) Math.min(Math.max(0, dy / 2), threshold * 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= threshold) {
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
