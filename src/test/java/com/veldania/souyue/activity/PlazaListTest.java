/*
 * Exercises the plaza's list screens against the stub server. The first test pages the
 * self-created list, opens a row and sees it turn the read colour, then pulls to reload the first
 * page with changed server data. The second only checks the order of two ranking lists. Row views
 * are read straight from the ListView, so the tests idle the main looper where layout must finish.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.*;

import com.veldania.souyue.R;
import com.veldania.souyue.module.*;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class PlazaListTest {
	/**
	 * Kept so a test can change the plaza list on the server between two loads.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
	}

	@Test
	public void firstPageLoadMoreOpenAndRefresh() {
		// Touch mode lets the later pull gesture be handled as a pull.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PlazaSelfCreateActivity a = Robolectric.buildActivity(PlazaSelfCreateActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.plaza_selfcreate_list)).getRefreshableView();
		// The first page holds 10 items.
		waitFor(() -> a.adapter.getCount() == 10);
		assertEquals("城市夜跑路线推荐", ((SearchResultItem) a.adapter.getItem(0)).title());
		lv.setSelection(10); // the last row asks for the next page; a short page is the last
		// A page of 2 follows, giving 12; a page shorter than 10 marks the end of the list.
		waitFor(() -> a.adapter.getCount() == 12);
		assertEquals("一个人的博物馆日", ((SearchResultItem) a.adapter.getItem(11)).title());

		lv.setSelection(0);
		// The looper is idled so the list lays out again from the top before its child views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 is the first item, because child 0 is the header; its article opens in the web
		// view activity.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("http://cms.example/article/101.html", url(started(WebSrcViewActivity.class), R.id.webView));
		// The clicked row's title is redrawn in the read colour.
		assertEquals(a.getResources().getColor(R.color.plaza_item_read),
				((TextView) lv.getChildAt(1).findViewById(R.id.plaza_item_title)).getCurrentTextColor());

		// a pull reloads the first page from the server, read mark kept
		server.array("plazaList").get(1).getAsJsonObject().addProperty("title", "新标题");
		// ACTION_DOWN is 0, so the touch starts at y 10 and the move and release at y 600, a long
		// downward pull.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == 0 ? 10 : 600, 0));
		// The reload gives back only the first page, so the count goes from 12 to 10.
		waitFor(() -> a.adapter.getCount() == 10);
		assertEquals("新标题", ((SearchResultItem) a.adapter.getItem(1)).title());
		// Item 0 keeps its read mark through the reload, and item 1, never opened, stays unread.
		assertTrue(((SearchResultItem) a.adapter.getItem(0)).hasRead());
		assertFalse(((SearchResultItem) a.adapter.getItem(1)).hasRead());
	}

	@Test
	public void rankingsByCount() {
		PlazaPraiseActivity a = Robolectric.buildActivity(PlazaPraiseActivity.class).setup().get();
		// Each ranking list holds three entries; for praise the first has the count 512.
		waitFor(() -> a.adapter.getCount() == 3);
		assertEquals(512, ((PlazaUpBean) a.adapter.getItem(0)).count());
		PlazaTucaoActivity t = Robolectric.buildActivity(PlazaTucaoActivity.class).setup().get();
		waitFor(() -> t.adapter.getCount() == 3);
		assertEquals("景区门票涨价", ((PlazaUpBean) t.adapter.getItem(0)).title());
	}
}
