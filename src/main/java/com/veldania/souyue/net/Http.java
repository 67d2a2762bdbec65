/*
 * Sends the app's API requests and hands each result to the listener given at construction. Every
 * request runs on a shared cached thread pool, goes out through HttpURLConnection in send(), and
 * is posted back to the main thread, where deliver() checks the HTTP status and the JSON envelope,
 * runs the request's Parser, and reports failures to an IHttpContext and the listener's
 * onHttpError. On success callback() finds a public method named methodName + "Success" by
 * reflection and falls back to onHttpSuccess. The typed request methods only build ordered
 * parameters with params(), pick a Parser and call get or post; concurrent requests finish in any
 * order.
 */
package com.veldania.souyue.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.module.AdList;
import com.veldania.souyue.module.Commentary;
import com.veldania.souyue.module.MyPoints;
import com.veldania.souyue.module.NewsCount;
import com.veldania.souyue.module.NewsDetail;
import com.veldania.souyue.module.PlazaHome;
import com.veldania.souyue.module.SearchResult;
import com.veldania.souyue.module.SelfCreateItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.utils.SYUserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main app's client: request method X calls the listener's XSuccess (else onHttpSuccess) on the main thread.
 */
public class Http {
	/**
	 * A cached pool reuses idle threads and creates new ones without limit, so many requests can
	 * be in flight at once and none waits for another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so every listener call and every Parser runs on the UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Gson GSON = new Gson();
	/**
	 * Reads the whole body as a long; a missing body, or one Gson can't turn into a number, throws
	 * inside deliver's try and reaches the listener as TRANSFORM_ERROR.
	 */
	private static final Parser LONG = resp -> resp.getBodyElement().getAsLong();

	/** Turns a response envelope into the result handed to the listener. */
	public interface Parser {
		/**
		 * Runs on the main thread inside deliver's try block; anything it throws is reported as a
		 * parse error.
		 */
		Object parse(HttpJsonResponse resp) throws Exception;
	}

	/**
	 * Gets every result of this instance; only uploadUserHead reports elsewhere, through a second
	 * Http.
	 */
	private final IHttpListener listener;

	public Http(IHttpListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the application context, so no screen is needed; true only for an active network that
	 * is also connected.
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = network(MainApplication.getInstance());
		return info != null && info.isConnected();
	}

	/**
	 * Looks only at the active network's type; whether it is connected is not checked here.
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = network(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo network(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * Pairs arguments as key, value, key, value; keys must be Strings, and an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key. The LinkedHashMap keeps the given order, so
	 * params("start", 0, "psize", 20) is sent as start=0&psize=20, and a repeated key keeps its
	 * first position with the last value.
	 */
	static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/**
	 * Accepts a plain class or a generic Type such as COMMENTARY_LIST and maps only the body
	 * element, not the envelope.
	 */
	private static Parser as(Type type) {
		return resp -> GSON.fromJson(resp.getBodyElement(), type);
	}

	/** A GET whose result is the envelope itself. */
	public void doRequest(String methodName, String url, Map<String, ?> params) {
		// With no parser the listener receives the HttpJsonResponse itself, after its envelope
		// status has been checked.
		request(methodName, url, params, false, null, false);
	}

	void get(String methodName, String url, Map<String, ?> params, Parser parser) {
		request(methodName, url, params, false, parser, false);
	}

	void post(String methodName, String url, Map<String, ?> params, Parser parser) {
		request(methodName, url, params, true, parser, false);
	}

