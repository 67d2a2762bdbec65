/*
 * Share popup for a keyword page. The constructor offers targets 1 to 8 and registers this object
 * as the grid's tap listener. setParams must run before a tap, because getShareContent builds the
 * link, text and thumbnail from the stored keyword, id and image URL. A tap first checks storage
 * and network, then dispatches on the target id to the matching share class and closes the popup.
 * Sharing to Souyue friends opens an activity, first behind a login prompt for some users.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.dialog.ShareToSouyueFriendsDialog;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.UrlConfig;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.uikit.LoginAlert;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.Utils;

import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The share menu of a keyword page (setParams: keyword, srpId, header image URL): shares the
 * page's link to every target but the digest, and handles its own taps.
 */
public class SRPShareMenu extends ShareMenu implements AdapterView.OnItemClickListener {
	private String srpKeyword;
	private String srpId;
	private String imgUrl;

	public SRPShareMenu(Activity context) {
		// The ids follow ShareMenu's numbering with 0 left out, and the null keyword leaves the
		// base class's keyword field null.
		super(context, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), null);
		setOnItemClickListener(this);
	}

	public void setParams(String keyword, String id, String imgUrl) {
		this.srpKeyword = keyword;
		this.srpId = id;
		this.imgUrl = imgUrl;
	}

	public void showAsDropDown(View anchor) {
		// This menu is always shown without the pull-up flag.
		showAsDropDown(anchor, false);
	}

	private ShareContent getShareContent() {
		String url = UrlConfig.srpShare;
		try {
			// The keyword is URL-encoded and the id is appended as is; e.g. keyword "a b" with id
			// 7 gives "?keyword=a+b&srpId=7". If encoding throws, for instance on a null keyword,
			// url keeps only the base address.
			url += "?keyword=" + URLEncoder.encode(srpKeyword, "UTF-8") + "&srpId=" + srpId;
		} catch (Exception e) {
		}
		String text = context.getString(R.string.share_srp_text, srpKeyword);
		ShareContent content = new ShareContent(srpKeyword, url,
				imgUrl == null ? null : new AQuery(context).getCachedImage(imgUrl), text, imgUrl);
		content.setKeyword(srpKeyword);
		return content;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both checks run before any content is built, and each returns without dismissing, so the
		// popup stays open.
		if (!Utils.isSDCardExist()) {
			Toast.makeText(MainApplication.getInstance(), context.getString(R.string.sdcard_exist),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Http.isNetworkAvailable()) {
			SouYueToast.makeText(context, context.getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
			return;
		}
		final ShareContent content = getShareContent();
		// getItem returns the target id stored at that grid position, not the position itself.
		switch (getAdapter().getItem(position)) {
		case 1:
			ShareByWeibo.getInstance().share(context, content);
			break;
		case 2:
			ShareByWeixin.getInstance().share(content, false);
			break;
		case 3:
			ShareByWeixin.getInstance().share(content, true);
			break;
		case 4:
			ShareByEmailOrOther.shareByEmail(context, content);
			break;
		case 5:
			ShareByEmailOrOther.shareBySMS(context, content);
			break;
		case 6:
			ShareByRenren.getInstance().share(context, content);
			break;
		case 7:
			ShareByTencentWeiboSSO.getInstance().share(context, content);
			break;
		case 8:
			User user = SYUserManager.getInstance().getUser();
			// A user whose userType is "1" shares at once; any other logged-in user first sees a
			// LoginAlert whose confirm callback shares. With no user at all, the share also goes
			// ahead directly.
			if (user != null && !"1".equals(user.userType())) {
				new LoginAlert(context, (dialog, which) -> shareToFriends(content), R.string.share_jhq_warning, 1).show();
			} else {
				shareToFriends(content);
			}
			break;
		}
		// The popup closes right after dispatch, even while a LoginAlert or an SDK sign-in is
		// still pending.
		dismiss();
	}

	private void shareToFriends(ShareContent content) {
		// The keyword serves as both keyword and title, and the link is the one built into the
		// share content.
		SearchResultItem item = new SearchResultItem();
		item.keyword_$eq(srpKeyword);
		item.srpId_$eq(srpId);
		item.title_$eq(srpKeyword);
		item.url_$eq(content.getUrl());
		Intent intent = new Intent(context, ShareToSouyueFriendsDialog.class);
		intent.putExtra("searchResultItem", item);
		intent.putExtra("content", content.getContent());
		context.startActivity(intent);
	}
}
