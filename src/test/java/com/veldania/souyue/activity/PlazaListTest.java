package com.veldania.souyue.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.module.PlazaUpBean;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlazaListTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.reset();
	}

	private static void pull(ListView lv, float to) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void firstPageLoadMoreRefreshAndOpen() {
		PlazaSelfCreateActivity a = Robolectric.buildActivity(PlazaSelfCreateActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.plaza_selfcreate_list)).getRefreshableView();
		TestUtil.waitFor(() -> a.adapter.getCount() == 10);
		assertEquals("城市夜跑路线推荐", ((SearchResultItem) a.adapter.getItem(0)).title());

		// the last row asks for the page after it; the short page is the last
		lv.setSelection(10);
		TestUtil.waitFor(() -> a.adapter.getCount() == 12);
		assertEquals("一个人的博物馆日", ((SearchResultItem) a.adapter.getItem(11)).title());

		// an item opens its page and is marked read
		lv.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		android.content.Intent page = shadowOf(a).getNextStartedActivity();
		WebSrcViewActivity web = Robolectric.buildActivity(WebSrcViewActivity.class, page).setup().get();
		assertEquals("http://cms.example/article/101.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(a.getResources().getColor(R.color.plaza_item_read),
				((TextView) lv.getChildAt(1).findViewById(R.id.plaza_item_title)).getCurrentTextColor());

		// a short pull does nothing; a long pull reloads the first page from the server, read mark kept
		server.array("plazaList").get(1).getAsJsonObject().addProperty("title", "新标题");
		pull(lv, 30);
		pull(lv, 600);
		TestUtil.waitFor(() -> a.adapter.getCount() == 10);
		assertEquals("新标题", ((SearchResultItem) a.adapter.getItem(1)).title());
		assertTrue(((SearchResultItem) a.adapter.getItem(0)).hasRead());
		assertFalse(((SearchResultItem) a.adapter.getItem(1)).hasRead());
	}

	@Test
	public void rankingsByCount() {
		PlazaPraiseActivity a = Robolectric.buildActivity(PlazaPraiseActivity.class).setup().get();
		TestUtil.waitFor(() -> a.adapter.getCount() == 3);
		assertEquals(512, ((PlazaUpBean) a.adapter.getItem(0)).count());
		PlazaTucaoActivity t = Robolectric.buildActivity(PlazaTucaoActivity.class).setup().get();
		TestUtil.waitFor(() -> t.adapter.getCount() == 3);
		assertEquals("景区门票涨价", ((PlazaUpBean) t.adapter.getItem(0)).title());
	}
}
