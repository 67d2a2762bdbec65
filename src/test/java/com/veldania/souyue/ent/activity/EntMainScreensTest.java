/*
 * Opens the mall's main screen the way UIHelper.showEntHomeFromSouyue does and walks its home,
 * category, comment, store and more tabs against StubServer, with user 1 logged in. Most tests go
 * through openMall, which waits on idle so that every pending AsyncHttpClient request has finished
 * and the main looper has drained before any view is read. The assertions check views, the intents
 * the screens start, dialogs and toasts, and records the server keeps, such as subscriptions.
 */
package com.veldania.souyue.ent.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.LoginActivity;
import com.veldania.souyue.ent.http.async.AsyncHttpClient;
import com.veldania.souyue.ent.model.*;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 14, 24, 25: the mall's main screen and its tabs, my comments, the member card (mall 1). */
@RunWith(RobolectricTestRunner.class)
public class EntMainScreensTest {
	/**
	 * The server is kept so tests can read the arrays it records, such as subscriptions.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		user("1");
	}

	/**
	 * Both conditions must hold at the same moment. A finished request still posts its callback to
	 * the main looper, and a looper task may start another request, so checking either one alone
	 * can pass too early.
	 */
	private static void idle() {
		waitFor(() -> AsyncHttpClient.pendingCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The mall's main screen as UIHelper.showEntHomeFromSouyue starts it. */
	private static MainActivity openMall() {
		// A throwaway activity is built only to act as the caller. The call passes the keyword,
		// mall id 1 and false.
		UIHelper.showEntHomeFromSouyue(Robolectric.buildActivity(Activity.class).setup().get(), "示例咖啡", 1, false);
		MainActivity main = started(MainActivity.class);
		idle();
		return main;
	}

	private static String title(Activity a) {
		return text(a, R.id.main_head_title);
	}

	/** The titles of the tabs of the indicator with this id. */
	private static String tabs(Activity a, int id) {
		// The indicator's first child holds one TextView per tab. Their texts are joined with
		// spaces and trimmed, for example "好评(3) 中评(2) 差评(1)". A missing indicator gives an empty
		// string, so a waitFor on it keeps polling instead of throwing.
		ViewGroup indicator = (ViewGroup) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; indicator != null && i < ((ViewGroup) indicator.getChildAt(0)).getChildCount(); i++)
			b.append(((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(i)).getText()).append(' ');
		return b.toString().trim();
	}

	/**
	 * The home URL must carry mall id 1 and the mall name. The name is read back through Uri's
	 * query parsing, which decodes it, so it can be compared in plain form.
	 */
	@Test
	public void homeLoadsTheMallPageAndSubscribingGivesTheCard() {
		MainActivity main = openMall();
		assertEquals("示例咖啡", title(main));
		String url = url(main, R.id.wv_ent_info);
		assertTrue(url, url.startsWith("http://ent.example/ent/homepage/index?mall_id=1&mall_name="));
		assertEquals("示例咖啡", android.net.Uri.parse(url).getQueryParameter("mall_name"));
		View subscribe = main.findViewById(R.id.btn_subscribe);
		waitFor(() -> subscribe.getVisibility() == View.VISIBLE);
		// Subscribing shows a dialog. Its positive button opens CardActivity and hides the
		// subscribe button, and the server records a subscription under the mall's keyword.
		subscribe.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订阅成功，恭喜你获得一张示例咖啡会员卡", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		next(CardActivity.class);
		assertEquals(View.GONE, subscribe.getVisibility());
		assertEquals("示例咖啡", server.array("subscriptions").get(0).getAsJsonObject().get("keyword").getAsString());
		main.findViewById(R.id.btn_share).performClick();
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
		// the page's bridge opens screens for the mall's own pages only
		WebView web = (WebView) main.findViewById(R.id.wv_ent_info);
		HomeFragment.JsInterface js = (HomeFragment.JsInterface) shadowOf(web).getJavascriptInterface("ent");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
		js.redirectNews(601);
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		js.redirectNews(601);
		assertEquals(601, next(NewsActivity.class).getLongExtra("news_id", 0));
	}

	/**
	 * After recreate, exactly one child of the fragment container may be visible. Two would mean
	 * the restored tabs are showing alongside newly added ones.
	 */
	@Test
	public void aRecreatedMallShowsOneTab() {
		UIHelper.showEntHomeFromSouyue(Robolectric.buildActivity(Activity.class).setup().get(), "示例咖啡", 1, false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
		idle();
		c.recreate();
		idle();
		ViewGroup tabs = (ViewGroup) c.get().findViewById(R.id.fragment_container);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++)
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(1, shown);
	}

	/**
	 * Items are fastjson JSONObjects. Clicking id 101 loads a sub-level whose title and first
	 * entry change. Back returns to the top level and hides the back button. Clicking the leaf
	 * with id 102 opens ProductListActivity with that cate_id and its name.
	 */
	@Test
	public void categoriesOpenSubLevelsLeavesAndGoBackUp() {
		MainActivity main = openMall();
		main.findViewById(R.id.main_footbar_category).performClick();
		waitFor(() -> main.findViewById(R.id.lv_category) != null
				&& ((ListView) main.findViewById(R.id.lv_category)).getCount() == 2);
		ListView list = (ListView) main.findViewById(R.id.lv_category);
		assertEquals("分类", title(main));
		list.performItemClick(null, 0, 101);
		waitFor(() -> list.getCount() == 2 && "咖啡".equals(((JSONObject) list.getItemAtPosition(0)).getString("cate_name")));
		assertEquals("饮品", title(main));
		main.findViewById(R.id.btn_goback).performClick();
		assertEquals("分类", title(main));
		assertEquals(View.GONE, main.findViewById(R.id.btn_goback).getVisibility());
		list.performItemClick(null, 1, 102);
		Intent i = next(ProductListActivity.class);
		assertEquals(102, i.getLongExtra("cate_id", 0));
		assertEquals("甜点", i.getStringExtra("cate_name"));
	}

	@Test
	public void commentTabsCountAndAPostedCommentReloadsThem() {
		MainActivity main = openMall();
		// With type 3 set before the switch, the comment pager opens on page 1 instead of page 0.
		main.setCommentType(3); // as the home page's redirectCommentList(3) does
		main.switchFragment(MainActivity.SCROLL_VIEW_NEWS);
		waitFor(() -> tabs(main, R.id.comment_indicator).equals("好评(3) 中评(2) 差评(1)"));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.comment_pager)).getCurrentItem());
		idle();

