/*
 * Encrypts and decrypts strings with DES through the JCE Cipher API, writing ciphertext as
 * lowercase hexadecimal. Each instance builds one encrypting and one decrypting cipher from the
 * same key in its constructor. The String overloads wrap the byte overloads with the hex
 * conversions, so a string from encrypt(String) decrypts back with an instance made from the same
 * key.
 */
package com.obvanix.utils.PDUtils;

import com.sun.crypto.provider.SunJCE;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;
	private static String defaultKey = "DEFAULT_DES_KEY_";

	public DesUtil() throws Exception {
		this(defaultKey);
	}

	public DesUtil(String strKey) throws Exception {
		Security.addProvider(new SunJCE());
		Key key = getKey(strKey.getBytes());

		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * Each byte becomes two hex digits. Negative values are lifted into 0..255 first, so (byte)-1
	 * becomes "ff", and values below 16 get a leading zero, so 5 becomes "05".
	 */
	public static String byteArr2HexStr(byte[] arrB) throws Exception {
		int iLen = arrB.length;

		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];

			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * Reads the input two characters at a time, so it expects an even-length hex string. For
	 * example "0aff" yields {0x0a, (byte)0xff}, with the int 255 narrowed to -1.
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;
		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		return encryptCipher.doFinal(arrB);
	}

	/**
	 * The plaintext becomes bytes in the platform default charset, and decrypt(String) decodes
	 * with that same default.
	 */
	public String encrypt(String strIn) throws Exception {
		return byteArr2HexStr(encrypt(strIn.getBytes()));
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		return decryptCipher.doFinal(arrB);

	}

	public String decrypt(String strIn) throws Exception {
		return new String(decrypt(hexStr2ByteArr(strIn)));
	}

	// DES uses the first 8 bytes of the key, zero-padded if shorter
	private Key getKey(byte[] arrBTmp) throws Exception {
		byte[] arrB = new byte[8];
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		Key key = new SecretKeySpec(arrB, "DES");
		return key;
	}

	/**
	 * Prints the result of decrypting a fixed hex string with the default key, then of encrypting
	 * and decrypting sample values with a short custom key.
	 */
	public static void main(String args[]) throws Exception {
		DesUtil mDes = new DesUtil();
		System.out.println(mDes.decrypt("757111a50a972f919d9d9697728cb6359c06ec2b39d90222c5e785a06ba822049e2e42f45fe4d523"));
		DesUtil mKeyDes = new DesUtil("dsds ");
		System.out.println(mKeyDes.encrypt(""));
		System.out.println(mKeyDes.decrypt("30075ed51d0a3bf0"));
	}
}
