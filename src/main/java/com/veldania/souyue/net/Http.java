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

	/** How the keyword page's lists may be cached; kept for the caller, this client always asks the server. */
	private int cachePolicy;

	public void cachePolicy_$eq(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	private static final Parser SEARCH_RESULT = resp -> new com.veldania.souyue.module.SearchResult(resp);

	/** A channel's list from start (url: its NavigationBar's); result: searchResultSuccess(SearchResult, AjaxStatus). */
	public void searchResult(String url, int start) {
		get("searchResult", url, params("start", start), SEARCH_RESULT);
	}

	/** A keyword's page: its first channel with all the channels (nav); reports as searchResult. */
	public void searchResultByKeyword(String keyword, String srpId, int start) {
		get("searchResult", UrlConfig.searchResult, params("keyword", keyword, "srpId", srpId, "start", start),
				SEARCH_RESULT);
	}

	/** A channel's list again from start; result: searchResultToPullDownRefreshSuccess(SearchResult, AjaxStatus). */
	public void searchResultToPullDownRefresh(String url, String start) {
		get("searchResultToPullDownRefresh", url, params("start", start), SEARCH_RESULT);
	}

	/** The channel's items after the first start; result: searchResultToLoadMoreSuccess(SearchResult). */
	public void searchResultToLoadMore(String url, Long start) {
		get("searchResultToLoadMore", url, params("start", start), SEARCH_RESULT);
	}

	/** The keyword's recommended companies; result: adListSuccess(AdList). */
	public void adList(String keyword, String srpId, int start) {
		get("adList", UrlConfig.adList, params("keyword", keyword, "srpId", srpId, "start", start),
				resp -> new com.google.gson.Gson().fromJson(resp.getBody(), com.veldania.souyue.module.AdList.class));
	}

	/** Asks a question on the keyword's Q&A channel; result: the question's id (Long). */
	public void wendaAsk(String token, String name, String md5, String kid, String keyword, String srpId,
			String content) {
		post("wendaAsk", UrlConfig.wendaAsk, params("token", token, "name", name, "md5", md5, "kid", kid, "keyword",
				keyword, "srpId", srpId, "content", content), resp -> resp.getBodyElement().getAsLong());
	}

	/** A pushed article's detail (no url); result: newsDetailSuccess(NewsDetail). */
	public void newsDetail(String keyword, String srpId, long pushId) {
		get("newsDetail", UrlConfig.newsDetail, params("keyword", keyword, "srpId", srpId, "pushId", pushId), NEWS_DETAIL);
	}

	/** The detail of the article at url: original url, title, srpId, the keyword's channels. */
	public void newsDetail(String url, String keyword, String srpId) {
		get("newsDetail", UrlConfig.newsDetail, params("url", url, "keyword", keyword, "srpId", srpId), NEWS_DETAIL);
	}

	private static final Parser NEWS_DETAIL = resp -> new com.google.gson.Gson().fromJson(resp.getBody(),
			com.veldania.souyue.module.NewsDetail.class);

	/** The article's counts for the user; result: newsCountSuccess(NewsCount). */
	public void newsCount(String token, String url) {
		get("newsCount", UrlConfig.newsCount, params("token", token, "url", url),
				resp -> new com.google.gson.Gson().fromJson(resp.getBody(), com.veldania.souyue.module.NewsCount.class));
	}

	/** A short link to url; result: shortURLSuccess(String). */
	public void shortURL(String url) {
		get("shortURL", UrlConfig.shortURL, params("url", url), resp -> resp.getBodyElement().getAsString());
	}

	/** The user's subscription id for the keyword, 0 when not subscribed; result: subscribeCheckSuccess(Long). */
	public void subscribeCheck(String token, String keyword, String srpId) {
		get("subscribeCheck", UrlConfig.subscribeCheck, params("token", token, "keyword", keyword, "srpId", srpId),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** result: subscribeDeleteSuccess(Long id). */
	public void subscribeDelete(String token, long id) {
		post("subscribeDelete", UrlConfig.subscribeDelete, params("token", token, "id", id),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** Favourites a known article; result: favoriteAddSuccess(Long newsId). */
	public void favoriteAdd(String token, Long newsId) {
		post("favoriteAdd", UrlConfig.favoriteAdd, params("token", token, "newsId", newsId),
				resp -> resp.getBodyElement().getAsLong());
	}

	/** Favourites the article described; result: favoriteAddSuccess(Long newsId). */
	public void favoriteAdd(String token, String url, String title, String image, String description, Long date,
			String source, String keyword, String srpId) {
		post("favoriteAdd", UrlConfig.favoriteAdd, article(token, url, title, image, description, date, source,
				keyword, srpId), resp -> resp.getBodyElement().getAsLong());
	}

	/** result: favoriteDeleteSuccess(AjaxStatus). */
	public void favoriteDelete(String token, String url) {
		post("favoriteDelete", UrlConfig.favoriteDelete, params("token", token, "url", url), null);
	}

	/** Ups a known article; result: upSuccess(Long newsId). */
	public void up(String token, Long newsId) {
		post("up", UrlConfig.up, params("token", token, "newsId", newsId), resp -> resp.getBodyElement().getAsLong());
	}

	/** Ups the article described; result: upSuccess(Long newsId). */
	public void up(String token, String url, String title, String image, String description, Long date,
			String source, String keyword, String srpId) {
		post("up", UrlConfig.up, article(token, url, title, image, description, date, source, keyword, srpId),
				resp -> resp.getBodyElement().getAsLong());
	}

	private static Map<String, Object> article(String token, String url, String title, String image,
			String description, Long date, String source, String keyword, String srpId) {
		return params("token", token, "url", url, "title", title, "image", image, "description", description,
				"date", date, "source", source, "keyword", keyword, "srpId", srpId);
	}

	/** The reader's page at url, as HTML (not an envelope); result: readNewsDetailSuccess(String). */
	public void readNewsDetail(final String url, boolean ugc) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final AjaxStatus status = new AjaxStatus();
				String html = null;
				try {
					StringBuilder ascii = new StringBuilder(); // the callers leave the keyword unencoded
					for (char c : url.toCharArray())
						ascii.append(c > 127 || c == ' ' ? URLEncoder.encode(String.valueOf(c), "UTF-8") : String.valueOf(c));
					html = send(ascii.toString(), null, false, status);
				} catch (Exception e) {
					status.code(AjaxStatus.NETWORK_ERROR).message(String.valueOf(e.getMessage()));
				}
				status.time(new Date());
				final String text = html;
				MAIN.post(new Runnable() {
					public void run() {
						if (status.getCode() == 200 && text != null)
							callback("readNewsDetail", text, status);
						else
							listener.onHttpError("readNewsDetail", status);
					}
				});
			}
		});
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
