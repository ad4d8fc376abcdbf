package com.jalderix.mobile.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can draw the part of its text matching a search key in a highlight colour.
 */
public class ColorTextView extends TextView {
	private static final int HIGHLIGHT = 0xff2e9cf0;

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows text with the first occurrence of key highlighted; plain text when key is empty or absent.
	 */
	public void setShortText(String text, String key) {
		int start = TextUtils.isEmpty(text) || TextUtils.isEmpty(key) ? -1 : text.indexOf(key);
		if (start < 0) {
			setText(text);
			return;
		}
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + key.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(s);
	}
}
