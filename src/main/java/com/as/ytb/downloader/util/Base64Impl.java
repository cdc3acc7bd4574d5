/*
 * Implements standard Base64 over byte arrays: encode turns each 3 input bytes into 4 alphabet
 * characters and pads a short final group with '=', and decode reverses this. The decode table is
 * filled in the constructor by inverting the encode table, so decoding depends on construction
 * having run. Decode drops trailing whitespace and skips whitespace between groups. It leaves the
 * final four characters to decodeTail, which reads the padding to decide how many bytes they hold.
 */
package com.as.ytb.downloader.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编码器及解码器实现。
 */
public class Base64Impl implements Base64Coder {

	/**
	 * Index i holds the character for the 6-bit value i, for example 0 → 'A', 26 → 'a', 52 → '0',
	 * 63 → '/'.
	 */
	protected final byte[] encodeTable = { 
		(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
		(byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
		(byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
		(byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
		(byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
		(byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
		(byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', 
		(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
		(byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', 
		(byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', 
		(byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', 
		(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', 
		(byte) '8', (byte) '9', (byte) '+', (byte) '/' };

	protected byte padByte = (byte) '=';

	/**
	 * Indexed by character code, so it covers codes 0 to 127; entries for characters outside the
	 * alphabet, including '=', stay 0.
	 */
	protected final byte[] decodeTable = new byte[128];

	
	/**
	 * 构造器。
	 */
	public Base64Impl() {
		init();
	}

	/**
	 * 初始化解码表。
	 */
	protected void init() {
		for (int i = 0; i < encodeTable.length; i++) {
			// Inverts the alphabet; for example, 'T' (code 84) gets 19 because encodeTable[19] is
			// 'T'.
			decodeTable[encodeTable[i]] = (byte) i;
		}
	}

	/**
	 * @see Base64Coder#encode
	 */
	@Override
	public int encode(byte[] in, int inOff, int inLen, OutputStream out)
			throws IOException {
		int encodedLength=0;//有效字节数编码后的字节数
	     // Splits the input into whole 3-byte groups and a tail of 0, 1 or 2 bytes; inLen 7 gives
	     // wholeLength 6 and remainder 1.
	     int remainder=inLen%3 ;
	     int wholeLength = inLen -remainder;
	     for (int i = inOff; i < inOff + wholeLength; i += 3) {
            // Masking with 0xff turns signed bytes into 0 to 255, so the right shifts bring in no
            // sign bits.
            int i0 = in[i] & 0xff;
            int i1 = in[i + 1] & 0xff;
            int i2 = in[i + 2] & 0xff;

            // Example: "Man" = 77, 97, 110 gives the 6-bit values 19, 22, 5, 46, written as
            // "TWFu".
            out.write(encodeTable[(i0 >>> 2) & 0x3f]);
            out.write(encodeTable[((i0 << 4) | (i1 >>> 4)) & 0x3f]);
            out.write(encodeTable[((i1 << 2) | (i2 >>> 6)) & 0x3f]);
            out.write(encodeTable[i2 & 0x3f]);

            encodedLength+=4;
        }
        switch (remainder) {
        // One leftover byte supplies 8 bits, enough for two characters (the second filled out with
        // four zero bits), followed by two '='.
        case 1:
            int i0 = in[inOff + wholeLength] & 0xff;
            out.write(encodeTable[(i0 >>> 2) & 0x3f]);
            out.write(encodeTable[(i0 << 4) & 0x3f]);
            out.write(padByte);
            out.write(padByte);
            encodedLength+=4;
            break;
        // Two leftover bytes give 16 bits, which make three characters ending in two zero bits,
        // followed by one '='.
        case 2:
            i0 = in[inOff + wholeLength] & 0xff;
            int i1 = in[inOff + wholeLength + 1] & 0xff;

            out.write(encodeTable[(i0 >>> 2) & 0x3f]);
            out.write(encodeTable[((i0 << 4) | (i1 >>> 4)) & 0x3f]);
            out.write(encodeTable[(i1 << 2) & 0x3f]);
            out.write(padByte);
            encodedLength+=4;
            break;
        case 0:
            break;
        default:
            break;
        }
        // Only whole 4-character groups are counted, so the result is always a multiple of 4.
        return encodedLength;

    }

	/**
	 * 判断特定的字符是否为空格控制符。
	 */
	private boolean isWhitespace(char c) {
		return ((c == '\n') || (c == '\r') || (c == '\t') ||  (c == ' '));
	}

	/**
	 * @see Base64Coder#decode
	 */
	@Override
	public int decode(String encoded, OutputStream out) throws IOException {
		int decodedLength = 0;
        if ((encoded == null) || (out == null)) {
            return 0;
        }
        int length = encoded.length();
        // Trailing newlines, returns, tabs and spaces are dropped first, so the last four
        // characters read are the final group.
        while ((length > 0) && (isWhitespace(encoded.charAt(length - 1)))) {
            length--;
        }
        if (length == 0) {
            return 0;
        }

        // Everything before the final four characters goes through the loop, and the tail group is
        // always decoded separately; a 4-character input skips the loop entirely.
        int finishIndex = length - 4;
        int index = skipWhitespace(encoded, 0, finishIndex);

        while (index < finishIndex) {
            byte b0 = decodeTable[encoded.charAt(index)];

            index = skipWhitespace(encoded, index + 1, finishIndex);
            byte b1 = decodeTable[encoded.charAt(index)];

            index = skipWhitespace(encoded, index + 1, finishIndex);
            byte b2 = decodeTable[encoded.charAt(index)];

            index = skipWhitespace(encoded, index + 1, finishIndex);
            byte b3 = decodeTable[encoded.charAt(index)];
            // out.write keeps only the low 8 bits, so bits shifted past bit 7 are dropped; for
            // example, 19 and 22 give 76 | 1 = 77, which is 'M'.
            out.write((b0 << 2) | (b1 >> 4));
            out.write((b1 << 4) | (b2 >> 2));
            out.write((b2 << 6) | b3);

            // Whitespace is skipped only before finishIndex, so the final four characters must be
            // contiguous.
            index = skipWhitespace(encoded, index + 1, finishIndex);

            decodedLength += 3;
        }

        return decodedLength + decodeTail( out, encoded.charAt(length - 4),
                encoded.charAt(length - 3), encoded.charAt(length - 2),
                encoded.charAt(length - 1));

    }

	// 解码最后四个字符，处理填充符
	private int decodeTail(OutputStream out, char c0, char c1, char c2,char c3)
	            throws IOException {
	        // '=' in the third position means one byte, '=' only in the fourth means two, and no
	        // padding means three; for example, "TQ==" decodes to the single byte 77.
	        if (c2 == padByte) {
	            out.write((decodeTable[c0] << 2) | (decodeTable[c1] >> 4));

	            return 1;
	        } else if (c3 == padByte) {
	            byte b0 = decodeTable[c0];
	            byte b1 = decodeTable[c1];
	            byte b2 = decodeTable[c2];

	            out.write((b0 << 2) | (b1 >> 4));
	            out.write((b1 << 4) | (b2 >> 2));

	            return 2;
	        } else {
	            byte b0 = decodeTable[c0];
	            byte b1 = decodeTable[c1];
	            byte b2 = decodeTable[c2];
	            byte b3 = decodeTable[c3];

	            out.write((b0 << 2) | (b1 >> 4));
	            out.write((b1 << 4) | (b2 >> 2));
	            out.write((b2 << 6) | b3);

	            return 3;
	        }
	    }


	private int skipWhitespace(String encoded, int index, final int finishIndex) {
		// Stops at finishIndex even if whitespace continues, which keeps the index inside the span
		// the main loop handles.
		while (index < finishIndex && isWhitespace(encoded.charAt(index))) {
			index++;
		}
		return index;
	}
}
