package com.veldania.souyue.ent.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.model.LocationBean;
import com.veldania.souyue.ent.model.News;
import com.veldania.souyue.ent.model.PushMsg;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Jobs 15 to 23: the enterprise detail screens against the stand-in server (mall 1). */
@RunWith(RobolectricTestRunner.class)
public class EntDetailScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
		UIHelper.setKeyword("示例咖啡");
		UIHelper.setMall_id(1);
	}

	/** Builds the screen the last start asked for, checking its class. */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private <T extends Activity> T started(Class<T> c) {
		return open(c, shadowOf(app).getNextStartedActivity());
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/** The user scrolls the list's last row (the footer) into view and lets go. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		l.onScroll(list, 0, n, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void companyInfoLeadsToMapDiallerAndDescription() {
		UIHelper.goToEntInfo(app);
		EntInfoActivity a = started(EntInfoActivity.class);
		TestUtil.waitFor(() -> text(a, R.id.about_company_name).length() > 0);
		assertEquals("示例咖啡有限公司", text(a, R.id.about_company_name));
		assertEquals("北京市海淀区示例路1号", text(a, R.id.about_company_address));
		a.findViewById(R.id.about_company_address_layout).performClick();
		assertEquals(39.98, ((LocationBean) next(a).getSerializableExtra("location")).getLat(), 1e-9);
		a.findViewById(R.id.company_phone_layout).performClick();
		assertEquals("tel:010-12345678", next(a).getDataString());
		a.findViewById(R.id.company_desc_layout).performClick();
		EntDescActivity desc = open(EntDescActivity.class, next(a));
		assertEquals("http://ent.example/ent/desc/entinfo?id=1", url(desc, R.id.web_company_desc));
	}

	@Test
	public void mapRouteFromMyLocationStepsThroughTheRoute() {
		LocationManagerProxy.setFix(39.9, 116.4);
		UIHelper.goToMapLocation(app, 116.31, 39.98);
		EntMapLocationActivity a = started(EntMapLocationActivity.class);
		AMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		TestUtil.waitFor(() -> map.getMapScreenMarkers().size() == 1);
		Marker shop = map.getMapScreenMarkers().get(0);
		assertTrue(shop.isInfoWindowShown());
		map.clickInfoWindow(shop);
		TestUtil.waitFor(() -> a.findViewById(R.id.LinearLayoutLayout_index_bottom).getVisibility() == View.VISIBLE);
		List<Marker> m = map.getMapScreenMarkers();
		assertEquals(3, m.size());
		assertEquals(39.9, m.get(1).getPosition().latitude, 1e-9);
		assertTrue(m.get(1).isInfoWindowShown());
		a.findViewById(R.id.next_index).performClick();
		assertTrue(m.get(2).isInfoWindowShown());
		assertEquals(shop.getPosition(), map.getCameraPosition().target);
		a.findViewById(R.id.pre_index).performClick();
		assertTrue(m.get(1).isInfoWindowShown());
		LocationManagerProxy.setFix(0, 0);
	}

	@Test
	public void newsTabsGridAndNewsPage() {
		UIHelper.showEntNews(app);
		EntNewsActivity a = started(EntNewsActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TestUtil.waitFor(() -> pager.getAdapter().getCount() == 2 && a.findViewById(R.id.news_gv) != null);
		GridView grid = (GridView) a.findViewById(R.id.news_gv);
		TestUtil.waitFor(() -> grid.getAdapter().getCount() == 10);
		News first = (News) grid.getAdapter().getItem(0);
		grid.getAdapter().getView(0, null, grid).performClick();
		NewsActivity news = open(NewsActivity.class, next(a));
		TestUtil.waitFor(() -> text(news, R.id.news_detail_title).equals(first.getTitle()));
		assertEquals("http://ent.example/ent/desc/news?id=" + first.getNews_id(), url(news, R.id.news_detail_web));
	}

	@Test
	public void pastEventsShortPageEndsPagingAndOpensDetail() {
		UIHelper.showPastEvent(app);
		EntPastEventActivity a = started(EntPastEventActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_past_event);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(0, list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		EntPastEventDetailActivity d = open(EntPastEventDetailActivity.class, next(a));
		WebView web = (WebView) d.findViewById(R.id.web_event_content);
		assertEquals("http://ent.example/ent/desc/bulletin?id=703", url(d, R.id.web_event_content));
		shadowOf(web).getWebViewClient().onPageFinished(web, url(d, R.id.web_event_content));
		assertEquals("拉花比赛", text(d, R.id.tv_event_detail_title));
	}

	@Test
	public void emptyFirstPageShowsTheNoDataView() {
		UIHelper.showProductListRedirect(app, 999, "空");
		ProductListActivity p = started(ProductListActivity.class);
		TestUtil.waitFor(() -> p.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		UIHelper.setMall_id(3);
		UIHelper.showPastEvent(app);
		EntPastEventActivity e = started(EntPastEventActivity.class);
		TestUtil.waitFor(() -> e.findViewById(R.id.ll_no_news_date).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, e.findViewById(R.id.lv_past_event).getVisibility());
	}

	@Test
	public void squareRedirectsOnlyFromTheSquarePage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_ent_square).performClick();
		EntSquareActivity a = open(EntSquareActivity.class, next(home));
		WebView web = (WebView) a.findViewById(R.id.ent_square_web);
		assertEquals(AppRestClient.ENT_SQUARE_URL, url(a, R.id.ent_square_web));
		EntSquareActivity.JsInterface js = (EntSquareActivity.JsInterface) shadowOf(web).getJavascriptInterface("ent");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/square.html", null);
		js.redirectEnt(2, "示例书店");
		assertNull(next(a));
		shadowOf(web).getWebViewClient().onPageStarted(web, AppRestClient.ENT_SQUARE_URL, null);
		js.redirectEnt(2, "示例书店");
		Intent home2 = next(a);
		assertEquals(MainActivity.class.getName(), home2.getComponent().getClassName());
		assertEquals(2, home2.getLongExtra("mall_id", 0));
	}

	@Test
	public void storePage() {
		MenDianActivity a = open(MenDianActivity.class, new Intent(app, MenDianActivity.class).putExtra("mendian_id", 302L));
		TestUtil.waitFor(() -> text(a, R.id.mendian_name).length() > 0);
		assertEquals("示例咖啡2号店", text(a, R.id.mendian_name));
		assertEquals("http://ent.example/ent/desc/mendian?id=302", url(a, R.id.mendian_desc));
		a.findViewById(R.id.mendian_phone).performClick();
		assertEquals("tel:" + text(a, R.id.mendian_phone), next(a).getDataString());
		a.findViewById(R.id.mendian_location).performClick();
		assertEquals(EntMapLocationActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void productsPageByPageAndProductPage() {
		UIHelper.showProductListRedirect(app, 111, "咖啡");
		ProductListActivity a = started(ProductListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_product);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("咖啡", text(a, R.id.main_head_title));
		scrollToEnd(list);
		TestUtil.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		ProductActivity p = open(ProductActivity.class, next(a));
		TestUtil.waitFor(() -> text(p, R.id.product_detail_price).length() > 0);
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
		msg.setAudit_time(new java.util.Date(1370864000000L));
		PushMsgDescActivity a = open(PushMsgDescActivity.class, new Intent(app, PushMsgDescActivity.class).putExtra("msg", msg));
		assertEquals("咖啡品鉴会", text(a, R.id.push_msg_title));
		assertEquals("http://ent.example/ent/desc/bulletin?id=702", url(a, R.id.push_msg_desc));
		a.findViewById(R.id.btn_goback).performClick();
		Intent home = next(a);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getLongExtra("mall_id", 0));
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
		TestUtil.waitFor(() -> ("二维码已保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.length() > 0);
		a.findViewById(R.id.btn_share).performClick();
		a.onItemClick(null, null, 3, 3);
		Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("qrcode_1.png", ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UIHelper.showCompanyQRCode(app);
		started(QRCodeActivity.class).findViewById(R.id.qr_code_save).performClick();
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
	}
}
