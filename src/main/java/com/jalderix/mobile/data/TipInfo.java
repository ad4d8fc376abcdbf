package com.jalderix.mobile.data;

import android.view.View;

import com.jalderix.mobile.view.TipView;

/**
 * One guide tip: the view it points at, its page, its text and its button text (null for none).
 */
public class TipInfo {

	public View goalView;
	public TipView.Page page;
	public String tipRes;
	public String btnRes;

	public TipInfo(View goalView, TipView.Page page, String tipRes, String btnRes) {
		this.goalView = goalView;
		this.page = page;
		this.tipRes = tipRes;
		this.btnRes = btnRes;
	}
}
