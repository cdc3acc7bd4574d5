/*
 * Decrypts hex-encoded AES ciphertext with a key made from a passphrase. The passphrase bytes seed
 * a SHA1PRNG, and that generator sets up a 128-bit AES key generator. The hex input is turned into
 * bytes and decrypted in ECB mode with zero-byte padding.
 */
package com.selnenia.adsdk.util;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	private static AesUtil instance = null;
	
	/**
	 * The passphrase and the result both use the platform default charset.
	 */
	public static String decrypt(String key, String encrypted) throws Exception {
		byte[] raw = deriveKey(key.getBytes());
		byte[] enc = AesUtil.hexToBytes(encrypted);
		byte[] result = aesDecrypt(raw, enc);
		return new String(result);
	}
	
	/**
	 * Because the seed is set before the generator is first used, its output depends on that seed,
	 * so the same passphrase gives the same key. From API 17 the "Crypto" provider is asked for by
	 * name.
	 */
	private static byte[] deriveKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = null;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ){
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}
	
	private static byte[] aesDecrypt(byte[] raw, byte[] src) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(src);
	}
	
	/**
	 * Each two hex characters become one byte, so "0aff" gives {10, -1}. With an odd length the
	 * last character is ignored, and a character that is not hex throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String str) {
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Integer
					.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bytes;
	}
}
