/*
 * Wraps the JDK crypto classes behind Base64 strings. One method decrypts AES data with a Base64
 * key and returns Base64 text; the other signs a string with HMAC-SHA1. Both report any failure by
 * printing the stack trace and returning null.
 */
package com.as.ytb.downloader.util;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * 共享密钥解码AES编码的字符串。
     *
     * @param data - 要解码的BASE64编码数据
     * @param key  - BASE64编码的密钥
     * @return 解密结果(截至首个0x0C字节)的BASE64字符串; 空代表解码错误
     */
    public static String decryptAes(String data, String key)
    {
        try {
            byte[] raw = Base64.decode(key);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // With NoPadding, the decoded data must be a whole number of 16-byte blocks and the
            // decoded key must be 16, 24 or 32 bytes; otherwise an exception is thrown and null is
            // returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            byte[] original = cipher.doFinal(Base64.decode(data));

            int end = original.length;
            // Output stops at the first byte equal to 12; for example, 16 decrypted bytes with 12
            // at index 5 keep bytes 0 to 4, which encode to 8 characters ending in '='. If no such
            // byte exists, every byte is kept.
            for (int i=0; i < original.length; i++) {
                if (12 == original[i]) {
                    end=i;
                    break;
                }
            }
            byte[] term= Base64.encodeRange(original, 0, end);

            return new String(term);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * HMACSHA1签名。
     *
     * @param data     - 要签名的数据
     * @param keyBytes - 共享密钥
     * @return BASE64编码的签名; 空代表错误
     */
    public static String signHmacSha1(String data, byte[] keyBytes) {
        if (data != null && keyBytes != null) {
            try {
                SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);
                // getBytes uses the platform default charset; the 20-byte HMAC-SHA1 result encodes
                // to 28 characters.
                byte[] rawHmac = mac.doFinal(data.getBytes());
                return new String(Base64.encode(rawHmac));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


}
