/*
 * Runs the app's HTTP calls: form-encodes parameter maps, sends them by POST, GET or multipart
 * image upload, and turns each reply into a Jresp. The public post, get and uploadImage methods
 * delegate to the private excute* methods and turn any exception that escapes into a Jresp with
 * code 98. POST and upload catch their own failures and return code 500. POST reads
 * retCode/retMsg/retData from the reply. Upload reads code/message/data/sessID. GET hands the
 * whole body to Gson. Every connection gets the same timeouts and is disconnected in a finally
 * block.
 */
package com.telratra.culturemap.tcpip;

import android.util.Log;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.uploadimage.GsonUtil;
import com.telratra.culturemap.uploadimage.IOUtil;
import com.telratra.culturemap.util.Static;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务端连接
 */
public class Connection_Params {

	/**
	 * 设置服务端调用超时时间
	 * 
	 * @param conn
	 */
	private static void setTimeout(HttpURLConnection conn) {
		// The same Static.TIMEOUT_TIME value, in milliseconds, limits both connecting and each
		// read.
		conn.setConnectTimeout(Static.TIMEOUT_TIME);
		conn.setReadTimeout(Static.TIMEOUT_TIME);
	}

	/**
	 * targetURL with the parameters after '?' ('&' when it has a query already), a leading '?' of
	 * their own dropped.
	 */
	private static URL withQuery(String targetURL, String urlParameters) throws IOException {
		String query = urlParameters.startsWith("?") ? urlParameters.substring(1) : urlParameters;
		return new URL(query.isEmpty() ? targetURL : targetURL + (targetURL.indexOf('?') < 0 ? "?" : "&") + query);
	}

	/**
	 * Joins the pairs with '&' in the map's key order, for example {a:"x y", b:2} gives
	 * "a=x+y&b=2". Only values pass through URLEncoder; keys are written as they are.
	 */
	public static String encodeParam(Map<String, Object> map) {
		if (map != null) {
			StringBuilder sb = new StringBuilder();
			for (String key : map.keySet()) {
				Object value = map.get(key);
				if (sb.length() != 0)
					sb.append("&");
				try {
					// A null value still produces its key with an empty value, as "k=".
					String xValue = value == null ? "" : URLEncoder.encode(
							value.toString(), "utf-8");

					sb.append(key + "=" + xValue);
				} catch (UnsupportedEncodingException e) {
				}
			}
			return sb.toString();

		} else {
			// A null map gives "", so callers can append the result without a null check.
			return "";
		}
	}

	public static Jresp post(String targetURL, Map<String, Object> params) {
		// The encoded string has no leading '?', and withQuery adds one when it builds the URL.
		return post(targetURL, encodeParam(params));
	}

	public static Jresp uploadImage(String targetURL, String paramsStr,
			String fileName) {
		Jresp jresp;
		try {
			jresp = excuteUploadImage(targetURL, paramsStr, fileName);
		} catch (IOException ioE) {
			// Any failure escaping excuteUploadImage becomes code 98, with the exception message
			// kept in the text.
			jresp = new Jresp(98, "未知异常(" + ioE.getMessage()
					+ ")。");
		} catch (Exception e) {

			jresp = new Jresp(98, "未知异常(" + e.getMessage()
					+ ")。");
		}

		return jresp;
	}

	/**
	 * paramsStr goes both into the URL query and, unchanged, into the request body.
	 */
	public static Jresp post(String targetURL, String paramsStr) {

		Jresp jresp;
		try {

			jresp = excutePost(targetURL, paramsStr);
		} catch (IOException ioE) {
			jresp = new Jresp(98, "未知异常(" + ioE.getMessage()
					+ ")。");
		} catch (Exception e) {

			jresp = new Jresp(98, "未知异常(" + e.getMessage()
					+ ")。");
		}

		return jresp;
	}

	// GET-map

	public static Jresp get(String targetURL, Map<String, Object> params) {
		// A null map encodes to "", so the URL ends with a bare '?' or '&'.
		return get(targetURL, encodeParam(params));
	}

	// GET-string

