package com.jalderix.mobile.view.imageindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.protocol.pojo.BusinessPojo;

import java.util.List;

/**
 * Banner of ad images with page dots. A horizontal fling moves to the next or previous page and a
 * tap reports the shown page's index in the list given to setupLayoutByUrl.
 */
public class ImageIndicatorView extends FrameLayout {
	private final ViewFlipper flipper;
	private final LinearLayout dots;
	private final GestureDetector detector;
	private final float density;
	private OnItemClickListener2 listener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		flipper = new ViewFlipper(context);
		flipper.setInAnimation(context, android.R.anim.fade_in);
		flipper.setOutAnimation(context, android.R.anim.fade_out);
		addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		int pad = (int) (6 * density);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null && getTotalCount() > 0) {
					listener.OnItemClick(flipper.getCurrentView(), getCurrentIndex());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int n = getTotalCount();
				if (n > 1 && Math.abs(vx) > Math.abs(vy)) {
					setCurrentItem((getCurrentIndex() + (vx < 0 ? 1 : n - 1)) % n);
				}
				return true;
			}
		});
	}

	/** One page per entry, showing the image at its icon URL. */
	public void setupLayoutByUrl(List<BusinessPojo> list) {
		flipper.removeAllViews();
		for (BusinessPojo bp : list) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			flipper.addView(iv);
			ImageLoader.getInstance().displayImage(bp.icon, iv);
		}
	}

	/** Adds a dot per page (none for a single page) and shows the first page. */
	public void show() {
		dots.removeAllViews();
		int n = getTotalCount();
		int size = (int) (7 * density);
		for (int i = 0; n > 1 && i < n; i++) {
			View dot = new View(getContext());
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			dot.setBackground(d);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 2;
			dots.addView(dot, lp);
		}
		setCurrentItem(0);
	}

	int getTotalCount() {
		return flipper.getChildCount();
	}

	int getCurrentIndex() {
		return flipper.getDisplayedChild();
	}

	void setCurrentItem(int index) {
		if (index < getTotalCount()) {
			flipper.setDisplayedChild(index);
		}
		for (int i = 0; i < dots.getChildCount(); i++) {
			((GradientDrawable) dots.getChildAt(i).getBackground())
					.setColor(i == index ? 0xffffffff : 0x88ffffff);
		}
	}

	public void setOnItemClickListener(OnItemClickListener2 l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	public interface OnItemClickListener2 {
		void OnItemClick(View v, int position);
	}
}
