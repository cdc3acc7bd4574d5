/*
 * Downloads an image over HTTP and decodes it to a Bitmap. Only a 200 response is read, into
 * memory in full. Any failure gives null, and the caller gets no exception.
 */
package com.selnenia.adsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	public static Bitmap loadBitmap(String url){
		Bitmap bitmap = null;
		try {
			byte[] bytes = downloadBytes(url);
			if(bytes!=null){
                int length = bytes.length;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;
                // The test is on the compressed size; over 200000 bytes, the image is decoded at
                // half its width and height, a quarter of the pixels.
                if (length > 200000){
                    options.inSampleSize = 2;
                }
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	private static byte[] downloadBytes(String url){
		InputStream in = null;
		byte[] out = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 leaves out null, so loadBitmap returns null.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				in = conn.getInputStream();
				out = readAll(in);
				in.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
		return out;
	}
	
	/**
	 * Reads in 1 KB chunks until the stream ends and returns all bytes together.
	 */
	private static byte[] readAll(InputStream in) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int length = 0;
		while((length=in.read(buf))!=-1){
			bos.write(buf, 0, length);
		}
		
		bos.close();
		in.close();
		buf = bos.toByteArray();
		
		return buf;
	}
}
