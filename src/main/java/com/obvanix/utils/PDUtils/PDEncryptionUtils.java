/*
 * Hashing and encoding helpers for strings: an MD5 digest as hex, a Base64 encoding, and a
 * 16-character slice of the digest.
 */
package com.obvanix.utils.PDUtils;

import java.security.MessageDigest;

// MD5 + Base64

public class PDEncryptionUtils {
	public static String getMd5Digest(String data) {
    try {
      StringBuffer sb = new StringBuffer();
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(data.getBytes("UTF-8"));
      byte[] mds = md5.digest();
      // Turns each byte's high and low nibbles into lowercase hex by adding 48 ('0') for 0–9 or 87
      // for 10–15, so 0x3c becomes "3c" and the digest gives 32 characters. Any exception yields
      // an empty string.
      for (int i = 0; i < mds.length; i++) {
          int v = mds[i] & 0xFF;
          int v_f = v >>> 4;
          int v_l = v & 0xF;
          sb.append((char) (v_f + (v_f < 10 ? 48 : 87)));
          sb.append((char) (v_l + (v_l < 10 ? 48 : 87)));
      }
      return sb.toString();
    } catch (Exception e) {
        return "";
    }
	}
	
	public static String encodeBase64(String data) {
    // Uses the platform default charset, unlike getMd5Digest, which uses UTF-8.
    return PDBase64Utils.encode(data.getBytes());
	}

    // middle 16 hex characters of the MD5 digest
    public static  String encrypt16(String data){
        return getMd5Digest(data).substring(8, 24);
    }
}
