/*
 * Tests the article reader, opened on a single article the way the plaza opens it. setUp adds one
 * comment for the article, builds the reader from a search item and waits until the counts have
 * loaded and the subscribe button shows. Each test then drives buttons, dialogs and the page's
 * JavaScript bridge, and checks toasts, button text and the server's arrays. The ok helper
 * confirms whatever dialog was shown last.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.webkit.WebView;

import com.google.gson.*;
import com.veldania.souyue.R;
import com.veldania.souyue.dialog.SubscriptionDialog;
import com.veldania.souyue.fragment.WebViewFragment;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.TouchGallerySerializable;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;

/** Job 8: the reader, opened on one article as the plaza opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadabilityActivityTest {
	private StubServer server;
	private ReadabilityActivity a;
	/**
	 * The reader's current fragment, which holds the WebView and the loaded counts.
	 */
	private WebViewFragment page;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		// One comment is stored for the article, so the count should read 1.
		server.array("comments").add(JsonParser.parseString("{url:'http://news.example/a/1'}"));
		user("1");
		SearchResultItem item = new Gson().fromJson("{url:'http://news.example/a/1',keyword:'搜悦',srpId:'1'}",
				SearchResultItem.class);
		a = reader(new Intent().putExtra("searchResultItem", item));
		page = a.getCurrentFragment();
		// newsCount is set once the counts arrive; the subscribe button shows once the
		// subscription state is known.
		waitFor(() -> page.newsCount != null && a.findViewById(R.id.text_btn).getVisibility() == View.VISIBLE);
	}

	private static ReadabilityActivity reader(Intent intent) {
		return Robolectric.buildActivity(ReadabilityActivity.class, intent).setup().get();
	}

	/**
	 * Presses the positive button of the latest dialog, as the favourite and subscribe steps ask
	 * for a confirmation.
	 */
	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void detailCountsUpAndFavourite() {
		// The HTML the page loaded holds the article's title as a heading.
		String html = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>搜悦发布新版阅读页</h1>"));
		assertEquals("1", text(a, R.id.tv_read_commentcount));
		// The bar's title is the item's keyword.
		assertEquals("搜悦", text(a, R.id.activity_bar_title));

		a.findViewById(R.id.web_sre_up).performClick();
		waitFor(() -> page.newsCount.hasUp());
		// The up button stays disabled once the up is stored; the server then has one up.
		assertFalse(a.findViewById(R.id.web_sre_up).isEnabled());
		assertEquals(1, server.array("ups").size());

		a.findViewById(R.id.ib_read_collect).performClick();
		ok();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.newsCount.hasFavorited());
		// The second click takes the favourite back with no dialog, and the server's favourites
		// become empty.
		a.findViewById(R.id.ib_read_collect).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.array("favorites").size());

		// a channel tab opens the keyword page on that channel
		((ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.hsv_widgets)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals("视频", next(SRPActivity.class).getStringExtra("currentTitle"));
	}

	@Test
	public void aRefusedUpEnablesTheButtonAgain() {
		// An up from the same user for this URL is already stored, so the server refuses the new
		// one.
		server.array("ups").add(JsonParser.parseString("{userId:1001,url:'http://news.example/a/1'}"));
		a.findViewById(R.id.web_sre_up).performClick();
		waitFor(() -> "已经顶过了".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button is enabled again so the user can try once more.
		assertTrue(a.findViewById(R.id.web_sre_up).isEnabled());
	}

	@Test
	public void subscribeThenUnsubscribe() {
		assertEquals("订阅", text(a, R.id.text_btn));
		a.findViewById(R.id.text_btn).performClick();
		ok();
		// The looper is idled so the subscription dialog activity, started after the confirmation,
		// can be found.
		shadowOf(Looper.getMainLooper()).idle();
		SubscriptionDialog sub = started(SubscriptionDialog.class);
		assertEquals("搜悦", sub.getIntent().getStringExtra("keyword"));
		sub.findViewById(R.id.btn_sub_ok).performClick();
		// Only the dialog's OK sends the subscription; the button then turns to 退订.
		waitFor(() -> "退订".equals(text(a, R.id.text_btn)));
		assertEquals("搜悦", server.array("subscriptions").get(0).getAsJsonObject().get("keyword").getAsString());

		// Unsubscribing needs no confirmation, and the server's subscriptions become empty.
		a.findViewById(R.id.text_btn).performClick();
		waitFor(() -> "订阅".equals(text(a, R.id.text_btn)));
		assertEquals("已退订", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.array("subscriptions").size());
	}

	@Test
	public void shareTargetsAndComments() {
		// External storage is reported as mounted before the share steps run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.ib_read_share).performClick();
		// The share list is driven by position: 4 is email, 0 is digest.
		a.onItemClick(null, null, 4, 4); // email
		// A chooser was started, and the send intent sits inside it as EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://api.example/d3api2/"));
		a.onItemClick(null, null, 0, 0); // digest
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.comment_icon).performClick();
		// The commentary screen returns 2 new comments, which are added to the 1 loaded, giving 3.
		shadowOf(a).receiveResult(next(CommentaryActivity.class), Activity.RESULT_OK, new Intent().putExtra("comment_count", 2));
		assertEquals("3", text(a, R.id.tv_read_commentcount));
	}

	@Test
	public void bridgeImageTapOpensTheGalleryAndGotoSRPTheKeywordPage() {
		WebView web = (WebView) page.getView().findViewById(R.id.webView);
		// Images in the page are links with the showimage scheme and the image's index.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href=\"showimage://0\">"));
		// The bridge object is the one the WebView registered under the name JavascriptInterface.
		JavascriptInterface js = (JavascriptInterface) shadowOf(web).getJavascriptInterface("JavascriptInterface");
		// the page reaches the bridge's methods, and no other method of the fragment
		Set<String> exposed = new TreeSet<>(), bridge = new TreeSet<>();
		for (Method m : js.getClass().getMethods())
			if (m.isAnnotationPresent(android.webkit.JavascriptInterface.class))
				exposed.add(m.getName());
		for (Method m : JavascriptInterface.class.getMethods())
			bridge.add(m.getName());
		assertEquals(bridge, exposed);
		// The bridge gets the page's image list, which the tap below needs.
		js.setImages("http://img.example/n/1.png");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "showimage://0");
		TouchGallerySerializable tg = (TouchGallerySerializable) next(TouchGalleryActivity.class)
				.getSerializableExtra("touchGalleryItems");
		assertEquals(Arrays.asList("http://img.example/n/1.png"), tg.getItems());
		assertEquals(0, tg.getClickIndex());
		// gotoSRP opens the keyword page with the keyword and srpId it was given.
		js.gotoSRP("春运", "2");
		Intent srp = next(SRPActivity.class);
		assertEquals("春运", srp.getStringExtra("keyword"));
		assertEquals("2", srp.getStringExtra("srpId"));
	}

	@Test
	public void aFailedPageShowsTheNetErrorThenLoadsOnRetry() {
		server.down = true;
		// A second reader is built while the server is down, so its page fails and shows the
		// error.
		ReadabilityActivity r = reader(new Intent(a.getIntent()).putExtra("navs", new ArrayList<>()));
		View loading = r.getCurrentFragment().getView().findViewById(R.id.ll_data_loading);
		waitFor(() -> loading.findViewById(R.id.tv_net_error).isShown());
		server.down = false;
		// Clicking the loading view loads the page again, now with the server up.
		loading.performClick();
		waitFor(() -> shadowOf((WebView) r.getCurrentFragment().getView().findViewById(R.id.webView))
				.getLastLoadDataWithBaseURL() != null);
	}

	@Test
	public void anEmptyListAndAnotherReadersPageAreLeftAlone() {
		// A reader on an empty list must open without touching the first reader.
		reader(new Intent().putExtra("list", new ArrayList<SearchResultItem>()));
		// The broadcast names fragment position 3, which is not the first reader's page, so its
		// button must not change.
		a.sendBroadcast(new Intent("changeText").putExtra("changeText", 1).putExtra("fragmentPos", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订阅", text(a, R.id.text_btn));
	}
}
