/*
 * Hashing and JSON helpers: two MD5 routines that return lowercase hex text, and a converter from
 * a JSON object string to a map of its top-level entries.
 */
package com.obvanix.utils.SystemUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {
    public static String createGatewaySign(String origStr, String elements) throws Exception {

        // Hashes origStr followed by elements, encoded as UTF-8.
        String sumStr = origStr + elements;
        StringBuffer rtnStr = new StringBuffer();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(sumStr.getBytes("UTF-8"));
        byte[] nbytes = md5.digest();
        // Hex-encodes by hand: a nibble below 10 adds 48 to land on '0'..'9', and others add 87,
        // so 10 becomes 'a'. For example, byte 0x3C gives highVal 3 → '3' and lowVal 12 → 'c'.
        for (byte nbyte : nbytes) {
            int highVal = (nbyte & 0xff) >>> 4;
            int lowVal = (nbyte & 0xf);
            rtnStr.append((char) (highVal + (highVal < 10 ? 48 : 87)));
            rtnStr.append((char) (lowVal + (lowVal < 10 ? 48 : 87)));
        }
        String string = rtnStr.toString();
        // Keeps characters 8 through 23, the middle 16 of the 32 hex digits.
        string = string.substring(8, 24);
        return string;
    }

    public static String stringToMD5(String plainText) throws Exception {
        // Each byte is padded to two digits, so the result is always the full 32-character digest.
        byte[] binaryData = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder(binaryData.length * 2);
        for (byte bit : binaryData) {
            int topNibble = bit & 0xff;
            if (topNibble < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(topNibble));
        }
        return builder.toString();
    }

    public static Map<String, Object> getMap(String mylist) {
        try {
            // Only top-level keys are copied; nested objects and arrays stay as their org.json
            // values. Invalid JSON returns null.
            JSONObject jsonObject = new JSONObject(mylist);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
        }
        return null;
    }
}