	/** raw: the result is the response text, not an envelope. */
	private void request(String methodName, String url, Map<String, ?> params, boolean post, Parser parser,
			boolean raw) {
		// All network work stays off the main thread; the AjaxStatus collects code, message, url
		// and time for whichever callback runs.
		EXECUTOR.execute(() -> {
			AjaxStatus status = new AjaxStatus();
			String body = null;
			try {
				body = send(url, params, post, status);
			} catch (Exception e) {
				// Any failure in send, timeouts included, replaces a code set there with
				// NETWORK_ERROR and leaves the body null; String.valueOf turns a null exception
				// message into the text "null".
				status.code(AjaxStatus.NETWORK_ERROR).message(String.valueOf(e.getMessage()));
			}
			status.time(new Date());
			// body is reassigned above, so this effectively final copy is what the main-thread
			// lambda can capture.
			String text = body;
			MAIN.post(() -> {
				// Raw requests skip the envelope and the IHttpContext: only HTTP 200 with text
				// goes to callback, and every other case goes straight to onHttpError.
				if (!raw)
					deliver(methodName, text, status, parser);
				else if (status.getCode() == HttpURLConnection.HTTP_OK && text != null)
					callback(methodName, text, status);
				else
					listener.onHttpError(methodName, status);
			});
		});
	}

