/*
 * Sends GET and POST requests on a shared cached pool of daemon threads, reading the whole answer
 * as UTF-8. A handler method is then posted to the main thread: handleSuccess only for status 200,
 * and onFailure for any other status or any thrown error. pendingCount counts a request from send
 * until its result is posted, whether or not it has run yet.
 */
package com.veldania.souyue.ent.http.async;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ent part's HTTP client: each request runs on a background thread with HttpURLConnection
 * and its handler is called on the main thread.
 */
public class AsyncHttpClient {

	private static final AtomicInteger pending = new AtomicInteger();
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ent-http");
		t.setDaemon(true);
		return t;
	});

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		send("GET", url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The body is never null here, so every POST writes a form body, possibly an empty one,
		// with the form content type.
		send("POST", url, params == null ? "" : params.toString(), responseHandler);
	}

	/** Requests whose result is not yet posted to the main thread (tests wait for 0). */
	public static int pendingCount() {
		return pending.get();
	}

	private void send(String method, String url, String body, AsyncHttpResponseHandler handler) {
		// The counter is raised before the task is queued, so a test never sees 0 while a request
		// waits for a thread.
		pending.incrementAndGet();
		executor.execute(() -> {
			Runnable result;
			try {
				result = request(method, url, body, handler);
			} catch (Throwable e) {
				// Any throwable, including a bad URL or a timeout, becomes onFailure. The message
				// is used, or the exception's own text when it has no message.
				result = () -> handler.onFailure(e, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			}
			// With a null handler the outcome is simply not delivered.
			if (handler != null)
				main.post(result);
			// The counter drops after posting, so the handler may not have run yet when the count
			// reaches 0.
			pending.decrementAndGet();
		});
	}

	private Runnable request(String method, String url, String body, AsyncHttpResponseHandler handler)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Statuses from 400 up are read from the error stream, which can be null, and then the
			// content is empty.
			try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
				if (in != null)
					in.transferTo(bytes);
			}
			String content = bytes.toString(StandardCharsets.UTF_8);
			// Only exactly 200 counts as success. Other 2xx and 3xx answers go to onFailure too.
			if (status == HttpURLConnection.HTTP_OK)
				return () -> handler.handleSuccess(content);
			IOException error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
			// The body is passed when there is one. Otherwise the text "HTTP <status> <message>"
			// is passed.
			return () -> handler.onFailure(error, content.length() > 0 ? content : error.getMessage());
		} finally {
			// The whole body is read into content before this, so the returned runnables never
			// touch the closed connection.
			conn.disconnect();
		}
	}
}
