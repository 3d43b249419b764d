/*
 * Drives a TextView from a countdown. While running it shows the remaining whole seconds and
 * blocks clicks; when done it shows the end text and allows clicks again. setPdView must be called
 * before start(), since both callbacks use the view.
 */
package com.obvanix.utils.PDUtils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class PDCountTime extends CountDownTimer {
    private TextView btn;

    /**
     * 0 means "leave the colour unchanged", so colour value 0 itself can never be applied.
     */
    private int normalColor = 0;
    private int timingColor = 0;

    private String endStr;

    public PDCountTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setPdView(TextView view){
        this.btn = view;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setTimingColor(int timingColor) {
        this.timingColor = timingColor;
    }

    public void setEndText(String endStr) {
        this.endStr = endStr;
    }

    @Override
    public void onFinish() {
        if (normalColor != 0){
            btn.setTextColor(normalColor);
        }
        btn.setText(endStr);
        btn.setClickable(true);
    }

    @Override
    public void onTick(long l) {
        if (timingColor != 0){
            btn.setTextColor(timingColor);
        }
        btn.setClickable(false);
        // Integer division truncates, so 4999 ms remaining shows as "4s".
        btn.setText(l / 1000 + "s");
    }
}
