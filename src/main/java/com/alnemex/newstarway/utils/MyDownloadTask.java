/*
 * Downloads one file over HTTP into the path given to the constructor and reports progress to a
 * Handler. The request is a POST whose multipart part "p" holds a Base64-encoded JSON object with
 * the user id and key from MyMsg, the requested path and a start position. onPreExecute runs on
 * the UI thread and builds the target File. doInBackground then streams the body into that File.
 * Each chunk publishes the running byte total, and onProgressUpdate compares it with the
 * Content-Length header. The static cancledownload flag is shared by every instance and checked
 * once per chunk.
 */
package com.alnemex.newstarway.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.constants.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;


public class MyDownloadTask extends AsyncTask<String, Integer, InputStream> {

	public static final String TAG_STRING = "MyDownloadTask";
	/**
	 * These are the what codes sent to the handler; MyUnzipTask reports UNZIP_COMPLETE and
	 * DOWNLOAD_FAILD with the values from this class.
	 */
	public static final int DOWNLOAD_SUCCESSFUL = 888;
	public static final int DOWNLOAD_FAILD = 889;
	public static final int UNZIP_COMPLETE = 900;
	public static final int DOWN_ISDONG = 901;
	/**
	 * This class only reads the flag and never resets it, so once it is set every later download
	 * also stops at its first chunk.
	 */
	public static boolean cancledownload = false;

	private String fileName;
	private File file;
	/**
	 * Set from Content-Length on the worker thread and read by onProgressUpdate on the UI thread;
	 * it stays 0 until a response arrives.
	 */
	int fileSize = 0;
	/**
	 * Running total of bytes written, reset in onPreExecute and published after every chunk.
	 */
	private int progressNow = 0;
	private Handler handler;

	public MyDownloadTask(String fileName, Handler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// doInBackground uses this File, so the task must be started with execute, which runs
		// onPreExecute first.
		file = new File(fileName);
		progressNow = 0;
	}


	@Override
	protected InputStream doInBackground(String... params) {
		// Missing directories are created so FileOutputStream can open the target; fileName needs
		// a parent directory part for getParent to give one.
		File parentFile = new File(file.getParent());
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		// The path is sent as "f" in the request and also names the file deleted on cancel or
		// failure.
		String url = params[0];
		if (url != null) {


			// With 3000 ms connect and read timeouts, a read stalled longer than that throws
			// IOException, which reports DOWNLOAD_FAILD.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 4096);
			HttpClient httpclient = HttpUtil.newHttpClient(httpParameters);

			// The JSON is built as, for example, {"u":id,"k":key,"f":url,"pos":"0"}; pos is a
			// string, so every request starts at offset zero.
			JsonObject object = new JsonObject();
			object.addProperty("u", MyMsg.getInstance().getId());
			object.addProperty("k", MyMsg.getInstance().getKey());
			object.addProperty("f", url);
			object.addProperty("pos", "0");
			String reqObject = object.toString();

			HttpPost httppost = new HttpPost(
					"https://server.example/xl/file_get3");

			MultipartEntity reqEntity = new MultipartEntity();

			String base64 = Base64.encodeToString(reqObject.getBytes(), Base64.DEFAULT);
			StringBody pParams = null;
			Log.d("GetFileInput", "request http:" + url);
			try {
				pParams = new StringBody(base64);
			} catch (UnsupportedEncodingException e) {
				Log.e("GetFileInput", "getFile err2");
			}
			reqEntity.addPart("p", pParams);
			httppost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httppost);
				Header[] allHeaders = response.getAllHeaders();

				// With no Content-Length header getFirstHeader gives null, and the
				// NullPointerException branch sends DOWNLOAD_FAILD. A non-numeric value, or one
				// above Integer.MAX_VALUE, throws NumberFormatException, which is only logged.
				String fsize = response.getFirstHeader("Content-Length").getValue();
				Log.e("mao", fsize + "----header fisizw");
				fileSize = Integer.valueOf(fsize);

				for (int i = 0; i < allHeaders.length; i++) {
					Log.e(TAG_STRING, allHeaders[i].getName() + ">>>>>>>>>");
					Log.e(TAG_STRING, allHeaders[i].getValue() + "<<<<<<<<<<<<<<");
				}

				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					InputStream inputStream = response.getEntity().getContent();
					FileOutputStream fileOutsStream = new FileOutputStream(file);
					// The 1 MiB buffer is an upper bound; read usually returns less, e.g. chunks
					// of 4096 and 4096 publish 4096 and then 8192.
					byte[] bytes = new byte[1024 * 1024];
					int length = -1;
					while ((length = inputStream.read(bytes)) > 0) {
						// On cancel the current chunk is not written, the file under
						// Constants.FILE_DIR plus the path is deleted, and no handler message is
						// sent.
						if (!cancledownload) {
							progressNow += length;
							Log.e(TAG_STRING, "========" + progressNow);
							fileOutsStream.write(bytes, 0, length);
							publishProgress(new Integer[] { progressNow });
						} else {
							File file = new File(Constants.FILE_DIR + url);
							if (file.exists()) {
								file.delete();
							}
							break;
						}
					}
					// The stream is closed only when the loop ends normally. Success is never
					// signalled here, only by onProgressUpdate reaching fileSize.
					fileOutsStream.close();
				} else {
					handler.sendEmptyMessage(DOWNLOAD_FAILD);
				}
				return null;

			} catch (NullPointerException e) {
				// NullPointerException and IOException send DOWNLOAD_FAILD.
				// IllegalArgumentException (including NumberFormatException),
				// IllegalStateException and other RuntimeExceptions are only logged, so the
				// handler then gets no closing message.
				Log.e("yan", "null");
				handler.sendEmptyMessage(DOWNLOAD_FAILD);
			} catch (IOException e) {
				Log.e("yan", "IOException");
				handler.sendEmptyMessage(DOWNLOAD_FAILD);
			} catch (IllegalArgumentException e) {
				Log.e("yan", "IllegalArgumentException");
			} catch (IllegalStateException e) {
				Log.e("yan", "IllegalStateException");
			} catch (RuntimeException e) {
				Log.e("yan", "RuntimeException");
			} catch (Exception e) {
				Log.e("yan", "error ");
				handler.sendEmptyMessage(DOWNLOAD_FAILD);
				File file = new File(Constants.FILE_DIR + url);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		return null;
	}

	/**
	 * Runs on the UI thread with the running total published by doInBackground.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int v = values[0];
		// With fileSize 10000, totals 4096 and 8192 send DOWN_ISDONG and 10000 sends
		// UNZIP_COMPLETE. If the body length differs from the header, or the task is cancelled, no
		// completion message is sent.
		if (v == fileSize) {
			Log.e(TAG_STRING, "we can get the  progeress == fsize");
			handler.sendEmptyMessage(UNZIP_COMPLETE);
			Log.e("yan", "4545" + fileName);
		} else {
			// arg1 carries bytes so far and arg2 the expected total, which lets the receiver
			// compute a percentage.
			Message message = new Message();
			message.what = DOWN_ISDONG;
			message.arg1 = v;
			message.arg2 = fileSize;
			handler.sendMessage(message);
		}

	}

	/**
	 * The result passed in is always null.
	 */
	@Override
	protected void onPostExecute(InputStream result) {
		super.onPostExecute(result);
	}

	private void cancleDown() {

	}

	/**
	 * Each write publishes that write's count rather than a running total.
	 */
	private class MyFileOutputStream extends FileOutputStream {

		public MyFileOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			super.write(buffer);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			publishProgress(new Integer[] { count });
		}
	}

}