	public static Jresp get(String targetURL, String paramsStr) {

		Jresp jresp;
		try {
			// excuteGet has no catch of its own, so this is where GET network errors become code
			// 98. The POST path reports them as 500.
			jresp = excuteGet(targetURL, paramsStr);
		} catch (IOException ioE) {
			jresp = new Jresp(98, "未知异常(" + ioE.getMessage()
					+ ")。");
		} catch (Exception e) {

			jresp = new Jresp(98, "未知异常(" + e.getMessage()
					+ ")。");
		}

		return jresp;
	}

	private static Jresp excutePost(String targetURL, String urlParameters)
			throws IOException {
		HttpURLConnection conn = null;
		try {
			// Create connection
			Log.d("Connection_Params", targetURL
					+ urlParameters);
			// Parameters follow targetURL (withQuery), and are also written as the request body below.
			URL url = withQuery(targetURL, urlParameters);

			conn = (HttpURLConnection) url.openConnection();
			setTimeout(conn);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			conn.setRequestProperty("platform", "ANDROID");
			// Sends the cookie held in CultureMapApplication.sessionCookie; GET requests do not send
			// it.
			conn.setRequestProperty("Cookie", CultureMapApplication.sessionCookie);

			conn.setUseCaches(false);
			conn.setDoInput(true);

			conn.setDoOutput(true);

			// write parameters
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low 8 bits of each char, so the body is correct only for
			// ASCII text such as encodeParam's output.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// Get Response
			int code = conn.getResponseCode();
			Log.d(Connection_Params.class.getName(), "response,code=" + code);
			// Status 400 and above returns 98 without touching the body, because
			// HttpURLConnection.getInputStream throws for error statuses.
			if (code >= 400) {

				return new Jresp(98, "服务端错误(status=" + code
						+ ")");

			}

			InputStream is = conn.getInputStream();

			String txt = IOUtil.read(is);
			
			// 去掉开头的BOM
			if (txt != null && txt.startsWith("\ufeff")) {
				txt = txt.substring(1);
			}

			is.close();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(txt);
			} catch (JSONException jsonEx) {
				Log.d(Connection_Params.class.getName(), "jsonEx====" + jsonEx);
				return new Jresp(98, "服务端错误(" + jsonEx.getMessage() + ")");
			}
			// data stays "" when retData is absent or not an object, and sessID is never filled on
			// this path.
			String data = "";
			String sessID = "";
			try {

				if (jsonObject.optJSONObject("retData") != null) {
					data = jsonObject.optJSONObject("retData").toString();

				}

			} catch (Exception e) {
				Log.d(Connection_Params.class.getName(), "data====" + e);

			}

			// This endpoint uses retCode/retMsg; a body that is not JSON returned 98 above.
			int response = jsonObject.optInt("retCode");
			String message = jsonObject.optString("retMsg");

			// The Jresp constructor parses a non-empty data string into jsonData.
			return new Jresp(data, response, message, sessID);

		} catch (Exception ex) {
			Log.d(Connection_Params.class.getName(), "异常后"
					+ ex.getLocalizedMessage());
			Log.d(Connection_Params.class.getName(), "异常后" + ex.getMessage());
			Log.d(Connection_Params.class.getName(), "异常后" + ex.getSuppressed());
			Log.d(Connection_Params.class.getName(), "异常后" + ex.getCause());
			Log.d(Connection_Params.class.getName(), "异常后" + ex.getStackTrace());
			Log.d(Connection_Params.class.getName(), "异常后" + ex.getClass());

			// Every exception that reaches here, whether a timeout, an unknown host or a failed
			// write, is reported as code 500 with a network message.
			return new Jresp(500, "请求超时，请检查您的网络状态");
		} finally {

			// The connection is released on every return path, including the early 98 returns.
			if (conn != null) {
				conn.disconnect();
			}

		}
	}

	/**
	 * 上传图片
	 * 
	 * @param targetURL
	 * @param urlParameters
	 * @param pathname
	 * @return
	 * @throws IOException
	 */
	private static Jresp excuteUploadImage(String targetURL,
			String urlParameters, String pathname) throws IOException {
		// The pieces of a multipart/form-data body that carries one part named "photo".
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection con = null;
		FileInputStream fStream = null;
		try {

			File mFile = new File(pathname);
			Log.d("http", targetURL + urlParameters);
			URL url = withQuery(targetURL, urlParameters);
			con = (HttpURLConnection) url.openConnection();
			setTimeout(con);
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// The body is written in this order: opening delimiter, part headers, blank line, file
			// bytes, CRLF, then the closing delimiter with "--" added after it.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"photo\";filename=\"" + mFile.getName() + "\""
					+ end);

			// This blank line ends the part headers, and no Content-Type is sent for the part.
			ds.writeBytes(end);

			/* 取得文件的FileInputStream */
			fStream = new FileInputStream(pathname);
			/* 设置每次写入1024bytes */
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;

			/* 从文件读取数据至缓冲区 */
			while ((length = fStream.read(buffer)) != -1) {
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}

			ds.writeBytes(end);
			// The closing delimiter is "--*****--" followed by CRLF.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			fStream.close();
			ds.flush();

			// Get Response
			int code = con.getResponseCode();

			Log.d(Connection_Params.class.getName(), "response,code=" + code);
			if (code >= 400) {

				return new Jresp(98, "服务端错误(status=" + code
						+ ")");

			}

			InputStream is = con.getInputStream();

			String txt = IOUtil.read(is);
			// 去掉开头的BOM
			if (txt != null && txt.startsWith("\ufeff")) {
				txt = txt.substring(1);
			}

			is.close();
			Log.d(Connection_Params.class.getName(), "response,text=" + txt);
			JSONObject jsonObject = null;

			try {
				jsonObject = new JSONObject(txt);
			} catch (JSONException jsonEx) {
				Log.d(Connection_Params.class.getName(), "jsonEx====" + jsonEx);
				return new Jresp(98, "服务端错误(" + jsonEx.getMessage() + ")");
			}
			String data = null;

			try {

				if (jsonObject.optJSONObject("data") != null) {
					data = jsonObject.optJSONObject("data").toString();
				}
			} catch (Exception e) {
				Log.d(Connection_Params.class.getName(), "data====" + e);

			}
			// Upload replies use code/message, not retCode/retMsg. getInt and getString throw when
			// those keys are missing, which leads to the 500 result below.
			String sessID = jsonObject.optString("sessID");

			int response = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			return new Jresp(data, response, message, sessID);

		} catch (Exception e) {

			Log.d("Connection_Params", e.toString());
			return new Jresp(500, "请求超时，请检查您的网络状态");

		} finally {

			if (fStream != null) {
				fStream.close();
			}
			if (con != null) {

				con.disconnect();
			}
		}
	}

	private static Jresp excuteGet(String targetURL, String urlParameters)
			throws IOException {

		HttpURLConnection conn = null;

		InputStream is = null;
		try {

			Log.d("http", targetURL + urlParameters);
			// With empty parameters the URL still gains a trailing '?' or '&'.
			if (targetURL.indexOf('?') < 0) {
				targetURL += "?";
			} else {
				targetURL += "&";
			}

			// Unlike withQuery, a leading '?' in urlParameters is kept here, which would give
			// "url??a=1".
			URL url = new URL(targetURL + urlParameters);

			Log.d("UrlconnUtil--allURL", url.toString());

			conn = (HttpURLConnection) url.openConnection();

			setTimeout(conn);
			conn.setUseCaches(false);

			// Unlike excutePost, no Cookie header is sent.
			conn.setRequestProperty("platform", "ANDROID");
			// Get Response
			int code = conn.getResponseCode();

			Log.d(Connection_Params.class.getName(), "response,code=" + code);
			if (code >= 400) {

				return new Jresp(98, "服务端错误(status=" + code
						+ ")");

			}
			is = conn.getInputStream();

			String txt = IOUtil.read(is);

			Log.d(Connection_Params.class.getName(), "response,text=" + txt);

			// The Gson instance maps the body's keys directly onto Jresp field names (data,
			// response, message, sessID). The BOM is not stripped here, and retCode is not
			// translated.
			return GsonUtil.create().fromJson(txt, Jresp.class);

		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}

		}

	}

}
