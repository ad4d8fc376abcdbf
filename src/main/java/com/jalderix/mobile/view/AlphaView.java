package com.jalderix.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter ruler beside the contact list: ★ (starred, sorted first), A-Z, # (sorted last).
 */
public class AlphaView extends View {
	private static final String LETTERS = "\u2605ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRulerChangedListener listener;
	private int current = -1;
	private boolean touching;

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRulerChangedListener(OnRulerChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (touching) {
			canvas.drawColor(0x22000000);
		}
		float h = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			current = -1;
			invalidate();
			if (listener != null) {
				listener.onActionChanged(true);
			}
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The letter under the finger; reported only when it changes.
			int i = (int) (event.getY() * LETTERS.length() / Math.max(1, getHeight()));
			i = Math.max(0, Math.min(LETTERS.length() - 1, i));
			if (i != current) {
				current = i;
				if (listener != null) {
					listener.onTextChanged(LETTERS.charAt(i));
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			invalidate();
			if (listener != null) {
				listener.onActionChanged(false);
			}
		}
		return true;
	}

	public interface OnRulerChangedListener {
		void onTextChanged(char text);

		void onSearchPressed();

		void onActionChanged(boolean isTouch);
	}
}
