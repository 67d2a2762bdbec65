package com.veldania.souyue.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.dialog.SubscriptionDialog;
import com.veldania.souyue.fragment.WebViewFragment;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the reader, opened on one article as the plaza opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadabilityActivityTest {
	private StubServer server;
	private ReadabilityActivity a;
	private WebViewFragment page;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.reset();
		JsonObject comment = new JsonObject();
		comment.addProperty("url", "http://news.example/a/1");
		server.array("comments").add(comment);
		SYUserManager.getInstance().setUser(new Gson().fromJson(
				"{userId:1001,userName:'zhangsan',name:'张三',token:'tk-zhangsan',userType:'1'}", User.class));
		SearchResultItem item = new Gson().fromJson("{url:'http://news.example/a/1',keyword:'搜悦',srpId:'1'}",
				SearchResultItem.class);
		a = Robolectric.buildActivity(ReadabilityActivity.class, new Intent().putExtra("searchResultItem", item))
				.setup().get();
		page = a.getCurrentFragment();
		TestUtil.waitFor(() -> page.newsCount != null && a.findViewById(R.id.text_btn).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailCountsUpAndFavourite() {
		String html = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>搜悦发布新版阅读页</h1>"));
		assertEquals("1", text(R.id.tv_read_commentcount));
		assertEquals("搜悦", text(R.id.activity_bar_title));

		a.findViewById(R.id.web_sre_up).performClick();
		TestUtil.waitFor(() -> page.newsCount.hasUp());
		assertFalse(a.findViewById(R.id.web_sre_up).isEnabled());
		assertEquals(1, server.array("ups").size());

		a.findViewById(R.id.ib_read_collect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.newsCount.hasFavorited());
		a.findViewById(R.id.ib_read_collect).performClick();
		TestUtil.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.array("favorites").size());

		// a channel tab opens the keyword page on that channel
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.hsv_widgets)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Intent srp = shadowOf(a).getNextStartedActivity();
		assertEquals(SRPActivity.class.getName(), srp.getComponent().getClassName());
		assertEquals("视频", srp.getStringExtra("currentTitle"));
	}

	@Test
	public void subscribeThenUnsubscribe() {
		assertEquals("订阅", text(R.id.text_btn));
		a.findViewById(R.id.text_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sub = shadowOf(a).getNextStartedActivity();
		assertEquals("搜悦", sub.getStringExtra("keyword"));
		Robolectric.buildActivity(SubscriptionDialog.class, sub).setup().get().findViewById(R.id.btn_sub_ok).performClick();
		TestUtil.waitFor(() -> "退订".equals(text(R.id.text_btn)));

		a.findViewById(R.id.text_btn).performClick();
		TestUtil.waitFor(() -> "订阅".equals(text(R.id.text_btn)));
		assertEquals("已退订", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.array("subscriptions").size());
	}

	@Test
	public void shareTargetsAndComments() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.ib_read_share).performClick();
		a.onItemClick(null, null, 4, 4); // email
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://api.example/d3api2/"));
		a.onItemClick(null, null, 0, 0); // digest
		TestUtil.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.comment_icon).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentaryActivity.class.getName(), comments.getComponent().getClassName());
		shadowOf(a).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("comment_count", 2));
		assertEquals("3", text(R.id.tv_read_commentcount));
	}
}
