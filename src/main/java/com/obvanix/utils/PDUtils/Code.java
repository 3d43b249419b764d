/*
 * Produces a copy of a QR code bitmap with three lines of text drawn on it. The first string is
 * centred horizontally a third of the way down, the zone id is centred just below the middle, and
 * the bracketed name is drawn in red at a fixed position. createBitmap measures each string, then
 * paddingTop or padding turns that width and the bitmap size, held in instance fields, into the
 * drawing origin. Each measurement must come before its helper call and the draw that follows it.
 */
package com.obvanix.utils.PDUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Code {

    private int width;
    private int height;
    private int widthTop;
    private int widthBttom;
    private int padding_left;
    private int padding_top;
    /**
     * Width in pixels that the bracketed name must stay below; the name's draw position in
     * createBitmap is also fixed and does not scale with the bitmap.
     */
    private int BasicWidth = 112;

    public Bitmap createBitmap(String accException, Bitmap QRBitmap,String zoneId,String name) {
        Bitmap bitmapOrg = QRBitmap;
        this.width = bitmapOrg.getWidth();
        this.height = bitmapOrg.getHeight();
        int bitmapwidth = bitmapOrg.getWidth();
        int bitmapheight = bitmapOrg.getHeight();
        // RGB_565 has no alpha channel, so the returned bitmap is fully opaque.
        Bitmap newbmp = Bitmap.createBitmap(bitmapwidth, bitmapheight, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newbmp);


        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight());
        Rect dst = new Rect(0, 0, bitmapwidth, bitmapheight);
        cv.drawBitmap(bitmapOrg, src, dst, paint);
        Paint accTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        accTextPaint.setTextSize(50);
        Rect accTextBounds = new Rect();
        accTextPaint.getTextBounds(accException, 0, accException.length(), accTextBounds);
        widthTop = accTextBounds.width();
        paddingTop();
        cv.drawText(accException, padding_left, padding_top, accTextPaint);
        Rect zoneIdBounds = new Rect();
        accTextPaint.getTextBounds(zoneId, 0, zoneId.length(), zoneIdBounds);
        widthBttom = zoneIdBounds.width();
        padding();

        cv.drawText(zoneId, padding_left, padding_top, accTextPaint);
        Rect nameBounds = new Rect();
        StringBuilder sBuilderName = new StringBuilder();
        sBuilderName.append("[").append(name).append("]");
        String strName = sBuilderName.toString();
        accTextPaint.getTextBounds(strName, 0, strName.length(), nameBounds);
        // shrink the name horizontally until it fits the available width
        Float normal = 1.0f;
        // Each pass multiplies the horizontal scale by 0.8 (1.0, 0.8, 0.64, ...), switches to size
        // 40 from 50 and measures again, until the width drops under BasicWidth. A name already
        // narrower than 112 px keeps size 50 and full scale.
        while (nameBounds.width() >= BasicWidth) {
            normal = normal * 0.8f;
            accTextPaint.setTextScaleX(normal);
            accTextPaint.setTextSize(40);
            accTextPaint.getTextBounds(strName, 0, strName.length(), nameBounds);
        }
        accTextPaint.setColor(Color.RED);
        cv.drawText(sBuilderName.toString(), 121, 585, accTextPaint);

        cv.save();
        cv.restore();
        return newbmp;
    }

    /**
     * Example: a 400×600 bitmap and 200 px wide text give padding_left 200 − 100 = 100 and
     * baseline padding_top 600/3 + 40 = 240.
     */
    private void paddingTop() {
        int centerX = width / 2;
        this.padding_left = centerX - widthTop / 2;
        int centerY = height / 3;
        this.padding_top = centerY + 40;
    }

    /**
     * Same as paddingTop, but the baseline is height/2 + 20; a 600 px tall bitmap puts the second
     * line at 320.
     */
    private void padding() {
        int centerX = width / 2;
        this.padding_left = centerX - widthBttom / 2;
        int centerY = height / 2;
        this.padding_top = centerY + 20;
    }
}
