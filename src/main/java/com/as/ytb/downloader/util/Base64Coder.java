package com.as.ytb.downloader.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编码器接口。
 */
public interface Base64Coder {
    /**
     * 字节数组编码为BASE64。
     *
     * @param in      - 原始字节数组
     * @param inOff   - 开始下标，指向原始数组
     * @param length  - 要编码的长度
     * @param out     - 编码后字节数组将被写入该输出流
     * @return 编码后的字节数
     * @throws IOException
     */
    public int encode(byte[] in, int inOff, int length, OutputStream out)
            throws IOException;

    /**
     * BASE64字符串解码。
     *
     * @param in - BASE64字符串
     * @param out - 原始字节数组将被写入该输出流
     * @return 原始字节数
     * @throws IOException
     */
    public int decode(String in, OutputStream out) throws IOException;
}
