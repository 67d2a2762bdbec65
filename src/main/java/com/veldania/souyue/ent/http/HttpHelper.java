/*
 * Builds the parameter map for each remote enterprise call and hands it to AppRestClient, which
 * wraps it in the m/p envelope and sends it. Most calls add the current mall_id, read from
 * UIHelper.getMall_id() at call time, and user-scoped calls add the user id from
 * SouyueAPIManager.getUserInfo(). List calls add pno and a fixed psize of 10. Some methods pass
 * the caller's handler straight through. The card, news and past-event calls instead wrap an
 * ObjectHttpListener in an ObjectHttpResponseHandler, which parses replies into the given model
 * class and forwards single objects, lists and failures. The desc URL builders make no request and
 * only assemble page addresses.
 */
package com.veldania.souyue.ent.http;

import android.util.Log;

import com.veldania.souyue.ent.http.async.AsyncHttpResponseHandler;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.http.async.ObjectHttpListener;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.Card;
import com.veldania.souyue.ent.model.News;
import com.veldania.souyue.ent.model.PastEvent;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHelper {

    /**
     * Page size sent as psize by every paged call; it is a long, so it goes into the JSON as a
     * number.
     */
    public static final long PAGE_SIZE_10 = 10;

    public static void getEntInfo(AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The mall id is read fresh on each call, so a change in UIHelper affects the next request
        // but not requests already sent.
        params.put("mall_id", UIHelper.getMall_id());
        AppRestClient.get(AppRestClient.ENTINFO_GET, params, responseHandler);
    }

    /**
     * cate_id is sent under the key parent_id, unlike the list calls below, which send it as
     * cate_id.
     */
    public static void getCategory(long cate_id, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("parent_id", cate_id);
        AppRestClient.get(AppRestClient.CATEGORY_LIST, params, responseHandler);
    }

    /**
     * pno is passed through as given; this code applies no starting value or range check.
     */
    public static void getProductList(long cate_id, int pno, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("cate_id", cate_id);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.GOODS_LIST, params, responseHandler);
    }

    /**
     * Sends the goods id together with the current mall id, so both must belong together for the
     * lookup.
     */
    public static void getProduct(long gd_id, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("gd_id", gd_id);
        AppRestClient.get(AppRestClient.GOODS_GET, params, responseHandler);
    }

    /**
     * lat and lng travel under their own JSON keys, so the argument order lng, lat only matters to
     * callers, not to the server request.
     */
    public static void getMenDianList(double lng, double lat, long pno, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.MENDIAN_LIST, params, responseHandler);
    }

    public static void getMenDian(long mendian_id, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("mendian_id", mendian_id);
        AppRestClient.get(AppRestClient.MENDIAN_GET, params, responseHandler);
    }

    public static String getEntDesUrl() {
        Log.d("ent_net", AppRestClient.API_URL_DESC_ENTINFO + "?id=" + UIHelper.getMall_id());
        return AppRestClient.API_URL_DESC_ENTINFO + "?id=" + UIHelper.getMall_id();
    }

    public static String getMenDianDescUrl(long mendian_id) {
        Log.d("ent_net", AppRestClient.API_URL_DESC_MENDIAN + "?id=" + mendian_id);
        return AppRestClient.API_URL_DESC_MENDIAN + "?id=" + mendian_id;
    }

    public static String getNewsDescUrl(long news_id) {
        Log.d("ent_net", AppRestClient.API_URL_DESC_NEWS + "?id=" + news_id);
        return AppRestClient.API_URL_DESC_NEWS + "?id=" + news_id;
    }

    public static String getPushDescUrl(long push_id) {
        Log.d("ent_net", AppRestClient.API_URL_DESC_BULLETIN + "?id=" + push_id);
        return AppRestClient.API_URL_DESC_BULLETIN + "?id=" + push_id;
    }

    /**
     * Sends comment.post through the GET envelope with the current mall and user, the score as a
     * float, the two image strings exactly as the caller gives them, and a fixed source label.
     */
    public static void addComment(float score_level, String content, String images, String s_images, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("sy_user_id", SouyueAPIManager.getUserInfo().userId());
        params.put("sy_user_name", SouyueAPIManager.getUserInfo().name());
        params.put("score_level", score_level);
        params.put("content", content);
        params.put("imgs", images);
        params.put("s_imgs", s_images);
        params.put("source", "示例应用");
        AppRestClient.get(AppRestClient.COMMENT_POST, params, responseHandler);
    }

    /**
     * Mall-wide comment statistics, sent with only mall_id and no user id.
     */
    public static void getEntCommentCount(AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        AppRestClient.get(AppRestClient.COMMENT_COUNT_MALL, params, responseHandler);
    }

    /**
     * type is sent unchanged; this code does not interpret its values.
     */
    public static void getCommentList(int type, int pno, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("type", type);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.COMMENT_LIST, params, responseHandler);
    }

    /**
     * Sends only the current user id and no mall_id, unlike getEntCommentCount.
     */
    public static void getUserCommentCount(AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sy_user_id", SouyueAPIManager.getUserInfo().userId());
        AppRestClient.get(AppRestClient.COMMENT_COUNT_USER, params, responseHandler);
    }

    /**
     * Same paging as getCommentList, but keyed by the user id instead of the mall.
     */
    public static void getUserCommentList(int type, int pno, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sy_user_id", SouyueAPIManager.getUserInfo().userId());
        params.put("type", type);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.COMMENT_LIST_USER, params, responseHandler);
    }


    /**
     * Sends card.add with the ids given as arguments rather than UIHelper's mall id. The anonymous
     * handler parses replies as Card and forwards each callback to listener unchanged, whether the
     * reply is one object or a list.
     */
    public static void getCard(long sy_user_id, long mall_id, final ObjectHttpListener<Card> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", mall_id);
        params.put("sy_user_id", sy_user_id);
        AppRestClient.get(AppRestClient.CARD_ADD, params, new ObjectHttpResponseHandler<Card>(Card.class) {
            @Override
            public void onSuccess(Card response) {
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(List<Card> response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                listener.onFailure(e, msg);
            }
        });
    }

    /**
     * Paged card list for the given user; no mall_id is sent, and replies use the same Card
     * forwarding as getCard.
     */
    public static void getCardList(long sy_user_id, long pno, final ObjectHttpListener<Card> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sy_user_id", sy_user_id);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.CARD_LIST, params, new ObjectHttpResponseHandler<Card>(Card.class) {
            @Override
            public void onSuccess(Card response) {
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(List<Card> response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                listener.onFailure(e, msg);
            }
        });
    }

    /**
     * Looks up a mall by its search keyword; the caller's JsonHttpResponseHandler must read the id
     * from the raw JSON reply itself.
     */
    public static void getMallId(String keyword, JsonHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("srp_word", keyword);
        AppRestClient.get(AppRestClient.ENTINFO_GETID, params, responseHandler);
    }


    /**
     * Same forwarding pattern as getCard, with News as the parsed type and the current mall id
     * added.
     */
    public static void getNews(long news_id, final ObjectHttpListener<News> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("news_id", news_id);
        AppRestClient.get(AppRestClient.NEWS_GET, params, new ObjectHttpResponseHandler<News>(News.class) {
            @Override
            public void onSuccess(News response) {
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(List<News> response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                listener.onFailure(e, msg);
            }
        });
    }

    public static void getNewsCateList(AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        AppRestClient.get(AppRestClient.NEWS_CATELIST, params, responseHandler);
    }



    /**
     * history, state and type are each fixed at 1, so only pno varies between calls; replies are
     * parsed as PastEvent and forwarded to listener.
     */
    public static void getPastEventList(int pno, final ObjectHttpListener<PastEvent> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        params.put("history", 1);
        params.put("state", 1);
        params.put("type", 1);
        AppRestClient.get(AppRestClient.PAST_EVENT, params, new ObjectHttpResponseHandler<PastEvent>(PastEvent.class) {
            @Override
            public void onSuccess(PastEvent response) {
                listener.onSuccess(response);
            }

            @Override
            public void onSuccess(List<PastEvent> response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                listener.onFailure(e, msg);
            }
        });
    }

    /**
     * Like getProductList, but sent to news.list for the given news category.
     */
    public static void getNewsList(long cate_id, int pno, AsyncHttpResponseHandler responseHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("cate_id", cate_id);
        params.put("pno", pno);
        params.put("psize", PAGE_SIZE_10);
        AppRestClient.get(AppRestClient.NEWS_LIST, params, responseHandler);
    }

    /**
     * Bypasses the m/p envelope: ids is appended to the profiles URL as a raw query string with no
     * extra params, so it must already be in the form the URL expects.
     */
    public static void getUserProfiles(String ids, AsyncHttpResponseHandler responseHandler) {
        AppRestClient.getByOwnUrl(AppRestClient.API_URL_USER_PROFILES+"?ids="+ids,null,responseHandler);
    }

    /**
     * 获取是否评论过商家
     */
    public static void isSyUserCommented(AsyncHttpResponseHandler responseHandler) {
        // The mall id and the user id together name the pair being checked.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mall_id", UIHelper.getMall_id());
        params.put("sy_user_id", SouyueAPIManager.getUserInfo().userId());
        AppRestClient.get(AppRestClient.COMMENT_IS_COMMENTED, params, responseHandler);
    }
}
