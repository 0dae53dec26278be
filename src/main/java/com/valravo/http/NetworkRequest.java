/*
 * Makes one blocking GET request and parses the body as a JSON object. It must run off the main
 * thread, and callers must handle both the null return and the IOException or JSONException it
 * throws.
 */
package com.valravo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码服务的网络请求
 */
public class NetworkRequest {

	/**
	 * 以 GET 方式请求地址，把应答体解析为 JSON
	 * @param url 完整的请求地址（含参数）
	 * @return 应答的 JSON；应答码不是 200 或应答体为空时返回 null
	 */
	public static JSONObject requestJson(StringBuffer url) throws IOException, JSONException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try
		{
			conn.setRequestMethod("GET");
			// Any status other than 200 returns null before the body is read.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Reads the whole body into memory in 1024-byte chunks, then decodes it as UTF-8.
			while((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			in.close();
			String body = out.toString("UTF-8").trim();
			if(body.length() == 0)
			{
				return null;
			}
			return new JSONObject(body);
		}
		finally
		{
			// Runs on every exit, including both null returns and thrown exceptions.
			conn.disconnect();
		}
	}
}
