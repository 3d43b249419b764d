/*
 * Produces MD5-based digests for request signing and turns a JSON object string into a flat map.
 * createGatewaySign hashes the parameters with the channel secret appended and keeps 16 hex
 * characters. stringToMD5 returns the full 32-character lowercase hex digest. getMap copies
 * top-level keys only.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算sign值的方法
 */

public class SignUtils {
    /**
     * 计算sign
     * @param param 参数
     */
    public static String createGatewaySign(String param,String channelInfo) throws Exception {
        String str = param + channelInfo; //参数+密钥
        StringBuffer sb = new StringBuffer();
        MessageDigest md = MessageDigest.getInstance("MD5");//md5获取类
        md.update(str.getBytes("UTF-8"));
        byte b[] = md.digest();
        int i;
        for (int offset = 0; offset < b.length; offset++) {
            i = b[offset];
            // Java bytes are signed; adding 256 maps, for example, -1 to 255 so both nibbles fall
            // in 0..15.
            if (i < 0)
                i += 256;
            // For nibbles 10..15, 'W' plus the nibble gives 'a' to 'f' ('W' is 87, and 87 + 10 =
            // 97 = 'a'), so the output is lowercase hex.
            char s1 = (char) (i >>> 4 < 10 ? '0' + (i >>> 4) : 'W' + (i >>> 4));
            sb.append(s1);
            char s2 = (char) ((i & 0xf) < 10 ? '0' + (i & 0xf) : 'W' + (i & 0xf));
            sb.append(s2);
        }
        // The 16-byte digest gives 32 hex characters; indices 8 to 23 are the middle 16, which
        // cover digest bytes 4 through 11.
        String sign =sb.toString().substring(8,24);//返回16位sign
        return sign;
    }
    public static String stringToMD5(String plainText) throws Exception {
        //获取md5加密对象
        MessageDigest instance = MessageDigest.getInstance("MD5");
        //对字符串加密，返回字节数组
        byte[] digest = instance.digest(plainText.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int num = b & 0xff;
            // Pads values below 16, since toHexString(10) is "a" rather than "0a", which keeps the
            // result at exactly 32 characters.
            if (num < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(num));
        }
        return sb.toString();
    }



    /**
     * 获取 参数 map 格式
     * @param json
     */
    public static Map<String, Object> getMap(String json){
        Map<String, Object> retMap = null;
        try {
            JSONObject per_jasonObject = new JSONObject(json);

            Iterator<String> iterator = per_jasonObject.keys() ;
            retMap = new HashMap<String,Object>() ;

            while (iterator.hasNext()){
                String sv = iterator.next() ;
                // Values are stored as JSONObject returns them, so nested objects and arrays stay
                // JSON types rather than being flattened.
                retMap.put(sv,per_jasonObject.get(sv)) ;
            }

        } catch (JSONException e) {
            // Malformed JSON gives null rather than an empty map.
            return null ;
        }
        return retMap;
    }
}
