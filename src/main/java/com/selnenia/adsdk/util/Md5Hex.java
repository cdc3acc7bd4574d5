/*
 * Computes an MD5 digest over part of an array and writes bytes as uppercase hex.
 */
package com.selnenia.adsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hex {
	private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Returns null if MD5 is not available.
	 */
	public static byte[] md5Range(byte[] input, int start, int length) {
		byte[] digest = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input, start, length);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return digest;
	}

	public static String toHex(byte[] bytes) {
		int nBytes = bytes.length;
		char[] hex = new char[nBytes * 2];
		int i = 0;
		int index = 0;

		while(index < nBytes) {
			byte b = bytes[index];
			// The byte is sign-extended to int; the mask keeps only the high nibble, so -85 (0xAB)
			// gives 'A' and then 'B'.
			hex[i++] = HEX_DIGITS[b >>> 4 & 15];
			hex[i++] = HEX_DIGITS[b & 15];
			++index;
		}

		return new String(hex);
	}
}
