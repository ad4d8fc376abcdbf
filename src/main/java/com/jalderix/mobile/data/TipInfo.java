/*
 * Bundles what one guide tip needs to show itself; the constructor only copies its four arguments
 * into the public fields.
 */
package com.jalderix.mobile.data;

import android.view.View;

import com.jalderix.mobile.view.TipView;

/**
 * One guide tip: the view it points at, its page, its text and its button text (null for none).
 */
public class TipInfo {

	public View goalView;
	public TipView.Page page;
	public String tipText;
	public String btnText;

	public TipInfo(View goalView, TipView.Page page, String tipText, String btnText) {
		this.goalView = goalView;
		this.page = page;
		this.tipText = tipText;
		this.btnText = btnText;
	}
}
