/*
 * Extracts a zip archive into a directory named after it without ".zip", then deletes the archive.
 * doInBackground derives the target and calls unZip on the worker thread. onPostExecute then
 * reports to the handler. The failed flag is written by unZip and read in onPostExecute, which
 * AsyncTask runs only after doInBackground returns.
 */
package com.alnemex.newstarway.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;


public class MyUnzipTask extends AsyncTask<String, Void, Void> {

	public static final String TAG_STRING = "MyUnzipTask";


	private Handler handler;

	/** Set when unZip fails: the caller is told DOWNLOAD_FAILD, not UNZIP_COMPLETE. */
	private boolean failed = false;

	/**
	 * The handler receives exactly one message per run.
	 */
	public MyUnzipTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (params != null && params.length > 0) {
			String unZipfile = params[0];
			// Every ".zip" in the path is removed, e.g. "/data/game.zip" becomes "/data/game".
			String destFile = unZipfile.replace(".zip", "");
			// File.delete removes only a file or an empty directory; an existing non-empty
			// directory stays, and its files are overwritten entry by entry.
			File file = new File(destFile + "/");
			if (file.exists()) {
				file.delete();
			}
			Log.e("yan", unZipfile + ">>>>>>" + destFile);
			unZip(unZipfile, destFile);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Also runs when params is empty, and then UNZIP_COMPLETE is sent without any extraction.
		handler.sendEmptyMessage(failed ? MyDownloadTask.DOWNLOAD_FAILD : MyDownloadTask.UNZIP_COMPLETE);
		Log.e("yan", "解压完成发送消息");

	}

	/**
	 * A public method that also works when called directly; it blocks until every entry is
	 * written.
	 */
	public void unZip(String unZipfile, String destFile) {
		// One 1 MiB buffer is reused for every entry.
		byte[] buf = new byte[1024 * 1024];
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(unZipfile);
			Log.e("yan", "zipfile: " + zipFile.toString());
			// The trailing separator keeps a sibling such as "/data/game2" from matching the
			// prefix "/data/game".
			String destPath = new File(destFile).getCanonicalPath() + File.separator;
			for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destFile + File.separator
						+ entry.getName());
				Log.e(TAG_STRING, file.toString());
				// skip entries that would be written outside the target directory
				if (!file.getCanonicalPath().startsWith(destPath)) {
					continue;
				}
				// Directory entries only create directories. For file entries the parent is
				// created first, because archives need not list directories before their files.
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (!parent.exists()) {
						Log.e(TAG_STRING, parent.toString());
						Log.e(TAG_STRING, parent.mkdirs() + "  mkdirs");
					}
					// FileOutputStream truncates the file if it already exists, so stale content
					// is replaced.
					file.createNewFile();
					InputStream in = zipFile.getInputStream(entry);
					Log.e(TAG_STRING, file.toString());
					FileOutputStream out = new FileOutputStream(file);
					Log.e("yan", unZipfile + "  unzip file");
					Log.e("yan", destFile + "  destfile ");

					int realLength;
					// Copies the entry until read reports end of stream.
					while ((realLength = in.read(buf)) > 0) {
						out.write(buf, 0, realLength);
						Log.e("yan", realLength + " write length");
					}
					out.close();
					in.close();
				}
			}
			// The archive is deleted only after every entry was extracted without an IOException.
			zipFile.close();
			File tempfile = new File(unZipfile);
			if (tempfile.exists()) {
				tempfile.delete();
			}

		} catch (IOException ioe) {
			Log.e("MyUnzipTask", ioe.getMessage());
			ioe.printStackTrace();
			// what was unpacked is incomplete: it must not be taken for the game's files
			FileUtil.delete(new File(destFile));
			// onPostExecute turns this into DOWNLOAD_FAILD.
			failed = true;
		}
	}
}
