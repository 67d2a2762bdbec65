/*
 * Builds the share menu for one piece of content through SouyueAPIManager.getShareMenu, taps its
 * grid entries by label, and checks the guards and what reaches StubServer. tap searches the
 * grid's adapter for the row whose share_way text matches, clicks it, and fails the test if no row
 * has that label. lastShare waits for the success toast and returns the newest record in the
 * server's shares array. Before each test, storage is mounted and user 1 is logged in; tests
 * change the network, storage or user to reach the other branches.
 */
package com.veldania.souyue.enterprise.api;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.dialog.ShareToSouyueFriendsDialog;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SharePopMenuTest {
	private StubServer server;
	private Activity activity;
	private SharePopMenu menu;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareContent content = new ShareContent();
		content.setTitle("示例商城");
		content.setKeyword("示例商城");
		content.setContent("示例商城的介绍");
		content.setUrl("http://www.portal.example");
		menu = SouyueAPIManager.getShareMenu(activity, content);
		// The user is set after the menu is built, and the guest test changes it again later.
		// Login state is therefore read when an entry is tapped, not when the menu is made.
		user("1");
	}

	private void tap(String name) {
		// Rows are built fresh from the adapter rather than taken from the laid-out grid, then
		// matched on their share_way label.
		GridView grid = (GridView) menu.popupWindow.getContentView().findViewById(R.id.share_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) v.findViewById(R.id.share_way)).getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail(name);
	}

	private JsonObject lastShare() {
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The last element is taken, so shares recorded earlier in the same test do not affect the
		// result.
		return server.array("shares").get(server.array("shares").size() - 1).getAsJsonObject();
	}

	/**
	 * The guards run in order. With no active network, only the network toast appears. With
	 * network but no storage, a card toast appears and nothing starts. With both, the outer intent
	 * wraps an ACTION_SEND whose subject is the title and whose text is the content and URL joined
	 * by a space.
	 */
	@Test
	public void emailNeedsNetworkAndSdCardThenSendsTheContent() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is saved so it can be restored after the no-network case.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap("邮件");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap("邮件");
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap("邮件");
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("示例商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("示例商城的介绍 http://www.portal.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutInternalContentOnlyTheOutsideSharesAreOffered() {
		// An empty ShareContent built with the constructor lacks the fields the two in-app targets
		// need, so only seven entries remain.
		GridView grid = (GridView) new SharePopMenu(activity, new ShareContent()).popupWindow.getContentView()
				.findViewById(R.id.share_gridview);
		assertEquals(7, grid.getAdapter().getCount()); // no 搜悦网友, no 网友推荐区
	}

	@Test
	public void digestShareReachesServer() {
		tap("网友推荐区");
		JsonObject share = lastShare();
		assertEquals("digest", share.get("type").getAsString());
		assertEquals(1001, share.get("userId").getAsInt());
		assertEquals("http://www.portal.example", share.get("url").getAsString());
	}

	@Test
	public void guestGetsLoginAlertThenShares() {
		user("0");
		tap("网友推荐区");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(0, server.array("shares").size());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1001, lastShare().get("userId").getAsInt());
	}

	@Test
	public void friendsShareSendsTheNote() {
		tap("搜悦网友");
		ShareToSouyueFriendsDialog dialog = started(ShareToSouyueFriendsDialog.class);
		dialog.findViewById(R.id.share_friends_send).performClick();
		JsonObject share = lastShare();
		assertEquals("friends", share.get("type").getAsString());
		assertEquals("示例商城的介绍", share.get("content").getAsString());
		assertEquals("示例商城", share.get("keyword").getAsString());
		assertTrue(dialog.isFinishing());
	}
}
