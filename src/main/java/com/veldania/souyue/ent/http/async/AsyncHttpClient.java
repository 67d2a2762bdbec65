package com.veldania.souyue.ent.http.async;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ent part's HTTP client: each request runs on a background thread with HttpURLConnection
 * (so the JVM's http.proxyHost/http.proxyPort apply) and its handler is called on the main thread.
 */
public class AsyncHttpClient {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private static final AtomicInteger pending = new AtomicInteger();

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ent-http-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public AsyncHttpClient() {
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send("GET", url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		send("POST", url, params == null ? "" : params.getParamString(), responseHandler);
	}

	/**
	 * How many requests have not yet handed their result to the main thread (for tests, which
	 * wait for 0 and then run the main looper).
	 */
	public static int pendingCount() {
		return pending.get();
	}

	private void send(final String method, final String url, final String body,
			final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		pending.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					result = request(method, url, body, handler);
				} catch (final Throwable e) {
					result = new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
						}
					};
				}
				if (handler != null) {
					main.post(result);
				}
				pending.decrementAndGet();
			}
		});
	}

	private Runnable request(String method, String url, String body,
			final AsyncHttpResponseHandler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			final int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			final String content = in == null ? "" : read(in, charsetOf(conn.getContentType()));
			if (status == HttpURLConnection.HTTP_OK) {
				return new Runnable() {
					@Override
					public void run() {
						handler.handleSuccess(content);
					}
				};
			}
			final IOException error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
			return new Runnable() {
				@Override
				public void run() {
					handler.onFailure(error, content.length() > 0 ? content : error.getMessage());
				}
			};
		} finally {
			conn.disconnect();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
