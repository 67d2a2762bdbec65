/*
 * Builds the rows of the account binding screen, one per third-party service, from what each SDK
 * keeps about its own session. A row is bound when its service has a valid session, and its action
 * is the opposite of its state. Names fetched after binding are saved with saveThirdLogin under
 * keys built from the type's name, and a row shows a saved name only when the saved id matches the
 * uid read now. removeLoginToken clears a separate stored key.
 */
package com.veldania.souyue.module;

import android.content.Context;
import android.text.TextUtils;

import com.renren.api.connect.android.Renren;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.veldania.souyue.R;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.utils.AccessTokenKeeper;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the account binding screen: a third-party account (Sina Weibo, Renren, Tencent
 * Weibo), read from what each SDK keeps, with the name fetched for it once bound.
 */
public class AccountInfo {
	/** BOUND: not bound yet, the row's button binds; UNBOUND: bound, the button unbinds. */
	public enum ACTION {
		BOUND, UNBOUND
	}

	public enum THIRDTYPE {
		SINA_WEIBO, RENREN, TECENT_WEIBO
	}

	/** A screen that wants to know when a sign-in started by binding has completed. */
	public interface BoundListener {
		void onBoundSuccess();
	}

	public ACTION action;
	public THIRDTYPE type;
	public int logo;
	/**
	 * The service's display name, not the user's account name.
	 */
	public String thirdName;
	/** The bound account's uid (open id for Tencent Weibo); null when not bound. */
	public String loginToken;
	public String thirdAccountName;

	public static List<AccountInfo> getAccounts(Context context) {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(context);
		// A uid only while the saved session is valid; an expired one counts as not bound.
		list.add(row(THIRDTYPE.SINA_WEIBO, R.drawable.ic_sina_icon, "新浪微博",
				token.isSessionValid() ? token.getUid() : null));
		Renren renren = ShareByRenren.getDefaultRenren(context);
		list.add(row(THIRDTYPE.RENREN, R.drawable.ic_renren_icon, "人人网",
				renren.isSessionKeyValid() ? String.valueOf(renren.getCurrentUid()) : null));
		// Tencent counts as bound only when a non-empty ACCESS_TOKEN is stored; its uid is then
		// the stored OPEN_ID.
		boolean tencent = !TextUtils.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN"));
		list.add(row(THIRDTYPE.TECENT_WEIBO, R.drawable.ic_tencent_icon, "腾讯微博",
				tencent ? Util.getSharePersistent(context, "OPEN_ID") : null));
		return list;
	}

	private static AccountInfo row(THIRDTYPE type, int logo, String thirdName, String uid) {
		AccountInfo info = new AccountInfo();
		info.type = type;
		info.logo = logo;
		info.thirdName = thirdName;
		info.loginToken = uid;
		// No uid means the button binds, a uid means it unbinds.
		info.action = uid == null ? ACTION.BOUND : ACTION.UNBOUND;
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		// A saved name from another account is not shown: saved id "100" with current uid "200"
		// leaves thirdAccountName null.
		if (uid != null && uid.equals(sp.getString("third_id_" + type, null)))
			info.thirdAccountName = sp.getString("third_name_" + type, null);
		return info;
	}

	/** Keeps the name fetched for a bound account (type is THIRDTYPE's name). */
	public static void saveThirdLogin(String type, String id, String name) {
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		// The keys must match those row builds, so type must be exactly the enum's name, such as
		// "RENREN".
		sp.putString("third_name_" + type, name);
		sp.putString("third_id_" + type, id);
	}

	/** Forgets which third-party account the user logged in with. */
	public static void removeLoginToken() {
		// Removes only this key; the saved names and ids stay.
		SYSharedPreferences.getInstance().remove("login_token");
	}
}
