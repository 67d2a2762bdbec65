/*
 * Drives the mall's detail screens under Robolectric against StubServer. Mall id 1 and its keyword
 * are set before every test, so each screen's request is answered from the same data. Each test
 * opens a screen through UIHelper or an explicit Intent and polls with waitFor until the
 * asynchronous load has shown its result. It then asserts on views, started intents, toasts and
 * web view URLs. Some tests flip StubServer's down flag or change the mall id mid-test to reach
 * the error and empty paths, and a few change static state such as the location fix or the storage
 * state.
 */
package com.veldania.souyue.ent.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.*;
import com.amap.api.maps.model.Marker;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.model.*;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

/** Jobs 15 to 23: the enterprise detail screens against the stand-in server (mall 1). */
@RunWith(RobolectricTestRunner.class)
public class EntDetailScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The server is reset first so each test starts from its initial data. Mall id 1 is the mall
	 * the assertions expect, and the tests that switch to mall 3 or 0 rely on this method to put
	 * it back.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
		UIHelper.setKeyword("示例咖啡");
		UIHelper.setMall_id(1);
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both give false. A layout without this id makes
	 * findViewById return null and the call throw, so the check also fails loudly on a wrong id.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The company record loads asynchronously, so the test first waits for a non-empty name. Each
	 * of the three rows is then clicked in turn and the started intent is checked: the map gets a
	 * LocationBean extra, the phone row a tel: URI, and the description a URL built from mall id
	 * 1.
	 */
	@Test
	public void companyInfoLeadsToMapDiallerAndDescription() {
		UIHelper.goToEntInfo(app);
		EntInfoActivity a = started(EntInfoActivity.class);
		waitFor(() -> text(a, R.id.about_company_name).length() > 0);
		assertEquals("示例咖啡有限公司", text(a, R.id.about_company_name));
		assertEquals("北京市海淀区示例路1号", text(a, R.id.about_company_address));
		a.findViewById(R.id.about_company_address_layout).performClick();
		assertEquals(39.98, ((LocationBean) next(EntMapLocationActivity.class).getSerializableExtra("location")).getLat(), 1e-9);
		a.findViewById(R.id.company_phone_layout).performClick();
		assertEquals("tel:010-12345678", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.company_desc_layout).performClick();
		assertEquals("http://ent.example/ent/desc/entinfo?id=1", url(started(EntDescActivity.class), R.id.web_company_desc));
	}

	/**
	 * The fix is set before the screen opens so the route starts from 39.9, 116.4. goToMapLocation
	 * takes longitude first and latitude second, matching the 39.98 latitude seen on the company
	 * screen.
	 */
	@Test
	public void mapRouteFromMyLocationStepsThroughTheRoute() {
		LocationManagerProxy.setFix(39.9, 116.4);
		UIHelper.goToMapLocation(app, 116.31, 39.98);
		EntMapLocationActivity a = started(EntMapLocationActivity.class);
		AMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Until the info window is clicked, only the shop's marker exists, and it opens with its
		// info window already shown.
		waitFor(() -> map.getMapScreenMarkers().size() == 1);
		Marker shop = map.getMapScreenMarkers().get(0);
		assertTrue(shop.isInfoWindowShown());
		// Clicking the shop's info window requests the route. Once the bottom step bar is visible
		// there are three markers: index 1 is the start at the fix (latitude 39.9) and index 2 the
		// last step.
		map.clickInfoWindow(shop);
		waitFor(() -> shown(a, R.id.LinearLayoutLayout_index_bottom));
		List<Marker> m = map.getMapScreenMarkers();
		assertEquals(3, m.size());
		assertEquals(39.9, m.get(1).getPosition().latitude, 1e-9);
		assertTrue(m.get(1).isInfoWindowShown());
		// next_index moves the shown info window from marker 1 to marker 2 and centres the camera
		// on the shop's position. pre_index then steps back to marker 1.
		a.findViewById(R.id.next_index).performClick();
		assertTrue(m.get(2).isInfoWindowShown());
		assertEquals(shop.getPosition(), map.getCameraPosition().target);
		a.findViewById(R.id.pre_index).performClick();
		assertTrue(m.get(1).isInfoWindowShown());
		// The fix is static, so it is returned to 0, 0 for the tests that follow.
		LocationManagerProxy.setFix(0, 0);
	}

	/**
	 * Page one of the first tab holds ten items. With the server down, selecting the last row asks
	 * for page two, which fails and shows the error view. After the server is back, a tap on the
	 * loading view asks for page two again: the count becomes 12 (10 + 2), and item 10, the first
	 * of page two, has the second page's title.
	 */
	@Test
	public void newsTabsGridAndNewsPage() throws Exception {
		UIHelper.showEntNews(app);
		EntNewsActivity a = started(EntNewsActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The grid lives inside a pager page, so it exists only after the adapter has two tabs and
		// has built the first page.
		waitFor(() -> pager.getAdapter().getCount() == 2 && a.findViewById(R.id.news_gv) != null);
		GridView grid = (GridView) a.findViewById(R.id.news_gv);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		News first = (News) grid.getAdapter().getItem(0);
		// the second page fails; the error view's refresh asks for that page, not the first again
		StubServer.start().down = true;
		// The error and loading views are looked up in the grid's parent page, not in the
		// activity, because each tab page carries its own.
		View page = (View) grid.getParent();
		grid.setSelection(9); // scrolled to the end
		waitFor(() -> page.findViewById(R.id.tv_net_error).isShown());
		StubServer.start().down = false;
		page.findViewById(R.id.ll_data_loading).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 12);
		assertEquals("示例咖啡动态第2期", ((News) grid.getAdapter().getItem(10)).getTitle());
		// getView builds a fresh row for position 0. Clicking it opens that item's news page,
		// whose title and URL are checked against the item captured before paging.
		grid.getAdapter().getView(0, null, grid).performClick();
		NewsActivity news = started(NewsActivity.class);
		waitFor(() -> text(news, R.id.news_detail_title).equals(first.getTitle()));
		assertEquals("http://ent.example/ent/desc/news?id=" + first.getNews_id(), url(news, R.id.news_detail_web));
	}

	/**
	 * The controller is built from the intent UIHelper started, so the recreated activity keeps
	 * the same extras. After recreate, the first tab's grid must again load ten items led by the
	 * same first title as a fresh first tab.
	 */
	@Test
	public void aRecreatedNewsTabKeepsItsCategory() {
		UIHelper.showEntNews(app);
		ActivityController<EntNewsActivity> c = Robolectric.buildActivity(EntNewsActivity.class, next(EntNewsActivity.class)).setup();
		waitFor(() -> c.get().findViewById(R.id.news_gv) != null);
		c.recreate();
		GridView grid = (GridView) c.get().findViewById(R.id.news_gv);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals("示例咖啡动态第12期", ((News) grid.getAdapter().getItem(0)).getTitle());
	}

	/**
	 * Three events are fewer than a full page, so paging ends and no footer remains. The detail
	 * URL uses the event id 703 from the server's data. The title is checked only after
	 * onPageFinished is driven by hand, because the shadow WebView does not run page loads itself.
	 */
	@Test
	public void pastEventsShortPageEndsPagingAndOpensDetail() {
		UIHelper.showPastEvent(app);
		ListView list = (ListView) started(EntPastEventActivity.class).findViewById(R.id.lv_past_event);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(0, list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		EntPastEventDetailActivity d = started(EntPastEventDetailActivity.class);
		WebView web = (WebView) d.findViewById(R.id.web_event_content);
		assertEquals("http://ent.example/ent/desc/bulletin?id=703", url(d, R.id.web_event_content));
		shadowOf(web).getWebViewClient().onPageFinished(web, url(d, R.id.web_event_content));
		assertEquals("拉花比赛", text(d, R.id.tv_event_detail_title));
	}

	/**
	 * Several empty and failing cases run in one test. Category 999 gives an empty product page
	 * with the no-data view and a toast. Mall 3 gives an empty past-event list with the list
	 * hidden. Mall 0 makes the product and past-event requests fail with the net error view.
	 */
	@Test
	public void emptyPageShowsNoDataAndAFailedRequestTheNetError() {
		UIHelper.showProductListRedirect(app, 999, "空");
		ProductListActivity p = started(ProductListActivity.class);
		waitFor(() -> shown(p, R.id.ll_no_data));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		UIHelper.setMall_id(3);
		UIHelper.showPastEvent(app);
		EntPastEventActivity e = started(EntPastEventActivity.class);
		waitFor(() -> shown(e, R.id.ll_no_news_date));
		assertFalse(shown(e, R.id.lv_past_event));
		UIHelper.setMall_id(0);
		UIHelper.showProductListRedirect(app, 111, "咖啡");
		ProductListActivity failed = started(ProductListActivity.class);
		waitFor(() -> shown(failed, R.id.tv_net_error));
		// past events: a failed page shows the error, a tap on it asks again
		UIHelper.showPastEvent(app);
		EntPastEventActivity events = started(EntPastEventActivity.class);
		waitFor(() -> shown(events, R.id.tv_net_error));
		// The mall id goes back to 1 before the tap, so the retried request succeeds and loads
		// three events. This shows that a tap on the error view asks again rather than staying on
		// the error.
		UIHelper.setMall_id(1);
		events.findViewById(R.id.ll_data_loading).performClick();
		ListView list = (ListView) events.findViewById(R.id.lv_past_event);
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	/**
	 * The bridge acts only when the page last started is ENT_SQUARE_URL. After a start on another
	 * host, redirectEnt starts nothing. After a start on the square URL, it opens MainActivity
	 * with mall_id 2.
	 */
	@Test
	public void squareRedirectsOnlyFromTheSquarePage() {
		EntSquareActivity a = fromHome(R.id.home_ent_square, EntSquareActivity.class);
		WebView web = (WebView) a.findViewById(R.id.ent_square_web);
		assertEquals(AppRestClient.ENT_SQUARE_URL, url(a, R.id.ent_square_web));
		EntSquareActivity.JsInterface js = (EntSquareActivity.JsInterface) shadowOf(web).getJavascriptInterface("ent");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/square.html", null);
		js.redirectEnt(2, "示例书店");
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(web).getWebViewClient().onPageStarted(web, AppRestClient.ENT_SQUARE_URL, null);
		js.redirectEnt(2, "示例书店");
		assertEquals(2, next(MainActivity.class).getLongExtra("mall_id", 0));
	}

	@Test
	public void storePage() throws Exception {
		MenDianActivity a = Robolectric.buildActivity(MenDianActivity.class,
				new Intent(app, MenDianActivity.class).putExtra("mendian_id", 302L)).setup().get();
		waitFor(() -> text(a, R.id.mendian_name).length() > 0);
		assertEquals("示例咖啡2号店", text(a, R.id.mendian_name));
		assertEquals("http://ent.example/ent/desc/mendian?id=302", url(a, R.id.mendian_desc));
		a.findViewById(R.id.mendian_phone).performClick();
		assertEquals("tel:" + text(a, R.id.mendian_phone), shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.mendian_location).performClick();
		next(EntMapLocationActivity.class);
		// before a store has loaded, its buttons have nothing to open
		StubServer.start().down = true;
		MenDianActivity failed = Robolectric.buildActivity(MenDianActivity.class, a.getIntent()).setup().get();
		waitFor(() -> shown(failed, R.id.tv_net_error));
		failed.findViewById(R.id.mendian_phone).performClick();
		failed.findViewById(R.id.mendian_location).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void productsPageByPageAndProductPage() {
		UIHelper.showProductListRedirect(app, 111, "咖啡");
		ProductListActivity a = started(ProductListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_product);
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("咖啡", text(a, R.id.main_head_title));
		// The scroll listener is read from the ListView's private field so the test can call it
		// directly. onScroll with first 0, 11 visible and 11 in total reports the last row, the
		// footer, as in view. Going idle then requests page two, which adds two products (12) and
		// removes the footer.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, 0, 11, 11); // the footer scrolled into view, then let go
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		ProductActivity p = started(ProductActivity.class);
		waitFor(() -> text(p, R.id.product_detail_price).length() > 0);
		assertEquals("美式咖啡", text(p, R.id.product_detail_name));
		assertEquals("￥22.00", text(p, R.id.product_detail_price));
		assertEquals("http://ent.example/ent/desc/goods?id=1001", url(p, R.id.product_detail_web));
	}

	@Test
	public void pushMessageBackGoesToTheMallHome() {
		PushMsg msg = new PushMsg();
		msg.setPush_id(702);
		msg.setMall_id(1);
		msg.setSrp_word("示例咖啡");
		msg.setTitle("咖啡品鉴会");
		msg.setAudit_time(new Date(1370864000000L));
		PushMsgDescActivity a = Robolectric.buildActivity(PushMsgDescActivity.class,
				new Intent(app, PushMsgDescActivity.class).putExtra("msg", msg)).setup().get();
		assertEquals("咖啡品鉴会", text(a, R.id.push_msg_title));
		assertEquals("http://ent.example/ent/desc/bulletin?id=702", url(a, R.id.push_msg_desc));
		a.findViewById(R.id.btn_goback).performClick();
		assertEquals(1, next(MainActivity.class).getLongExtra("mall_id", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void qrCardSavedToPicturesOrNoSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UIHelper.showCompanyQRCode(app);
		QRCodeActivity a = started(QRCodeActivity.class);
		assertEquals("示例咖啡", text(a, R.id.qr_code_title));
		assertNotNull(((ImageView) a.findViewById(R.id.qr_code_img)).getDrawable());
		a.findViewById(R.id.qr_code_save).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qrcode_1.png");
		waitFor(() -> ("二维码已保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.length() > 0);
		a.findViewById(R.id.btn_share).performClick();
		// onItemClick is called directly with position 3 instead of tapping the share list. The
		// started intent wraps an inner intent under EXTRA_INTENT, whose EXTRA_STREAM must point
		// at the saved file.
		a.onItemClick(null, null, 3, 3);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("qrcode_1.png", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		// With storage removed, the same save click only toasts a request to insert a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UIHelper.showCompanyQRCode(app);
		started(QRCodeActivity.class).findViewById(R.id.qr_code_save).performClick();
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
	}
}
