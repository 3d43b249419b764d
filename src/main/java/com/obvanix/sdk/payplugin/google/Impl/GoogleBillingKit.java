/*
 * Turns Google Play price amounts given in micros into short display strings, and sorts order ids
 * into subscription or ".ooap" orders by their lower-cased suffix.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import com.obvanix.utils.LogUtils.PDLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GoogleBillingKit {

    public static final String OOAP_SUBIX = ".ooap";

    private static double rate = 1000000;

    public static String getDisPlayAmount(Long amount_micros) {

        // Micros are millionths of the currency unit, so 4990000 becomes 4.99; a null argument
        // fails on unboxing here, before the try block.
        double old_money = (double) amount_micros / rate;

        String disPlayAmount = "0";
        try {
            // "###.##" keeps at most two fraction digits and drops trailing zeros, so 4500000
            // gives "4.5" and 1000000 gives "1"; the forced '.' separator keeps the output the
            // same in every locale.
            DecimalFormat df = new DecimalFormat("###.##");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            disPlayAmount = df.format(old_money);
        } catch (Exception e) {
            PDLog.e(e);
            PDLog.e("转换失败");
            e.printStackTrace();
        }
        return disPlayAmount;

    }

    public static boolean isSubOrder(String orderId) {
        // Lower-casing first makes the match case-insensitive, so "A1.SUB" counts; a null id
        // throws.
        if (orderId.toLowerCase().endsWith(".sub")) {
            return true;
        }
        return false;
    }

    public static boolean isOOAPOrder(String orderId) {
        if (orderId.toLowerCase().endsWith(OOAP_SUBIX)) {
            return true;
        }
        return false;
    }

}
