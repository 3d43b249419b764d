/*
 * MD5 digests rendered by toHex, which pads each byte to two digits, so a full digest is 32
 * characters. The For16 forms keep characters 8 to 23, and any exception gives "".
 */
package com.obvanix.sdk.mbi.util;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hex: 32 characters, or the middle 16 for the "For16" forms.
 */
public class MD5Utils {

    public static String getMD5String(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5StringFor16(String s) {
        String md5 = getMD5String(s);
        // Checks the length because a failed digest gives "", which is returned as it is instead
        // of failing in substring.
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }

    public static String getInputStreamMD5StringFor16(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Stops when read returns 0 or -1; the stream is not closed here, so the caller still
            // owns it.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest()).substring(8, 24);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int v = b & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}
