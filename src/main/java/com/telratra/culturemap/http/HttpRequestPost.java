/*
 * Sends the same cookie-carrying JSON request as a POST; Volley form-encodes the map returned by
 * getParams into the request body.
 */
package com.telratra.culturemap.http;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * POST请求，HttpParams 以表单发送
 */
public class HttpRequestPost extends HttpRequestGet {

	private HttpParams httpParams;

	public HttpRequestPost(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, HttpParams httpParams) {
		super(Method.POST, url, listener, errorListener);
		this.httpParams = httpParams;
	}

	@Override
	protected Map<String, String> getParams() {
		return httpParams;
	}
}