	private static String send(String url, Map<String, ?> params, boolean post, AjaxStatus status)
			throws Exception {
		// A File value never goes into the query; it becomes the request body, and with several
		// File values the last one wins.
		File file = null;
		StringBuilder query = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() instanceof File) {
					file = (File) e.getValue();
					continue;
				}
				// Form-encodes each pair in UTF-8 and sends a null value as empty, e.g. ("token",
				// null, "start", 0) gives token=&start=0.
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), "UTF-8"));
			}
		String target = url;
		// A GET, or a POST that carries a file, puts the query in the url because the body is
		// either absent or the file; a plain POST sends the query as its body. An existing "?" in
		// the url makes the join an "&".
		if ((!post || file != null) && query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;
		status.requestUrl = target;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// Fifteen seconds each for connecting and for reading; a timeout throws and ends as
		// NETWORK_ERROR.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					file != null ? "application/octet-stream" : "application/x-www-form-urlencoded");
			// The file is read fully into memory and sent as raw bytes, not as a multipart form.
			byte[] out = file != null ? readAll(new FileInputStream(file)) : query.toString().getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
		}
		// For a GET, this call is what performs the request.
		status.code(conn.getResponseCode()).message(conn.getResponseMessage());
		// Codes of 400 and above are read from the error stream, which can be null and then gives
		// a null body.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return in == null ? null : new String(readAll(in), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops when read reports the end of the stream, then closes the stream.
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	private void deliver(String methodName, String text, AjaxStatus status, Parser parser) {
		// The activity handed to HttpContextImpl is the listener itself, a Fragment listener's
		// host (null once detached), or null for any other listener.
		Activity activity = listener instanceof Activity ? (Activity) listener
				: listener instanceof Fragment ? ((Fragment) listener).getActivity() : null;
		// A new context is made for each response and is told the kind of failure before the
		// listener's onHttpError runs.
		IHttpContext context = new HttpContextImpl(methodName, activity);
		// Any status but 200, including NETWORK_ERROR from request, is an HTTP failure, and the
		// body is not parsed.
		if (status.getCode() != HttpURLConnection.HTTP_OK) {
			context.onHttpCodeError(status);
			listener.onHttpError(methodName, status);
			return;
		}
		Object result;
		try {
			// Text that is not a JSON object, such as an HTML page or a JSON array, throws here
			// and is reported as a parse error, as is an envelope without head or status.
			HttpJsonResponse resp = new HttpJsonResponse(JsonParser.parseString(text).getAsJsonObject());
			int code = resp.getCode();
			// The envelope's status picks the handler: 600 goes to onTokenExpired, 700 to
			// onBusinessError with head.msg, anything else to onJsonCodeError.
			if (code != HttpJsonResponse.OK) {
				if (code == HttpJsonResponse.TOKEN_EXPIRED)
					context.onTokenExpired();
				else if (code == HttpJsonResponse.BUSINESS_ERROR)
					context.onBusinessError(resp.getMsg());
				else
					context.onJsonCodeError(resp);
				// The listener then sees the envelope code in place of HTTP 200; e.g. head
				// {"status":700,"msg":"x"} gives onBusinessError("x") and an AjaxStatus with code
				// 700 and message "x".
				status.code(code);
				// For an expired token the HTTP message is kept, since head.msg is not used.
				if (code != HttpJsonResponse.TOKEN_EXPIRED)
					status.message(resp.getMsg());
				listener.onHttpError(methodName, status);
				return;
			}
			result = parser == null ? resp : parser.parse(resp);
		} catch (Exception e) {
			// Only the code changes to TRANSFORM_ERROR; the AjaxStatus keeps the HTTP message.
			context.onJsonParseError();
			listener.onHttpError(methodName, status.code(AjaxStatus.TRANSFORM_ERROR));
			return;
		}
		// Called outside the try, so an exception from the listener's own success method is not
		// mistaken for a parse error.
		callback(methodName, result, status);
	}

	private void callback(String methodName, Object result, AjaxStatus status) {
		try {
			// getMethods lists public methods only, inherited ones included, and the first one
			// with a matching name is used, so overloads of one name are picked in no set order.
			// E.g. methodName "guest" reaches guestSuccess(User) or guestSuccess(User,
			// AjaxStatus), and a one-parameter method taking AjaxStatus gets the status instead of
			// the result.
			for (Method m : listener.getClass().getMethods())
				if (m.getName().equals(methodName + "Success")) {
					Class<?>[] types = m.getParameterTypes();
					m.setAccessible(true);
					// A matching method must take one or two parameters whose types accept the
					// values passed, else invoke throws IllegalArgumentException.
					if (types.length == 2)
						m.invoke(listener, result, status);
					else
						m.invoke(listener, types[0] == AjaxStatus.class ? status : result);
					return;
				}
		} catch (InvocationTargetException e) {
			// Runtime exceptions thrown inside the success method are rethrown unwrapped, so they
			// surface as the listener's own.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Reached only when no public method matched the name.
		listener.onHttpSuccess(methodName, result, status);
	}

	public void guest() {
		get("guest", UrlConfig.guest, params("imei", DeviceInfo.getDeviceId()), as(User.class));
	}

	public void login(String name, String password) {
		post("login", UrlConfig.login, params("userName", name, "password", password), as(User.class));
	}

	public void integral() {
		// With no current user the token is sent empty rather than failing here.
		User user = SYUserManager.getInstance().getUser();
		get("integral", UrlConfig.integral, params("token", user == null ? "" : user.token()), as(MyPoints.class));
	}

	/** Result for the given listener: uploadSuccess(String url). */
	public void uploadUserHead(IHttpListener listener, long userId, File image) {
		// Reports to the given listener, not to this one. userId goes into the query and the image
		// File becomes the raw POST body (see send); the parser takes the url string from the body
		// object.
		new Http(listener).post("upload", UrlConfig.uploadHead, params("userId", userId, "image", image),
				resp -> resp.getBody().get("url").getAsString());
	}

	public void updateProfile(String token, String imageUrl, String nickname) {
		post("updateProfile", UrlConfig.updateProfile, params("token", token, "image", imageUrl, "nickname", nickname), null);
	}

	public void updateNickname(String token, String nickname) {
		post("updateNickname", UrlConfig.updateNickname, params("token", token, "nickname", nickname), as(User.class));
	}

	/** The caller's cache setting; this client always asks the server. */
	public void cachePolicy_$eq(int cachePolicy) {
	}

	/**
	 * SearchResult fills itself from the envelope's body in its constructor.
	 */
	private static final Parser SEARCH_RESULT = SearchResult::new;

	public void searchResult(String url, int start) {
		get("searchResult", url, params("start", start), SEARCH_RESULT);
	}

	/** A keyword's page: its first channel with all the channels; reports as searchResult. */
	public void searchResultByKeyword(String keyword, String srpId, int start) {
		get("searchResult", UrlConfig.searchResult, params("keyword", keyword, "srpId", srpId, "start", start),
				SEARCH_RESULT);
	}

	/**
	 * start arrives as text here and as a Long in searchResultToLoadMore; a null start is sent as
	 * "start=".
	 */
	public void searchResultToPullDownRefresh(String url, String start) {
		get("searchResultToPullDownRefresh", url, params("start", start), SEARCH_RESULT);
	}

	public void searchResultToLoadMore(String url, Long start) {
		get("searchResultToLoadMore", url, params("start", start), SEARCH_RESULT);
	}

	public void adList(String keyword, String srpId, int start) {
		get("adList", UrlConfig.adList, params("keyword", keyword, "srpId", srpId, "start", start), as(AdList.class));
	}

	public void wendaAsk(String token, String name, String md5, String kid, String keyword, String srpId,
			String content) {
		post("wendaAsk", UrlConfig.wendaAsk, params("token", token, "name", name, "md5", md5, "kid", kid, "keyword",
				keyword, "srpId", srpId, "content", content), LONG);
	}

	public void newsDetail(String keyword, String srpId, long pushId) {
		get("newsDetail", UrlConfig.newsDetail, params("keyword", keyword, "srpId", srpId, "pushId", pushId),
				as(NewsDetail.class));
	}

	public void newsDetail(String url, String keyword, String srpId) {
		get("newsDetail", UrlConfig.newsDetail, params("url", url, "keyword", keyword, "srpId", srpId),
				as(NewsDetail.class));
	}

	public void newsCount(String token, String url) {
		get("newsCount", UrlConfig.newsCount, params("token", token, "url", url), as(NewsCount.class));
	}

	/**
	 * A body Gson can't read as a string throws and is reported as a parse error.
	 */
	public void shortURL(String url) {
		get("shortURL", UrlConfig.shortURL, params("url", url), resp -> resp.getBodyElement().getAsString());
	}

	/** The user's subscription id for the keyword, 0 when not subscribed. */
	public void subscribeCheck(String token, String keyword, String srpId) {
		get("subscribeCheck", UrlConfig.subscribeCheck, params("token", token, "keyword", keyword, "srpId", srpId), LONG);
	}

	public void subscribeDelete(String token, long id) {
		post("subscribeDelete", UrlConfig.subscribeDelete, params("token", token, "id", id), LONG);
	}

	public void favoriteAdd(String token, Long newsId) {
		post("favoriteAdd", UrlConfig.favoriteAdd, params("token", token, "newsId", newsId), LONG);
	}

	public void favoriteAdd(String token, String url, String title, String image, String description, Long date,
			String source, String keyword, String srpId) {
		post("favoriteAdd", UrlConfig.favoriteAdd, params("token", token, "url", url, "title", title, "image", image,
				"description", description, "date", date, "source", source, "keyword", keyword, "srpId", srpId), LONG);
	}

	public void favoriteDelete(String token, String url) {
		post("favoriteDelete", UrlConfig.favoriteDelete, params("token", token, "url", url), null);
	}

	public void up(String token, Long newsId) {
		post("up", UrlConfig.up, params("token", token, "newsId", newsId), LONG);
	}

	public void up(String token, String url, String title, String image, String description, Long date,
			String source, String keyword, String srpId) {
		post("up", UrlConfig.up, params("token", token, "url", url, "title", title, "image", image,
				"description", description, "date", date, "source", source, "keyword", keyword, "srpId", srpId), LONG);
	}

	/** The reader's page at url, as HTML (not an envelope); result: readNewsDetailSuccess(String). */
	public void readNewsDetail(String url, boolean ugc) {
		// Escapes only spaces and characters above 127, one at a time, and leaves reserved ASCII
		// as it is; URLEncoder turns a space into "+" and é into %C3%A9.
		StringBuilder ascii = new StringBuilder(); // a UGC page's address may hold raw characters
		for (char c : url.toCharArray())
			ascii.append(c > 127 || c == ' ' ? URLEncoder.encode(String.valueOf(c), StandardCharsets.UTF_8) : c);
		// raw is true and params are null, so the url goes out as built and the result is the
		// page's text.
		request("readNewsDetail", ascii.toString(), null, false, null, true);
	}

	public void getPlazaHome() {
		get("getPlazaHome", UrlConfig.plazaHome, params(), PlazaHome::new);
	}

	/**
	 * The anonymous TypeToken subclass keeps the List<Commentary> element type, so Gson builds
	 * Commentary objects rather than generic maps.
	 */
	private static final Type COMMENTARY_LIST = new TypeToken<List<Commentary>>() {
	}.getType();

	/** A page of the comments on the article at url, newest first. */
	public void commentList(String url, int start, int psize) {
		get("commentList", UrlConfig.commentList, params("url", url, "start", start, "psize", psize),
				as(COMMENTARY_LIST));
	}

	public void commentAdd(String token, String nickname, String url, String title, String keyword,
			String srpId, String content) {
		post("commentAdd", UrlConfig.commentAdd, params("token", token, "nickname", nickname, "url", url,
				"title", title, "keyword", keyword, "srpId", srpId, "content", content), as(Commentary.class));
	}

	public void subscribeAdd(String token, String keyword, String srpId) {
		post("subscribeAdd", UrlConfig.subscribeAdd, params("token", token, "keyword", keyword, "srpId", srpId), LONG);
	}

	public void wendaAnswers(String md5, String id, int start, int psize) {
		get("wendaAnswers", UrlConfig.wendaAnswers, params("md5", md5, "id", id, "start", start, "psize", psize),
				as(COMMENTARY_LIST));
	}

	/**
	 * keyword() and srpId() come from the inherited accessors; the other keys match
	 * SelfCreateItem's field names.
	 */
	public void selfCreateAdd(String token, SelfCreateItem sci) {
		post("selfCreateAdd", UrlConfig.selfCreateAdd, params("token", token, "keyword", sci.keyword(),
				"srpId", sci.srpId(), "md5", sci.md5(), "column_name", sci.column_name(),
				"column_type", sci.column_type(), "title", sci.title(), "content", sci.content()), LONG);
	}

	public void share(String token, long newsId) {
		post("share", UrlConfig.share, params("token", token, "newsId", newsId), LONG);
	}

	/**
	 * This overload sends images as one string under "images", where favoriteAdd and up send
	 * "image".
	 */
	public void share(String token, String url, String title, String images, String description,
			String date, String source, String keyword, String srpId) {
		post("share", UrlConfig.share, params("token", token, "url", url, "title", title, "images", images,
				"description", description, "date", date, "source", source, "keyword", keyword, "srpId", srpId), LONG);
	}

	public void shareToFriends(String token, String keyword, String srpId, String title, String url,
			String content) {
		post("shareToFriends", UrlConfig.shareToFriends, params("token", token, "keyword", keyword,
				"srpId", srpId, "title", title, "url", url, "content", content), LONG);
	}

	/** The user's subscription id for a mall's keyword, 0 when not subscribed. */
	public void entSubscribeCheck(String token, String keyword, String mallId) {
		get("entSubscribeCheck", UrlConfig.entSubscribeCheck, params("token", token, "keyword", keyword, "mallId", mallId),
				LONG);
	}

	/** Result: the envelope, its body the new subscription ids (empty when already subscribed). */
	public void entSubscribeAdd(String token, String keyword, String mallId) {
		post("entSubscribeAdd", UrlConfig.entSubscribeAdd, params("token", token, "keyword", keyword, "mallId", mallId),
				resp -> {
					resp.getBodyArray(); // a body that is not an array is a parse error
					return resp;
				});
	}
}
