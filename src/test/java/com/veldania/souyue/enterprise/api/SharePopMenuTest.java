package com.veldania.souyue.enterprise.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.dialog.ShareToSouyueFriendsDialog;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePopMenuTest {
	private StubServer server;
	private Activity activity;
	private SharePopMenu menu;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareContent content = new ShareContent();
		content.setTitle("示例商城");
		content.setContent("示例商城的介绍");
		content.setUrl("http://www.portal.example");
		InternalShareContent inter = new InternalShareContent();
		inter.title = "示例商城";
		inter.content = "示例商城的介绍";
		inter.sourceUrl = "http://www.portal.example";
		inter.keyword = "示例商城";
		inter.id = "88";
		menu = new SharePopMenu(activity, content, inter);
		user("tk-zhangsan", "1");
	}

	private void user(String token, String type) {
		SYUserManager.getInstance().setUser(new Gson().fromJson(
				"{\"token\":\"" + token + "\",\"userType\":\"" + type + "\"}", User.class));
	}

	private void tap(String name) {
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
		TestUtil.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		return server.array("shares").get(server.array("shares").size() - 1).getAsJsonObject();
	}

	@Test
	public void emailSendsTheContent() {
		tap("邮件");
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("示例商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("示例商城的介绍 http://www.portal.example", send.getStringExtra(Intent.EXTRA_TEXT));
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
	public void guestGetsLoginAlertThenSharesAsGuest() {
		server.array("users").add(JsonParser.parseString("{\"userId\":9,\"token\":\"tk-guest\",\"userType\":\"0\"}"));
		user("tk-guest", "0");
		tap("网友推荐区");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(0, server.array("shares").size());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(9, lastShare().get("userId").getAsInt());
	}

	@Test
	public void friendsShareSendsTheNote() {
		tap("搜悦网友");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ShareToSouyueFriendsDialog dialog = Robolectric.buildActivity(ShareToSouyueFriendsDialog.class, intent).setup().get();
		dialog.findViewById(R.id.share_friends_send).performClick();
		JsonObject share = lastShare();
		assertEquals("friends", share.get("type").getAsString());
		assertEquals("示例商城的介绍", share.get("content").getAsString());
		assertEquals("88", share.get("srpId").getAsString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void noNetworkOrNoSdCardShareNothing() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap("邮件");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap("邮件");
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
