package com.veldania.souyue.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldania.souyue.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main app's client. Each request method's name is its methodName; on success the
 * listener's {@code <methodName>Success(result)}, {@code (result, AjaxStatus)} or
 * {@code (AjaxStatus)} is called on the main thread (or, when it has none,
 * {@code onHttpSuccess(methodName, result, AjaxStatus)}); on failure
 * {@link IHttpListener#onHttpError}. JSON errors go through {@link IHttpContext}.
 */
public class Http {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Turns a response envelope into the result handed to the listener. */
	public interface Parser {
		Object parse(HttpJsonResponse resp) throws Exception;
	}

	private final IHttpListener listener;

	public Http(IHttpListener listener) {
		this.listener = listener;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/** A GET whose result is the envelope itself. */
	public void doRequest(String methodName, String url, Map<String, ?> params) {
		request(methodName, url, params, false, null);
	}

	void get(String methodName, String url, Map<String, ?> params, Parser parser) {
		request(methodName, url, params, false, parser);
	}

	void post(String methodName, String url, Map<String, ?> params, Parser parser) {
		request(methodName, url, params, true, parser);
	}

	private void request(final String methodName, final String url, final Map<String, ?> params,
			final boolean post, final Parser parser) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				AjaxStatus status = new AjaxStatus();
				String body = null;
				try {
					body = send(url, params, post, status);
				} catch (Exception e) {
					status.code(AjaxStatus.NETWORK_ERROR).message(String.valueOf(e.getMessage()));
				}
				status.time(new Date());
				final String text = body;
				final AjaxStatus st = status;
				MAIN.post(new Runnable() {
					public void run() {
						deliver(methodName, text, st, parser);
					}
				});
			}
		});
	}

	private static String send(String url, Map<String, ?> params, boolean post, AjaxStatus status)
			throws Exception {
		File file = null;
		StringBuilder query = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() instanceof File) {
					file = (File) e.getValue();
					continue;
				}
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), "UTF-8"));
			}
		String target = url;
		if ((!post || file != null) && query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;
		status.requestUrl = target;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			byte[] out;
			if (file != null) {
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				out = readAll(new FileInputStream(file));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = query.toString().getBytes("UTF-8");
			}
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
		}
		status.code(conn.getResponseCode()).message(conn.getResponseMessage());
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return in == null ? null : new String(readAll(in), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	private void deliver(String methodName, String text, AjaxStatus status, Parser parser) {
		Activity activity = listener instanceof Activity ? (Activity) listener
				: listener instanceof Fragment ? ((Fragment) listener).getActivity() : null;
		IHttpContext context = new HttpContextImpl(methodName, activity);
		if (status.getCode() != 200) {
			context.onHttpCodeError(status);
			listener.onHttpError(methodName, status);
			return;
		}
		HttpJsonResponse resp;
		Object result;
		try {
			resp = new HttpJsonResponse(JsonParser.parseString(text).getAsJsonObject());
			int code = resp.getCode();
			if (code == HttpJsonResponse.TOKEN_EXPIRED) {
				context.onTokenExpired();
				listener.onHttpError(methodName, status.code(code));
				return;
			}
			if (code == HttpJsonResponse.BUSINESS_ERROR) {
				context.onBusinessError(resp.getMsg());
				listener.onHttpError(methodName, status.code(code).message(resp.getMsg()));
				return;
			}
			if (code != HttpJsonResponse.OK) {
				context.onJsonCodeError(resp);
				listener.onHttpError(methodName, status.code(code).message(resp.getMsg()));
				return;
			}
			result = parser == null ? resp : parser.parse(resp);
		} catch (Exception e) {
			context.onJsonParseError();
			listener.onHttpError(methodName, status.code(AjaxStatus.TRANSFORM_ERROR));
			return;
		}
		callback(methodName, result, status);
	}

	private void callback(String methodName, Object result, AjaxStatus status) {
		try {
			for (Method m : listener.getClass().getMethods()) {
				if (!m.getName().equals(methodName + "Success"))
					continue;
				Class<?>[] types = m.getParameterTypes();
				m.setAccessible(true);
				if (types.length == 2)
					m.invoke(listener, result, status);
				else if (types.length == 1)
					m.invoke(listener, types[0] == AjaxStatus.class ? status : result);
				else
					m.invoke(listener);
				return;
			}
			for (Method m : listener.getClass().getMethods())
				if (m.getName().equals("onHttpSuccess") && m.getParameterTypes().length == 3) {
					m.setAccessible(true);
					m.invoke(listener, methodName, result, status);
					return;
				}
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A guest user (userType "0") with a fresh token; result: guestSuccess(User). */
	public void guest() {
		get("guest", UrlConfig.guest, params("imei", DeviceInfo.getDeviceId()),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyElement(), com.veldania.souyue.module.User.class));
	}

	/** result: loginSuccess(User), a userType "1" user. */
	public void login(String name, String password) {
		post("login", UrlConfig.login, params("userName", name, "password", password),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyElement(), com.veldania.souyue.module.User.class));
	}

	/** The current user's points; result: integralSuccess(MyPoints). */
	public void integral() {
		com.veldania.souyue.module.User user = com.veldania.souyue.utils.SYUserManager.getInstance().getUser();
		get("integral", UrlConfig.integral, params("token", user == null ? "" : user.token()),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyElement(), com.veldania.souyue.module.MyPoints.class));
	}

	/** Uploads an avatar image; result for the given listener: uploadSuccess(String url). */
	public void uploadUserHead(IHttpListener listener, long userId, File image) {
		new Http(listener).post("upload", UrlConfig.uploadHead, params("userId", userId, "image", image),
				resp -> resp.getBody().get("url").getAsString());
	}

	/** result: updateProfileSuccess(AjaxStatus). */
	public void updateProfile(String token, String imageUrl, String nickname) {
		post("updateProfile", UrlConfig.updateProfile, params("token", token, "image", imageUrl, "nickname", nickname), null);
	}

	/** result: updateNicknameSuccess(User). */
	public void updateNickname(String token, String nickname) {
		post("updateNickname", UrlConfig.updateNickname, params("token", token, "nickname", nickname),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyElement(), com.veldania.souyue.module.User.class));
	}

	/** The plaza home (ads, points entry, categories); result: getPlazaHomeSuccess(PlazaHome, AjaxStatus). */
	public void getPlazaHome() {
		get("getPlazaHome", UrlConfig.plazaHome, params(), resp -> new com.veldania.souyue.module.PlazaHome(resp));
	}

	private static final java.lang.reflect.Type COMMENTARY_LIST = new com.google.gson.reflect.TypeToken<
			java.util.List<com.veldania.souyue.module.Commentary>>() {
	}.getType();

	/** A page of the comments on the article at url, newest first; a full page means more. */
	public void commentList(String url, int start, int psize) {
		get("commentList", UrlConfig.commentList, params("url", url, "start", start, "psize", psize),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyArray(), COMMENTARY_LIST));
	}

	/** Posts a comment on the article at url; the result is the new Commentary. */
	public void commentAdd(String token, String nickname, String url, String title, String keyword,
			String srpId, String content) {
		post("commentAdd", UrlConfig.commentAdd, params("token", token, "nickname", nickname, "url", url,
				"title", title, "keyword", keyword, "srpId", srpId, "content", content),
				resp -> new com.google.gson.Gson().fromJson(resp.getBody(), com.veldania.souyue.module.Commentary.class));
	}

	/** Subscribes the user to a keyword; the result is the subscription's id (Long). */
	public void subscribeAdd(String token, String keyword, String srpId) {
		post("subscribeAdd", UrlConfig.subscribeAdd, params("token", token, "keyword", keyword, "srpId", srpId),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** A page of the answers to the question with this md5. */
	public void wendaAnswers(String md5, String id, int start, int psize) {
		get("wendaAnswers", UrlConfig.wendaAnswers, params("md5", md5, "id", id, "start", start, "psize", psize),
				resp -> new com.google.gson.Gson().fromJson(resp.getBodyArray(), COMMENTARY_LIST));
	}

	/** Posts the user's own weibo/forum/blog post (title and content) to a column; the result is its id (Long). */
	public void selfCreateAdd(String token, com.veldania.souyue.module.SelfCreateItem sci) {
		post("selfCreateAdd", UrlConfig.selfCreateAdd, params("token", token, "keyword", sci.keyword(),
				"srpId", sci.srpId(), "md5", sci.md5(), "column_name", sci.column_name(),
				"column_type", sci.column_type(), "title", sci.title(), "content", sci.content()),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** Shares a news item the server knows to the digest area: shareSuccess(Long newsId). */
	public void share(String token, long newsId) {
		post("share", UrlConfig.share, params("token", token, "newsId", newsId), SHARE_ID);
	}

	/** Shares a news item by its fields to the digest area: shareSuccess(Long newsId). */
	public void share(String token, String url, String title, String images, String description,
			String date, String source, String keyword, String srpId) {
		post("share", UrlConfig.share, params("token", token, "url", url, "title", title, "images", images,
				"description", description, "date", date, "source", source, "keyword", keyword, "srpId", srpId),
				SHARE_ID);
	}

	/** Shares a keyword page or article to the user's Souyue friends: shareToFriendsSuccess(Long id). */
	public void shareToFriends(String token, String keyword, String srpId, String title, String url,
			String content) {
		post("shareToFriends", UrlConfig.shareToFriends, params("token", token, "keyword", keyword,
				"srpId", srpId, "title", title, "url", url, "content", content), SHARE_ID);
	}

	private static final Parser SHARE_ID = new Parser() {
		public Object parse(HttpJsonResponse resp) {
			return resp.getBodyElement().getAsLong();
		}
	};

	/** Whether the user subscribes to a mall's keyword; result: entSubscribeCheckSuccess(Long id), 0 when not. */
	public void entSubscribeCheck(String token, String keyword, String mallId) {
		get("entSubscribeCheck", UrlConfig.entSubscribeCheck, params("token", token, "keyword", keyword, "mallId", mallId),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** Subscribes the user to a mall's keyword; result: the envelope, its body the new subscription ids (empty when already subscribed). */
	public void entSubscribeAdd(String token, String keyword, String mallId) {
		post("entSubscribeAdd", UrlConfig.entSubscribeAdd, params("token", token, "keyword", keyword, "mallId", mallId),
				resp -> {
					resp.getBodyArray(); // a body that is not an array is a parse error
					return resp;
				});
	}
}
