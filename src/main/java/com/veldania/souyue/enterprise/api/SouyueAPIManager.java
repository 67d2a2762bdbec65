/*
 * Reads the current user from SYUserManager to decide login state and to supply the token for
 * every request. The keyword subscription calls each create a fresh Http with a listener that
 * passes the answer, or the error status, to the caller's callback. getShareMenu turns a
 * ShareContent into the InternalShareContent that SharePopMenu needs.
 */
package com.veldania.souyue.enterprise.api;

import android.app.Activity;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonElement;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.utils.SYUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the enterprise part asks of the main app: the current user, whether the user is logged
 * in, the subscription of a mall's keyword (checked and added through Http) and the share menu.
 */
public class SouyueAPIManager {

	/** Answer of checkEntWordSubState: the subscription id, 0 when the word is not subscribed. */
	public interface OnCheckSubState {
		void onCheckSuccess(Long bid);

		void onCheckError(AjaxStatus status);
	}

	/** Answer of subscribeAddEntWord: the ids of the new subscriptions (none when already subscribed). */
	public interface OnSubscribeResult {
		void onSubscribeSuccess(List<String> wordIds, HttpJsonResponse response);

		void onSubscribeError(AjaxStatus status);
	}

	/**
	 * Created eagerly; the subscription methods are instance methods reached through getInstance,
	 * while the rest are static.
	 */
	private static final SouyueAPIManager INSTANCE = new SouyueAPIManager();

	public static SouyueAPIManager getInstance() {
		return INSTANCE;
	}

	/** The current user of the app (a guest until someone logs in). */
	public static User getUserInfo() {
		return SYUserManager.getInstance().getUser();
	}

	public static boolean isLogin() {
		User user = getUserInfo();
		// A null user and any user type other than "1" both count as not logged in.
		return user != null && "1".equals(user.userType());
	}

	private static String token() {
		User user = getUserInfo();
		// A null user sends an empty token, so the request still goes out.
		return user == null ? "" : user.token();
	}

	/** The share menu for this content, shown by the caller (showPullUp); the digest and friends targets share its page. */
	public static SharePopMenu getShareMenu(Activity activity, ShareContent content) {
		InternalShareContent inter = new InternalShareContent();
		inter.content = content.getContent();
		inter.keyword = content.getKeyword();
		inter.title = content.getTitle();
		// Description and content both come from getContent, so the two hold the same text.
		inter.description = content.getContent();
		inter.sourceUrl = content.getUrl();
		return new SharePopMenu(activity, content, inter);
	}

	public void checkEntWordSubState(String word, String mallId, OnCheckSubState callback) {
		new Http(new IHttpListener() {
			public void entSubscribeCheckSuccess(Long bid) {
				callback.onCheckSuccess(bid);
			}

			public void onHttpError(String methodName, AjaxStatus status) {
				callback.onCheckError(status);
			}
		}).entSubscribeCheck(token(), word, mallId);
	}

	public void subscribeAddEntWord(String word, String mallId, OnSubscribeResult callback) {
		new Http(new IHttpListener() {
			public void entSubscribeAddSuccess(HttpJsonResponse response) {
				List<String> ids = new ArrayList<String>();
				// Each element of the response body array is taken as a string; an empty array
				// gives an empty list.
				for (JsonElement e : response.getBodyArray())
					ids.add(e.getAsString());
				callback.onSubscribeSuccess(ids, response);
			}

			public void onHttpError(String methodName, AjaxStatus status) {
				callback.onSubscribeError(status);
			}
		}).entSubscribeAdd(token(), word, mallId);
	}
}
