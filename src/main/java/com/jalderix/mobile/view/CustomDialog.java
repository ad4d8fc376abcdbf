package com.jalderix.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Simple message dialog built in code: a title, a message and a row of buttons. A button press
 * dismisses the dialog and reports its index: the cancel button is 0, the other buttons 1..n.
 */
public class CustomDialog extends Dialog {
	private final TextView tvTitle;
	private final TextView tvMessage;
	private final LinearLayout llButtons;
	private ActionListener listener;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		tvTitle = new TextView(context);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(0xff333333);
		tvTitle.setVisibility(View.GONE);
		tvMessage = new TextView(context);
		tvMessage.setTextSize(15);
		tvMessage.setTextColor(0xff666666);
		tvMessage.setPadding(0, pad / 2, 0, 0);
		tvMessage.setVisibility(View.GONE);
		llButtons = new LinearLayout(context);
		llButtons.setGravity(Gravity.END);
		llButtons.setPadding(0, pad / 2, 0, 0);
		root.addView(tvTitle);
		root.addView(tvMessage);
		root.addView(llButtons);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
	}

	/** A dialog whose only text is this title. */
	public void setJustTitle(String title) {
		setTitle(title);
		tvMessage.setVisibility(View.GONE);
	}

	public void setCancelButton(int textRes) {
		addButton(textRes, 0, 0);
	}

	public void setOtherButtons(int[] textRes) {
		for (int i = 0; i < textRes.length; i++) {
			addButton(textRes[i], i + 1, llButtons.getChildCount());
		}
	}

	public void setListener(ActionListener l) {
		listener = l;
	}

	private void addButton(int textRes, final int index, int at) {
		Button b = new Button(getContext());
		b.setText(textRes);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(CustomDialog.this, index);
				}
			}
		});
		llButtons.addView(b, at);
	}

	public interface ActionListener {
		void onClick(CustomDialog dialog, int buttonIndex);
	}
}
