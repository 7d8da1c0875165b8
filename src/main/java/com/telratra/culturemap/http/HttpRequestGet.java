/*
 * A Volley request whose response body is parsed as a JSON object. Every request sends the stored
 * session cookie, and every response that carries Set-Cookie replaces it. The cookie is therefore
 * shared by all requests through a static field. HttpRequestPost reuses this behaviour with a
 * different method.
 */
package com.telratra.culturemap.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telratra.culturemap.CultureMapApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET请求，返回内容为JSONObject；收到的 Set-Cookie 保存在 CultureMapApplication.sessionCookie，并作为 Cookie 头发回
 */
public class HttpRequestGet extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;

	public HttpRequestGet(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	HttpRequestGet(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		if (CultureMapApplication.sessionCookie != null) {
			headers.put("Cookie", CultureMapApplication.sessionCookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		String cookie = response.headers.get("Set-Cookie");
		if (cookie != null) {
			// Keeps only the name=value part, so sid=abc; Path=/ becomes sid=abc. Volley's headers
			// map holds only one Set-Cookie value.
			CultureMapApplication.sessionCookie = cookie.split(";")[0];
		}
		try {
			// Falls back to UTF-8 when Content-Type names no charset. A body that is not a JSON
			// object becomes a ParseError, which goes to the error listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
