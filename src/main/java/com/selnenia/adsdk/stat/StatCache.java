/*
 * Counts named events in memory, appends them to a private log file and uploads the merged totals
 * from time to time. The constructor starts the object's own thread. Its run loop wakes every
 * second, or sooner when addStat asks for a flush, and moves the concurrent count map into one new
 * block of the file. It uploads only when no upload is running, the network is up, the interval
 * has passed and the file is not empty. The upload renames the file to a backup and sends it from
 * a second thread. Counts that fail to upload go back through addStat and are written in a later
 * block.
 */
package com.selnenia.adsdk.stat;

import android.content.Context;
import android.util.Log;

import com.selnenia.adsdk.download.DownloadConfig;
import com.selnenia.adsdk.network.AdApi;
import com.selnenia.adsdk.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatCache extends Thread {

	/**
	 * Static, so a second instance's thread sees it already set and returns from run at once; only
	 * the first thread ever flushes or uploads.
	 */
	private static boolean running = false;
	private static StatCache instance;

	private Context context;
	/**
	 * Pending counts per key, filled by addStat on any thread and emptied by flushToFile on this
	 * thread.
	 */
	private ConcurrentHashMap<String, Integer> counts;

	private ByteArrayOutputStream buffer;
	private DataOutputStream dataOut;
	/**
	 * Stays open across flushes; backupStatFile closes it and sets it to null, so the next flush
	 * opens a new file at the original path.
	 */
	private RandomAccessFile cacheFile;
	private File file;
	private File backupFile;
	/**
	 * Set before the upload thread starts and cleared in its finally block, so the loop never
	 * starts two uploads at once.
	 */
	private boolean syncing;
	private long lastSyncTime;
	/**
	 * Minimum gap in milliseconds between uploads, read once from preferences, 1000 if unset.
	 */
	private int interval;

	public StatCache(Context context) {
		this.counts = new ConcurrentHashMap<String, Integer>();
		this.buffer = new ByteArrayOutputStream();
		this.dataOut = new DataOutputStream(buffer);
		this.context = context;
		this.file = new File(context.getFilesDir(), ".stat5");
		this.backupFile = new File(context.getFilesDir(), ".stat5.sdi");
		interval = this.context.getSharedPreferences(DownloadConfig.PREF_NAME,
				Context.MODE_PRIVATE).getInt("setting_state_time", 1000);
		this.start();
	}

	/**
	 * Synchronized so two first callers cannot each build an instance, and with it a second
	 * thread.
	 */
	public synchronized static StatCache getInstance(Context context) {
		if (instance == null) {
			instance = new StatCache(context);
		}
		return instance;
	}

	public void addStat(String sign) {
		Log.d("AD_SDK", "addStat=11="+sign);
		addStat(sign, false);
	}

	/**
	 * A repeated key is counted up, except keys containing the download markers, which stay at the
	 * count stored when they were first added since the last flush.
	 */
	public void addStat(String sign, boolean autoFlush) {
		Integer value = counts.putIfAbsent(sign, 1);
		Log.d("AD_SDK", "addStat=="+sign);
		if (value == null) {
			// putIfAbsent stored the first count
		} else {
			if(sign.contains("downloadstart")||sign.contains("downloadsuccess")||sign.contains("slientdownloadstart")||sign.contains("slientdownloadsuccess")){

			}else{
				// Retries when another thread changed the count, and starts again at 1 when a
				// flush removed it in between.
				while (!counts.replace(sign, value, value + 1)
						&& (value = counts.putIfAbsent(sign, 1)) != null) {
				}
			}
			
		}

		// Interrupting wakes the run loop from its one-second sleep, so the pending counts are
		// written at once.
		if (autoFlush) {
			interrupt();
		}
	}

	@Override
	public void run() {
		if (running) {
			return;
		}
		running = true;
		for (;;) {
			try {
				sleep(1000L);
			} catch (InterruptedException e) {

			}
			// A flush with nothing pending would append an empty block, so it is skipped.
			if (counts.size() > 0) {
				flushToFile();
			}
			if (!syncing && NetworkUtil.isNetworkAvailable(context)
					&& (lastSyncTime == 0 || lastSyncTime + interval < System.currentTimeMillis())
					&& file.length() > 0) {
				// If an earlier upload failed by exception the backup is still there, so it is
				// sent again rather than replaced by the current file.
				if (!backupFile.exists()) {
					backupStatFile();
				}
				uploadBackup();
			}
		}
	}

	/**
	 * Renaming and then closing the handle leaves the collected blocks in the backup. Later
	 * flushes then start a new log with a fresh header.
	 */
	private void backupStatFile() {
		File oldFile = new File(file.getAbsolutePath());
		File newFile = new File(backupFile.getAbsolutePath());
		if (oldFile.exists()) {
			oldFile.renameTo(newFile);
		}
		if (cacheFile != null) {
			try {
				cacheFile.close();
				cacheFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadBackup() {
		syncing = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataInputStream in = null;
				try {
					in = new DataInputStream(new FileInputStream(backupFile));
					// The header is the offset where the next block will go, so subtracting its
					// own 4 bytes gives the bytes of blocks that follow; for example a header of
					// 30 means 26 bytes of blocks.
					int total = in.readInt() - 4;
					if (total <= 0) {
						backupFile.delete();
						lastSyncTime = System.currentTimeMillis();
						return;
					}

					HashMap<String, Integer> cache = new HashMap<String, Integer>();

					while (total > 0) {
						byte[] data = readBlock(in);
						if (data == null) {
							break;
						}

						// A block holds pairs of a modified UTF-8 key and a count, and continues
						// until its bytes run out.
						DataInputStream din = new DataInputStream(
								new ByteArrayInputStream(data, 0, data.length));
						for (;;) {
							String sign = readKey(din);
							if (sign == null) {
								break;
							}
							int count = din.readInt();
							Integer cachedCount = cache.get(sign);
							if (cachedCount == null) {
								cache.put(sign, count);
							} else {
								// Download marker keys keep the first count read, matching how
								// addStat treats them.
								if(sign.contains("downloadstart")||sign.contains("downloadsuccess")||sign.contains("slientdownloadstart")||sign.contains("slientdownloadsuccess")){
									
								}else{
									cache.put(sign, cachedCount + count);
								}
								
							}
						}
						// Each block takes up its own length plus the 4-byte length prefix.
						total -= (data.length + 4);
					}

					if (cache.size() > 0) {
						AdApi ad = new AdApi();
						for (Map.Entry<String, Integer> m : cache.entrySet()) {
							StatusMode sm = ad.uploadAccessLogs(context,
									m.getKey(), m.getValue());
							// A failed key is re-added once per counted event, so a count of 3
							// becomes 3 pending in memory and goes into a later block. The backup
							// can then be deleted below even when some keys failed.
							if (sm == null || sm.getCode() != 200) {
								for (int i = 0; i < m.getValue(); i++) {
									addStat(m.getKey());
								}
								continue;
							}
							lastSyncTime = System.currentTimeMillis();
						}
						backupFile.delete();
					} else {
						backupFile.delete();
						lastSyncTime = System.currentTimeMillis();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}finally {
					syncing = false;
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Layout: a 4-byte header holding the end offset, then blocks of a 4-byte length and the data.
	 * On an empty file seek is 4, and a 20-byte block leaves the header at 4 + 4 + 20 = 28, where
	 * the next block starts.
	 */
	private void flushToFile() {
		try {
			if (this.cacheFile == null) {
				this.cacheFile = new RandomAccessFile(file, "rw");
			}

			int seek = 4;
			if (cacheFile.length() > 4) {
				cacheFile.seek(0);
				seek = cacheFile.readInt();
			}

			if (seek > 4) {
				cacheFile.seek(seek);
			} else {
				cacheFile.seek(4);
			}

			buffer.reset();
			for (String key : this.counts.keySet()) {
				// Each key is removed as it is written, so counts added during the flush either go
				// into this block or stay in the map for the next one.
				int value = this.counts.remove(key);
				dataOut.writeUTF(key);
				dataOut.writeInt(value);
			}

			dataOut.flush();
			byte[] data = buffer.toByteArray();
			cacheFile.writeInt(data.length);
			cacheFile.write(buffer.toByteArray());

			cacheFile.seek(0);
			// The header is rewritten only after the block, so the end offset covers only blocks
			// already written.
			cacheFile.writeInt(seek + 4 + data.length);

			cacheFile.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Running out of data ends the entries in a block, so EOF becomes null instead of an error.
	 */
	private String readKey(DataInputStream src) throws Exception {
		try {
			return src.readUTF();
		} catch (EOFException e) {
			return null;
		}
	}

	/**
	 * A single read may return fewer bytes, so it loops until the array is full or the stream
	 * ends.
	 */
	private void readFully(InputStream src, byte[] dst) throws Exception {
		int count = dst.length;
		int offset = 0;
		int read = 0;
		do {
			read = src.read(dst, offset, count - offset);
			if (read == -1) {
				break;
			} else {
				offset += read;
			}
		} while (offset != count);
	}

	private byte[] readBlock(DataInputStream in) throws Exception {
		int length = in.readInt();
		// A length of -1 or over 1 MiB ends the parse of the backup instead of allocating that
		// array.
		if (length == -1 || length > 1024 * 1024) {
			return null;
		}
		byte[] data = new byte[length];
		readFully(in, data);
		return data;
	}
}