		// An empty comment is refused with a toast and the screen stays open. Non-empty text is
		// posted, and the screen finishes with RESULT_OK.
		main.findViewById(R.id.btn_comment).performClick();
		Intent i = next(CommentActivity.class);
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		comment.findViewById(R.id.comment_submit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.comment_text)).setText("环境很好");
		comment.findViewById(R.id.comment_submit).performClick();
		waitFor(comment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		// The two activities were built separately, so the result is handed to the main screen by
		// hand. The screen then reloads, raising the first tab's count from 3 to 4 and putting the
		// new comment first in its list.
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
		waitFor(() -> tabs(main, R.id.comment_indicator).equals("好评(4) 中评(2) 差评(1)"));
		idle();
		ListView good = (ListView) main.findViewById(R.id.lv_comment);
		assertEquals("环境很好", ((Comment) good.getItemAtPosition(0)).getContent());
	}

	/** Opens the stores tab and answers the location dialog with this button. */
	private static ListView stores(int button) {
		MainActivity main = openMall();
		main.findViewById(R.id.main_footbar_shop).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ListView list = (ListView) main.findViewById(R.id.mendian_list_view);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Refusing location loads the list at 0, 0. Ten stores plus the footer are shown, led by store
	 * 1.
	 */
	@Test
	public void storesRefusedLocationLoadsTheListAt00() {
		ListView list = stores(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("示例咖啡1号店", ((MenDian) list.getItemAtPosition(0)).getName());
	}

	@Test
	public void storesAllowedLocationComeNearestFirst() {
		// The fix sits on store 11, so sorted by distance store 11 comes first at 0 m and store 10
		// second. The finally resets the static fix even when an assertion fails.
		LocationManagerProxy.setFix(40.024, 116.343); // at store 11
		try {
			ListView list = stores(AlertDialog.BUTTON_POSITIVE);
			assertEquals("示例咖啡11号店", ((MenDian) list.getItemAtPosition(0)).getName());
			assertEquals("示例咖啡10号店", ((MenDian) list.getItemAtPosition(1)).getName());
			assertEquals("0米", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mendian_distance)).getText().toString());
		} finally {
			LocationManagerProxy.setFix(0, 0);
		}
	}

	/**
	 * The grid is built with seven entries, and entry 5 is the member card. Logged in, it opens
	 * CardActivity showing the card number and company. As a guest (user "0"), the same click
	 * opens LoginActivity with Only_Login set.
	 */
	@Test
	public void moreGridIsBuiltFromTheCompanyAndTheCardIsShown() {
		MainActivity main = openMall();
		main.findViewById(R.id.main_footbar_setting).performClick();
		waitFor(() -> main.findViewById(R.id.more_grid_view) != null
				&& ((GridView) main.findViewById(R.id.more_grid_view)).getAdapter().getCount() == 7);
		GridView grid = (GridView) main.findViewById(R.id.more_grid_view);
		View card = grid.getAdapter().getView(5, null, grid);
		assertEquals("会员卡", ((TextView) card.findViewById(R.id.more_item_text)).getText().toString());
		card.performClick();
		CardActivity screen = started(CardActivity.class);
		idle();
		assertEquals("卡号：0001000001001", text(screen, R.id.card_no));
		assertEquals("示例咖啡有限公司", text(screen, R.id.card_company));
		user("0");
		card.performClick();
		assertTrue(next(LoginActivity.class).getBooleanExtra("Only_Login", false));
	}

	@Test
	public void myCommentsTabsShowTheUsersCounts() {
		// A user with id 10001 is set directly, so the tab counts 2, 1 and 0 are that user's.
		SYUserManager.getInstance().setUser(new Gson().fromJson("{userId:10001,token:'tk-10001',userType:'1'}", User.class));
		UserCommentListActivity a = fromHome(R.id.home_my_comments, UserCommentListActivity.class);
		idle();
		assertEquals("我的点评", text(a, R.id.activity_bar_title));
		assertEquals("好评(2) 中评(1) 差评(0)", tabs(a, R.id.indicator));
	}
}
