/*
 * A ClickableSpan that also acts as a plain click listener; both routes end in the listener given
 * to the constructor.
 */
package com.obvanix.utils.UI.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PDClickable extends ClickableSpan implements View.OnClickListener {
    private final View.OnClickListener mListener;
    private Boolean canClik = true;


    public PDClickable(View.OnClickListener l) {
        // The listener is not checked, so a null listener throws NullPointerException on the first
        // click.
        mListener = l;
    }


    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps ClickableSpan's default look, which underlines the text and uses the link colour.
        super.updateDrawState(ds);
    }
}
