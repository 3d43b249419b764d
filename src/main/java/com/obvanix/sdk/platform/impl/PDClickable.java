/*
 * Clickable text span that passes each click to the listener given at construction and keeps the
 * base span's link styling.
 */
package com.obvanix.sdk.platform.impl;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PDClickable extends ClickableSpan implements View.OnClickListener {
	
	private final View.OnClickListener mListener;
	private Boolean canClik = true;
	
	public PDClickable(View.OnClickListener l) {
		mListener = l;
		
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}

}
