/*
 * Downloads a thumbnail image over HTTP and stores it as a PNG in the thumbnail folder, under a
 * file named by the given label. saveThumbnail skips the work when the thumbnail setting is off,
 * an argument is null, or the file already exists. fetchBitmap buffers the whole response in
 * memory and decodes it, and writeBitmap then compresses the bitmap into the file. Download errors
 * and a file that cannot be opened are swallowed and just leave no thumbnail.
 */
package com.as.ytb.downloader.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.as.ytb.downloader.DownloadFolders;
import com.as.ytb.downloader.util.FileUtils;
import com.as.ytb.downloader.util.HttpClients;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ThumbnailSaver {
	Context context;
	private final HttpClients client;
	AppSettings settings;
	
	public ThumbnailSaver(Context context) {
		super();
		this.context = context;
		settings = new AppSettings(context);
		client = HttpClients.create();
	}
	
	public void saveThumbnail(String label,String url) {
		if(label == null || url == null || !settings.isThumbnailNeeded())
			return;
		DownloadFolders downloadFolders = new DownloadFolders(context);
		File file = new File(downloadFolders.getThumbnailDir(),label);
		// An existing file is kept as is, so each label is downloaded at most once.
		if(!file.exists()){
		Bitmap bitmap =	fetchBitmap(url);
		if (bitmap != null)
			writeBitmap(bitmap,file);
		}
	}

	
	private Bitmap fetchBitmap(String url) {
		Bitmap bmp = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		HttpEntity entity = null;
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			entity = response.getEntity();
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 gives null; the finally block still releases the entity.
			if (statusCode != HttpStatus.SC_OK) {

				return null;
			}

			in = entity.getContent();
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			FileUtils.copy(in, out);
			out.flush();
			// decodeByteArray returns null for bytes it cannot decode, and saveThumbnail checks
			// for that before writing.
			final byte[] data = dataStream.toByteArray();
			bmp = BitmapFactory.decodeByteArray(data, 0,
					data.length);
		} catch (IOException e) {
			// download failed, no thumbnail
		} finally {
			FileUtils.close(in);
			FileUtils.close(out);
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		

		return bmp;
	}
	
	private boolean writeBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;

		try {

			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect; true is returned whatever
			// compress reports.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			return true;
		} catch (FileNotFoundException e) {

		} finally {
			FileUtils.close(out);
		}
		return false;
	}

	
}
