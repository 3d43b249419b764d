/*
 * A SpannableString that makes one substring clickable by attaching a PDClickable span over it.
 */
package com.obvanix.utils.UI.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

public class PDSpannableString extends SpannableString {

    /**
     * 自定义可点击的文本工具
     *
     * @param text     文本
     * @param part     文本可点击的触发区域
     * @param listener 点击回调
     */
    public PDSpannableString(String text, String part, View.OnClickListener listener) {
        super(text);
        // indexOf finds only the first match. For text "Read the agreement" and part "agreement",
        // start is 9 and end is 18. If part is not found, start is -1 and setSpan throws
        // IndexOutOfBoundsException.
        int start = text.indexOf(part);
        int end = start + part.length();
        ClickableSpan clickableSpan = new PDClickable(listener);
        // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the range does not join
        // the clickable area.
        this.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
