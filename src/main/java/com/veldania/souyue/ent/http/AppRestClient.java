/*
 * Sends this module's HTTP requests through one shared asynchronous client, and holds the endpoint
 * addresses and remote method names those requests use. get and post wrap a method name and a
 * parameter map in one envelope, m for the method and p for the Base64 of the JSON-encoded map,
 * and always send it to API_URL. getByOwnUrl instead sends caller-built parameters to any URL. All
 * three first check connectivity through isNetworkAvailable, and when offline they only show a
 * short toast, so the response handler is never called. The remaining helpers only build strings:
 * they URL-encode text and make image paths absolute.
 */
package com.veldania.souyue.ent.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.async.AsyncHttpClient;
import com.veldania.souyue.ent.http.async.AsyncHttpResponseHandler;
import com.veldania.souyue.ent.http.async.RequestParams;
import com.veldania.souyue.net.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRestClient {
    public static final String UTF_8 = "UTF-8";
    public static final String API_URL = "http://ent.example/ent/rest";

    /**
     * Not final, unlike the other addresses, so it can be reassigned at run time.
     */
    public static String ENT_SQUARE_URL = "http://m.ent.example/sycompany/index.aspx";

    public static final String API_URL_HOMEPAGE = "http://ent.example/ent/homepage/index";
    public static final String API_URL_DESC_ENTINFO = "http://ent.example/ent/desc/entinfo";
    public static final String API_URL_DESC_MENDIAN = "http://ent.example/ent/desc/mendian";
    public static final String API_URL_DESC_NEWS = "http://ent.example/ent/desc/news";
    public static final String API_URL_DESC_BULLETIN = "http://ent.example/ent/desc/bulletin";
    public static final String API_URL_DESC_GOODS = "http://ent.example/ent/desc/goods";
    /**
     * Built from UrlConfig.HOST rather than from the ent.example addresses above, and reached
     * through getByOwnUrl, not through the m/p envelope.
     */
    public static final String API_URL_USER_PROFILES = UrlConfig.HOST + "/user/profiles.groovy";

    /**
     * Remote method names: get or post sends each one as the m parameter, never as part of the URL
     * path.
     */
    public static final String ENTINFO_GET = "entinfo.get";
    public static final String ENTINFO_GETID = "entinfo.getBySrpWord";

    public static final String CATEGORY_LIST = "category.list";

    public static final String MENDIAN_LIST = "mendian.list";

    public static final String MENDIAN_GET = "mendian.get";

    public static final String GOODS_LIST = "goods.list";

    public static final String GOODS_GET = "goods.get";

    public static final String COMMENT_POST = "comment.post";

    public static final String COMMENT_COUNT_MALL = "mallRest.getStatistic";

    public static final String COMMENT_COUNT_USER = "comment.getStatistic4SyUser";

    public static final String COMMENT_LIST = "comment.list";

    public static final String COMMENT_LIST_USER = "comment.list4SyUser";

    public static final String COMMENT_IS_COMMENTED = "comment.isSyUserCommented";

    public static final String CARD_ADD = "card.add";

    public static final String CARD_LIST = "card.list";

    public static final String NEWS_CATELIST = "newscate.catelist";

    public static final String NEWS_LIST = "news.list";

    public static final String PAST_EVENT = "sypush.list";

    public static final String NEWS_GET = "news.get";

    public static final String USER_ADD = "user.add";

    private static final String HTTP_DOMAIN = "http://ent.example";
    public static final String IMAGE_DOMAIN = "http://img.ent.example";

    /**
     * One client shared by every request in the process; all three send methods use it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Sends params unchanged to url, without the m/p envelope, so callers build the full address
     * themselves, as HttpHelper.getUserProfiles does.
     */
    public static void getByOwnUrl(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // An offline request is dropped after the toast and responseHandler gets no callback at
        // all, so callers waiting on it must not assume a reply will come.
        if (!isNetworkAvailable(MainApplication.getInstance())) {
            Toast.makeText(MainApplication.getInstance(),
                    MainApplication.getInstance().getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
        } else {
            client.get(url, params, responseHandler);
        }
    }

    /**
     * For example, get(ENTINFO_GET, {mall_id=7}, h) sends a GET to API_URL with m=entinfo.get and
     * p set to the Base64 of {"mall_id":7}.
     */
    public static void get(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        if (!isNetworkAvailable(MainApplication.getInstance())) {
            Toast.makeText(MainApplication.getInstance(),
                    MainApplication.getInstance().getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
        } else {
        	RequestParams rq = new RequestParams();
        	rq.put("m", url);
        	rq.put("p", encodeParams(params));
            client.get(API_URL, rq, responseHandler);
        }
    }

    /**
     * Uses the same envelope as get, but sends it as a POST to API_URL.
     */
    public static void post(String url, Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        if (!isNetworkAvailable(MainApplication.getInstance())) {
            Toast.makeText(MainApplication.getInstance(),
                    MainApplication.getInstance().getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
        } else {
            RequestParams rq = new RequestParams();
            rq.put("m", url);
            rq.put("p", encodeParams(params));
            client.post(API_URL, rq, responseHandler);
        }
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Stays false unless a network is active, available and connected; an exception thrown
        // during the lookup also leaves it false.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isAvailable() && network.isConnected())
                result = true;
        } catch (Exception e) {
            Log.v("Connectivity", e.getMessage());
        }

        return result;
    }

    /**
     * A null map gives "{}". Otherwise the map is copied into a JSONObject and its UTF-8 bytes are
     * Base64-encoded with DEFAULT flags, which break long output with newlines. If either
     * exception is thrown, the result stays the plain, unencoded "{}". Values go through
     * JSONObject.put, so numbers and strings keep their JSON types.
     */
    private static String encodeParams(Map<String, Object> params) {
        String param = "{}";
        if (params != null) {
            JSONObject json = new JSONObject();
            try {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    json.put(key, params.get(key));
                }
                Log.i("ent_net_params", json.toString());
                param = Base64.encodeToString(json.toString().getBytes(UTF_8), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Null or empty text gives ""; if charsetName is not supported, the text comes back unencoded.
     */
    public static String encode(String text, String charsetName) {
        if (text == null || text.length() == 0)
            text = "";
        else
            try {
                text = URLEncoder.encode(text, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return text;
    }

    public static String getImageUrl(String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
    		url = IMAGE_DOMAIN + url;
        }
        return url;
    }
}
