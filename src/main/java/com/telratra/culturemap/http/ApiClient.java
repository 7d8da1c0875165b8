/*
 * Runs HTTP calls on OkHttp's background threads and hands the results to the main thread through
 * a Handler. get, delete and post build a request and pass it to enqueue. enqueue turns transport
 * failures, status 400 or above, and bodies that are not JSON objects into an error object.
 * download instead buffers the whole body while reporting progress. One instance is shared through
 * getInstance, and with it one progress-listener slot that download, setProgressListener and
 * removeListener all write.
 */
package com.telratra.culturemap.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 基于OkHttp的请求：GET、DELETE 的参数放在查询串中，POST 以表单发送；
 * 回调在主线程，传输失败或状态码>=400时 onError 收到 {"error_result": 信息}
 */
public class ApiClient {

	public interface HttpCallback {
		void onError(JSONObject error);

		void onSuccess(JSONObject response);
	}

	public interface DownloadCallback {
		void onFailed(String data);

		void onSuccess(Response response);
	}

	public interface ProgressListener {
		/**
		 * contentLength 为 -1 表示长度未知；可能在后台线程回调
		 */
		void onProgress(long bytesRead, long contentLength, boolean done);
	}

	private static ApiClient apiClient;

	private OkHttpClient okHttpClient = new OkHttpClient();

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A single slot: the last listener set receives progress for every download in flight.
	 */
	private ProgressListener progressListener;

	public static synchronized ApiClient getInstance() {
		if (apiClient == null) {
			apiClient = new ApiClient();
		}
		return apiClient;
	}

	public void get(String url, Map<String, String> params, HttpCallback callback) {
		enqueue(new Request.Builder().url(queryUrl(url, params)).build(), callback);
	}

	public void delete(String url, Map<String, String> params, HttpCallback callback) {
		enqueue(new Request.Builder().url(queryUrl(url, params)).delete().build(), callback);
	}

	public void post(String url, Map<String, String> params, HttpCallback callback) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.add(entry.getKey(), entry.getValue());
		}
		enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
	}

	private HttpUrl queryUrl(String url, Map<String, String> params) {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	private void enqueue(Request request, final HttpCallback callback) {
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				postError(callback, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read in full before the status check, so it is consumed on every
				// path.
				String body = response.body().string();
				// Statuses from 300 to 399 fall through to JSON parsing. A 404, for example, ends
				// in onError with a message naming status 404.
				if (response.code() >= 400) {
					postError(callback, "服务端错误(status=" + response.code() + ")");
					return;
				}
				try {
					final JSONObject json = new JSONObject(body);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(json);
						}
					});
				} catch (JSONException e) {
					postError(callback, e.getMessage());
				}
			}
		});
	}

	private void postError(final HttpCallback callback, String message) {
		// String.valueOf turns a null exception message into the text null, so error_result is
		// always present.
		final JSONObject error = new JSONObject(Collections.singletonMap("error_result", String.valueOf(message)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(error);
			}
		});
	}

	/**
	 * 下载url：边读边向进度监听器报告，读完后在主线程把已缓存内容的响应交给 callback
	 */
	public void download(String url, final DownloadCallback callback, ProgressListener listener) {
		// A null listener keeps whatever listener is already set, rather than clearing it.
		if (listener != null) {
			progressListener = listener;
		}
		okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				postFailed(callback, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					ResponseBody body = response.body();
					if (!response.isSuccessful()) {
						postFailed(callback, body.string());
						return;
					}
					long contentLength = body.contentLength();
					BufferedSource source = body.source();
					// The whole body builds up in memory. Each pass of source.read pulls at most
					// 8192 bytes and reports the running total with done set to false.
					Buffer buffer = new Buffer();
					long bytesRead = 0;
					long read;
					while ((read = source.read(buffer, 8192)) != -1) {
						bytesRead += read;
						reportProgress(bytesRead, contentLength, false);
					}
					// One last report with done set to true follows the loop, so a listener sees
					// completion even for an empty body.
					reportProgress(bytesRead, contentLength, true);
					// The new body wraps the filled buffer, so the callback reads the data on the
					// main thread without touching the network.
					final Response downloaded = response.newBuilder()
							.body(ResponseBody.create(body.contentType(), buffer.size(), buffer)).build();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(downloaded);
						}
					});
				} catch (IOException e) {
					postFailed(callback, e.getMessage());
				}
			}
		});
	}

	private void postFailed(final DownloadCallback callback, final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailed(data);
			}
		});
	}

	private void reportProgress(long bytesRead, long contentLength, boolean done) {
		// The field is read once into a local, so a listener removed by another thread between the
		// check and the call is still not null here.
		ProgressListener listener = progressListener;
		if (listener != null) {
			listener.onProgress(bytesRead, contentLength, done);
		}
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public void removeListener(ProgressListener listener) {
		// Clears the slot only when the caller's listener is the current one, so a finished screen
		// cannot drop a newer listener.
		if (progressListener == listener) {
			progressListener = null;
		}
	}
}
