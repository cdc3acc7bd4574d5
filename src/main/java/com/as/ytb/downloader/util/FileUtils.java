/*
 * Stream-based file copying helpers. copyFile opens the source and passes it to writeStreamToFile,
 * which replaces the destination and writes the stream in 4096-byte chunks. Those two report
 * failure as false, while copy throws its IOException and close swallows errors.
 */
package com.as.ytb.downloader.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写相关工具类。
 */
public class FileUtils {

	/**
	 * 以流的方式复制文件
	 * @param source - 源文件
	 * @param dest - 目标文件
	 * @return 是否成功
	 */
	public static boolean copyFile(File source, File dest) {
		try {
			InputStream in = null;
			in = new FileInputStream(source);
			try {
				// The input stream is closed in finally whether writing succeeds or not; a missing
				// source fails in the constructor and returns false.
				return writeStreamToFile(in, dest);
			} finally {
				in.close();
			}
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * 以流的方式写文件
	 * @param fileToWrite - 目标文件
	 * @param in - 源输入流
	 * @return 是否成功
	 */
	public static boolean writeStreamToFile(InputStream in, File fileToWrite) {
		try {
			// Any existing destination is deleted before writing starts.
			if (fileToWrite.exists()) {
				fileToWrite.delete();
			}
			OutputStream out = new FileOutputStream(fileToWrite);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead = 0;
				// read returns -1 at end of stream, so >= 0 keeps copying until then; the input
				// stream is left open for the caller to close.
				while ((bytesRead = in.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
	
    /**
     * 从输入流复制到输出流。
     * @param input  - 输入流
     * @param output - 输出流
     * @throws IOException
     */
    public static void copy(InputStream input,OutputStream output) throws IOException {
        byte[] buf = new byte[4096];
        int n = 0;
        // Neither stream is closed here; the caller owns both.
        while ( -1 != ( n = input.read(buf) ) ) {
            output.write(buf, 0, n);
        }
    }
    
    /**
     * 静默关闭输入流输出流。
     * @param c 输入流输出流
     */
    public static void close(Closeable c) {
        if (c==null) {
            return;
        }
        try {
            // Close errors are ignored, which suits finally blocks where a second exception would
            // hide the first.
            c.close();
        } catch (IOException ex) {
        }
    }
}
