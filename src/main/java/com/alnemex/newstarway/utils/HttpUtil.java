/*
 * Sends Apache HttpClient POST requests to a JSON API and fetches files through an on-disk cache.
 * Every request puts a Base64-encoded JSON string in the multipart part "p". execute returns the
 * Base64-decoded response text, and the getNetFileById variants post u, k, f and s and return the
 * raw response stream. The getFileById family reads the cache file first. On a miss it fetches
 * from the network, buffers the whole body in memory, writes it to the cache and returns a stream
 * over the buffered bytes. Every failure path returns null instead of throwing.
 */
package com.alnemex.newstarway.utils;

import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.alnemex.newstarway.constants.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * @description 执行Http基本操作
	 * @param json_p
	 *            需要进行POST传送的参数
	 * @return 网络中的参数
	 * 
	 */
	public static String execute(String actionUrl, String json_p,
			String filePath, int conTimeout, int soTimeout) {
		// Every call creates the main cache directory, even though this method never reads or
		// writes it.
		File f1 = new File(Constants.FILECACHE_DIR);
		if (!f1.exists()) {
			f1.mkdirs();
		}
		String reJsonStr = null;
		// Non-positive timeouts fall back to 3000 ms, so the (0, 0) that LiaoTianUtil passes gives
		// 3 s to connect and 3 s to read.
		int cTimeout = conTimeout;
		if (cTimeout <= 0) {
			cTimeout = 3000;
		}
		int sTimeout = soTimeout;
		if (sTimeout <= 0) {
			sTimeout = 3000;
		}
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, cTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, sTimeout);
			HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
			HttpClient httpClient = newHttpClient(httpParams);
			MultipartEntity entity = new MultipartEntity();// 请求实体
			// A null json_p throws here, and the outer catch turns that into a null return.
			String pp = Base64.encodeToString(json_p.getBytes(), Base64.DEFAULT); // Base64编码后的参数
			StringBody pParams = null;

			try {
				// If StringBody cannot be built, the exception is ignored and pParams stays null.
				pParams = new StringBody(pp);
			} catch (UnsupportedEncodingException e2) {
			}
			entity.addPart("p", pParams); // 将参数添加到请求实体中
			// A file is attached as part "f" only when a path is given.
			if (null != filePath) {
				FileBody fileBody = new FileBody(new File(filePath));
				entity.addPart("f", fileBody);
			}
			HttpPost httpPost = new HttpPost(actionUrl);
			httpPost.setEntity(entity);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();

				// Only a 200 response is read and Base64-decoded; any other status leaves
				// reJsonStr null.
				if (code == 200) {
					String respon = EntityUtils.toString(response.getEntity());
					reJsonStr = new String(Base64.decode(respon,
							Base64.DEFAULT));
				}
				// The decoded text must parse as a JSON object with a "c" key. A parse failure,
				// including the null left by a non-200 status, reaches the outer catch and returns
				// null, so callers only ever receive such an object's text or null.
				JSONObject obj_data = new JSONObject(reJsonStr);
				String c = obj_data.getString("c");
				if (c.equals("1")) {

				}
			} catch (ConnectTimeoutException e) {
				// On a connect timeout, expired pooled connections are closed and the result is
				// null.
				httpClient.getConnectionManager().closeExpiredConnections();
				reJsonStr = null;
			}
		} catch (Exception e1) {
			reJsonStr = null;
		}
		return reJsonStr;
	}

	/**
	 * 新建HttpClient，https 用 Scheme 的 SocketFactory 形式注册：平台自带的和 httpclient 4.x 的 Scheme 都接受它
	 */
	public static HttpClient newHttpClient(HttpParams httpParams) {
		// A new client is built for each call, with https registered on port 443 using the default
		// SSL socket factory.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		httpClient.getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return httpClient;
	}

	/**
	 * InputStream -> byte[]
	 */
	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		// Reads one byte at a time until -1 and holds the whole body in memory; the input stream
		// is left open.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * 根据文件ID从网络获取原图文件，失败返回null
	 */
	public static InputStream getNetFileById(String fid, String u, String k) {
		InputStream stream = null;
		// Any null argument returns null without touching the network.
		if (u == null || k == null || fid == null) {
			return null;
		}
		HttpParams httpParams = new BasicHttpParams();// 设置网络连接超时时间,单位是毫秒。
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		// 设置网络连接读取数据超时时间,单位是毫秒。
		HttpConnectionParams
				.setSoTimeout(httpParams, 3000);
		// 设置socket缓冲区大小
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpClient httpClient = newHttpClient(httpParams);
		// JSON字符串拼接
		JsonObject obj = new JsonObject();
		obj.addProperty("u", u);
		obj.addProperty("k", k);
		obj.addProperty("f", fid);
		obj.addProperty("s", "o");// 原图
		String json = obj.toString();
		HttpPost httppost = new HttpPost("https://api.example/xl/file_get");// 请求地址的封装
		MultipartEntity entity = new MultipartEntity();// 请求实体
		String pp = Base64.encodeToString(json.getBytes(), Base64.DEFAULT); // Base64编码后的参数
		StringBody pParams = null;
		try {

			pParams = new StringBody(pp);
		} catch (UnsupportedEncodingException e2) {
			Log.e("GetFileInput", "getFile err2");
		}
		entity.addPart("p", pParams); // 将参数添加到请求实体中
		httppost.setEntity(entity);
		try {
			HttpResponse response = httpClient.execute(httppost);
			// The returned stream is the live response content, so the caller reads the body from
			// it. A non-200 status or any exception gives null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				stream = httpEntity.getContent();
			}
		} catch (ConnectTimeoutException e) {

		} catch (Exception e) {

		}
		return stream;
	}

	/**
	 * 根据文件ID从sdcard获取图片文件 返回null这里表示失败
	 */
	public static InputStream getSdcardFileById(String fid) {
		InputStream stream = null;
		// Resolves to FILECACHE_DIR + "/" + fid. It returns null when that path leaves the cache
		// directory, or when opening the file fails, for example because it has not been cached
		// yet.
		File f = cacheFile(Constants.FILECACHE_DIR, "/", fid);
		if (f == null) {
			return null;
		}
		try {
			stream = new FileInputStream(f);
		} catch (Exception e) {

		}
		return stream;
	}

	/**
	 * 获取json对象
	 * 
	 * @param jsonstr
	 * @return json != null 正确返回，否则错误 参数在params中的接口系统用
	 */
	public static JSONObject getReturnValue(String jsonstr, String... params) {

		JSONObject jsonObj = null;
		try {
			// Text that does not parse as JSON returns null.
			jsonObj = new JSONObject(jsonstr);
		} catch (Exception e) {

			return jsonObj;
		}

		String string = null;
		// Every key in params must be non-null, present, and readable with getString, or the whole
		// result becomes null. For example, "{\"c\":\"1\"}" with keys "c" and "d" returns null
		// because "d" is missing. With no keys, any parseable object is returned.
		for (String s : params) {
			if (s == null) {
				jsonObj = null;
				return jsonObj;
			}
			try {
				if (jsonObj.has(s)) {
					string = jsonObj.getString(s);
				} else {
					jsonObj = null;
					return jsonObj;
				}
			} catch (Exception e) {
				jsonObj = null;
				return jsonObj;
			}

			if (string == null) {
				jsonObj = null;
				return jsonObj;
			}
		}
		return jsonObj;
	}

	/**
	 * 根据文件ID从sdcard和net中获取图片文件
	 * 
	 * @return null 失败，否则表示成功
	 */
	public static synchronized InputStream getFileById(String fid, String u,
			String k) {

		// Being static synchronized, this shares the HttpUtil class lock with getNetFileById_h and
		// the four-argument getNetFileById, so these calls run one at a time across threads.
		InputStream stream = null;
		File file = new File(Constants.FILECACHE_DIR);
		file.mkdirs();
		// A cache hit returns the file stream directly, with no network call.
		stream = getSdcardFileById(fid);
		if (stream != null) {
			return stream;
		} else {
			byte data[];
			if ((stream = getNetFileById(fid, u, k)) == null) {
				Log.e("yan", "网络请求失败了");
				return stream;

			} else {
				try {
					// The network body is fully buffered so it can be both written to disk and
					// returned to the caller.
					data = InputStreamToByte(stream);
				} catch (IOException e) {
					return null;
				}
				try { // 把数据保存到sdcard中去
					// Write failures are swallowed, so the caller still gets the bytes even when
					// caching fails.
					File target = cacheFile(Constants.FILECACHE_DIR, "/", fid);
					if (target != null) {
						FileOutputStream fos = new FileOutputStream(target);
						fos.write(data);
						fos.close();
					}
				} catch (Exception e) {

				}

				return new ByteArrayInputStream(data);
			}
		}
	}

	/**
	 * 根据文件ID从网络获取缩略图文件，失败返回null
	 */
	public static synchronized InputStream getNetFileById_h(String fid,
			String u, String k) {
		// The class lock is held for the whole request, up to the 3 s timeouts, so concurrent
		// thumbnail loads queue behind each other.
		InputStream stream = null;
		if (u == null || k == null || fid == null) {
			return null;
		}
		HttpParams httpParams = new BasicHttpParams();// 设置网络连接超时时间,单位是毫秒。
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		// 设置网络连接读取数据超时时间,单位是毫秒。
		HttpConnectionParams
				.setSoTimeout(httpParams, 3000);
		// 设置socket缓冲区大小
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpClient httpClient = newHttpClient(httpParams);
		// JSON字符串拼接
		JsonObject obj = new JsonObject();
		obj.addProperty("u", u);
		obj.addProperty("k", k);
		obj.addProperty("f", fid);
		obj.addProperty("s", "h");// 缩略图
		String json = obj.toString();
		HttpPost httppost = new HttpPost("https://api.example/xl/file_get");// 请求地址的封装
		MultipartEntity entity = new MultipartEntity();// 请求实体
		String pp = Base64.encodeToString(json.getBytes(), Base64.DEFAULT); // Base64编码后的参数
		StringBody pParams = null;
		Log.d("GetFileInput", "request http:" + fid);
		try {

			pParams = new StringBody(pp);
		} catch (UnsupportedEncodingException e2) {
			Log.e("GetFileInput", "getFile err2" + e2.toString());
		}
		entity.addPart("p", pParams); // 将参数添加到请求实体中
		httppost.setEntity(entity);
		try {
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				stream = httpEntity.getContent();
			}
		} catch (ConnectTimeoutException e) {

		} catch (Exception e) {

			Log.e("GetFileInput", "getFile err2" + e.toString());
		}
		return stream;
	}

	/**
	 * 根据文件ID从sdcard获取缩略图文件 返回null这里表示失败
	 */
	public static InputStream getSdcardFileById_h(String fid) {
		InputStream stream = null;
		// The directory and fid are joined with no separator, so the path read is FILECACHE_DIR_H
		// + fid.
		File f = cacheFile(Constants.FILECACHE_DIR_H, "", fid);
		if (f == null) {
			return null;
		}
		try {
			stream = new FileInputStream(f);
		} catch (Exception e) {

		}
		return stream;
	}

	/**
	 * 根据文件ID从sdcard和net中获取缩略图文件
	 * 
	 * @return null 失败，否则表示成功
	 */
	public static InputStream getFileById_h(String fid, String u, String k) {

		// This method is not synchronized itself; only its network step, getNetFileById_h, takes
		// the class lock.
		InputStream stream = null;
		File file = new File(Constants.FILECACHE_DIR_H);
		if (!file.exists()) {
			file.mkdirs();
		}
		stream = getSdcardFileById_h(fid);
		if (stream != null) {
			Log.e("yan", "本地");
			return stream;
		} else {
			byte data[];
			if ((stream = getNetFileById_h(fid, u, k)) == null) {
				Log.e("yan", "网络失败");
				return stream;

			} else {
				try {
					data = InputStreamToByte(stream);
				} catch (IOException e) {
					return null;
				}
				try { // 把数据保存到sdcard中去
					File target = cacheFile(Constants.FILECACHE_DIR_H, "/", fid);
					if (target != null) {
						FileOutputStream fos = new FileOutputStream(target);
						fos.write(data);
						fos.close();
					}
				} catch (Exception e) {

				}

				return new ByteArrayInputStream(data);
			}
		}
	}

	/**
	 * 根据文件ID从sdcard和net中获取图片文件，s为"h"时取缩略图
	 * 
	 * @return null 失败，否则表示成功
	 */
	public static InputStream getFileById2(String fid, String u, String k,
			String s) {

		// The thumbnail directory is created whatever s is, and a null s throws at s.equals.
		InputStream stream = null;
		File file = new File(Constants.FILECACHE_DIR_H);
		if (!file.exists()) {
			file.mkdirs();
		}
		// "h" reads the thumbnail cache and any other value reads the main cache. The same s is
		// passed unchanged to the network request.
		if (s.equals("h")) {
			stream = getSdcardFileById_h(fid);

		} else {
			stream = getSdcardFileById(fid);
		}

		if (stream != null) {
			return stream;
		} else {
			byte data[];
			if ((stream = getNetFileById(fid, u, k, s)) == null) {
				return stream;

			} else {
				try {
					data = InputStreamToByte(stream);
				} catch (IOException e) {
					return null;
				}
				try { // 把数据保存到sdcard中去
					// Writes to the same cache directory that the read step chose for s.
					String cacheDir = s.equals("h") ? Constants.FILECACHE_DIR_H
							: Constants.FILECACHE_DIR;
					File target = cacheFile(cacheDir, "/", fid);
					if (target != null) {
						FileOutputStream fos = new FileOutputStream(target);
						fos.write(data);
						fos.close();
					}
				} catch (Exception e) {

				}

				return new ByteArrayInputStream(data);
			}
		}
	}

	/**
	 * 返回缓存目录dir中文件ID对应的文件，不在该目录下时返回null
	 */
	private static File cacheFile(String dir, String sep, String fid) {
		try {
			// The canonical base gets a trailing separator so that a sibling such as "cache2"
			// cannot pass the prefix test for "cache". For example, dir "/a/c", sep "/" and fid
			// "../x" resolve to "/a/x", which does not start with "/a/c/", so the method returns
			// null. An IOException also gives null.
			String base = new File(dir + sep).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			File f = new File(dir + sep + fid);
			if (f.getCanonicalPath().startsWith(base)) {
				return f;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * 根据文件ID和类型s从网络获取图片文件，失败返回null
	 */
	public static synchronized InputStream getNetFileById(String fid, String u,
			String k, String s) {
		// A null u, k or fid returns null without sending a request.
		InputStream stream = null;
		if (u == null || k == null || fid == null) {
			return null;
		}
		HttpParams httpParams = new BasicHttpParams();// 设置网络连接超时时间,单位是毫秒。
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		// 设置网络连接读取数据超时时间,单位是毫秒。
		HttpConnectionParams
				.setSoTimeout(httpParams, 3000);
		// 设置socket缓冲区大小
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpClient httpClient = newHttpClient(httpParams);
		// JSON字符串拼接
		JsonObject obj = new JsonObject();
		obj.addProperty("u", u);
		obj.addProperty("k", k);
		obj.addProperty("f", fid);
		obj.addProperty("s", s);// 图片类型
		String json = obj.toString();
		HttpPost httppost = new HttpPost("https://api.example/xl/file_get");// 请求地址的封装
		MultipartEntity entity = new MultipartEntity();// 请求实体
		String pp = Base64.encodeToString(json.getBytes(), Base64.DEFAULT); // Base64编码后的参数
		StringBody pParams = null;
		Log.d("GetFileInput", "request http:" + fid);
		try {

			pParams = new StringBody(pp);
		} catch (UnsupportedEncodingException e2) {
			Log.e("GetFileInput", "getFile err2" + e2.toString());
		}
		entity.addPart("p", pParams); // 将参数添加到请求实体中
		httppost.setEntity(entity);
		try {
			HttpResponse response = httpClient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				HttpEntity httpEntity = response.getEntity();
				stream = httpEntity.getContent();
			}
		} catch (ConnectTimeoutException e) {
			// Only a connect timeout shows this toast through the static MyAPP instance. Other
			// exceptions are only logged, and both cases return null.
			Toast.makeText(MyAPP.getMyAPP(), "当前网络环境不好，请您稍后再试",
					Toast.LENGTH_LONG).show();
			stream = null;
		} catch (Exception e) {
			Log.e("GetFileInput", "getFile err2" + e.toString());
		}
		return stream;
	}
}
