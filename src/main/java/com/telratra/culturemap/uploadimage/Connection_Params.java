/*
 * Uploads one image file to a server as a multipart/form-data POST and turns the JSON reply into a
 * Jresp; it also builds URL-encoded parameter strings from a map. uploadImage is the public entry
 * and delegates to excuteUploadImage. That method opens the connection with the shared timeout
 * from Static, writes a single form part named "image", streams the file and reads the reply. It
 * then drops a leading byte order mark and pulls retCode, retMsg and retData out of the parsed
 * JSON.
 */
package com.telratra.culturemap.uploadimage;

import android.util.Log;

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

public class Connection_Params {
	private static void setTimeout(HttpURLConnection conn) {
		conn.setConnectTimeout(Static.TIMEOUT_TIME);
		conn.setReadTimeout(Static.TIMEOUT_TIME);
	}

	/**
	 * Joins entries as key=value with "&" between them, in the map's own iteration order; only
	 * values are URL-encoded, and keys are appended as given. A null value yields "key=", and a
	 * null map yields "". For example, {a: "x y"} gives "a=x+y", because URLEncoder encodes a
	 * space as "+".
	 */
	public static String encodeParam(Map<String, Object> params) {
		String str = "";
		if (params != null) {
			StringBuilder paramStr = new StringBuilder();

			for (String key : params.keySet()) {
				Object val = params.get(key);
				if (paramStr.length() != 0)
					paramStr.append("&");
				try {
					String s = "";
					if (val != null)
						s = URLEncoder.encode(val.toString(), "utf-8");
					paramStr.append(key + "=" + s);

				} catch (UnsupportedEncodingException ex) {
				}
			}
			str = paramStr.toString();
		}
		return str;
	}

	/**
	 * excuteUploadImage catches its own exceptions inside its body, so these handlers only see
	 * what escapes its finally block, such as a failing close; both become code 98.
	 */
	public static Jresp uploadImage(String targetURL, String fileName) {
		Jresp result;
		Log.e("excuteUploadImage", "1111111111111111fileName"+fileName.toString());
		try {
			Log.e("excuteUploadImage", "fileName"+fileName.toString());
			result = excuteUploadImage(targetURL, fileName);
		} catch (IOException ioE) {
			result = new Jresp(98, "未知异常(" + ioE.getMessage() + ")。");
		} catch (Exception e) {
			result = new Jresp(98, "未知异常(" + e.getMessage() + ")。");
		}
		return result;
	}

	private static Jresp excuteUploadImage(String targetURL, String fileName) throws IOException {

		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		File mFile;
		HttpURLConnection con = null;
		FileInputStream fStream = null;

		try {
			mFile = new File(fileName);
			URL url = new URL(targetURL);
			Log.e("excuteUploadImage", "url = " + url);
			con = (HttpURLConnection) url.openConnection();
			setTimeout(con);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// The body lines below must use this same boundary: each part opens with "--" plus the
			// boundary, and the body ends with "--" plus the boundary plus "--".
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"image\";filename=\"" + mFile.getName() + "\"" + end);
			ds.writeBytes(end);
			fStream = new FileInputStream(fileName);

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in 1024-byte chunks until read returns -1, so files of any size pass
			// through a fixed buffer.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();

			// Reading the status completes the request; any status of 400 or above returns code 98
			// without reading a body.
			int code = con.getResponseCode();
			Log.d(Connection_Params.class.getName(), "response,code=" + code);
			if (code >= 400) {
				return new Jresp(98, "服务端错误(status=" + code + ")");
			}
			InputStream is = con.getInputStream();
			String txt = IOUtil.read(is);
			// strip a leading UTF-8 byte order mark
			if (txt != null && txt.startsWith("\ufeff"))
				txt = txt.substring(1);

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
				// retData is kept only when it is a JSON object, and otherwise data stays null.
				if (jsonObject.optJSONObject("retData") != null) {
					data = jsonObject.optJSONObject("retData").toString();
				}
			} catch (Exception e1) {
				Log.d(Connection_Params.class.getName(), "data====" + e1);
			}
			// sessID is always a single space here.
			String sessID = " ";
			// A missing retCode or retMsg throws a JSONException, which the outer catch turns into
			// the code 500 result.
			int response = jsonObject.getInt("retCode");
			String message = jsonObject.getString("retMsg");
			return new Jresp(data, response, message, sessID);
		} catch (Exception e) {
			Log.d("Connection_Params", e.toString());
			return new Jresp(500, "请求超时，请检查您的网络状态");
		} finally {
			if (fStream != null)
				fStream.close();
			if (con != null) {
				con.disconnect();
			}
		}

	}

}
