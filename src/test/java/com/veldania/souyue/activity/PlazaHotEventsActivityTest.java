package com.veldania.souyue.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the hot event, opened from the plaza home's ad carousel. */
@RunWith(RobolectricTestRunner.class)
public class PlazaHotEventsActivityTest {

	@Test
	public void headerFromTheFirstItemAndReadMarks() throws Exception {
		StubServer.start().reset();
		SYUserManager.getInstance().setUser(new Gson().fromJson(
				"{userId:1001,userName:'zhangsan',name:'张三',token:'tk-zhangsan',userType:'1'}", User.class));
		ReadHistoryHelper.getInstance().insert("http://news.example/c/3");
		PlazaHomeActivity home = Robolectric.buildActivity(PlazaHomeActivity.class).setup().get();
		ViewPager ads = (ViewPager) home.findViewById(R.id.plaza_home_header_pager);
		TestUtil.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
		ads.setCurrentItem(2, false);
		for (int i = 0; i < ads.getChildCount(); i++)
			if ("热点：春运".equals(((TextView) ads.getChildAt(i).findViewById(R.id.plaza_home_header_item_text)).getText().toString()))
				ads.getChildAt(i).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("春运", intent.getStringExtra("key"));
		assertEquals("2", intent.getStringExtra("id"));

		PlazaHotEventsActivity a = Robolectric.buildActivity(PlazaHotEventsActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.plaza_hot_event_list)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		TestUtil.waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
		SearchResultItem second = (SearchResultItem) rows.getWrappedAdapter().getItem(0);
		SearchResultItem third = (SearchResultItem) rows.getWrappedAdapter().getItem(1);
		assertEquals("火车票预售期延长", second.title());
		assertFalse(second.hasRead());
		assertTrue(third.hasRead());

		View header = rows.getView(1, null, list); // row 0 is the pull-to-refresh header
		assertEquals(View.VISIBLE, header.findViewById(R.id.plaza_home_header_item_img).getVisibility());
		header.performClick();
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadabilityActivity.class.getName(), reader.getComponent().getClassName());
		SearchResultItem first = (SearchResultItem) reader.getSerializableExtra("searchResultItem");
		assertEquals("春运今日开始", first.title());
		assertEquals("春运", first.keyword());

		a.findViewById(R.id.plaza_hot_event_share).performClick(); // the share menu opens over the overlay
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_translucent).getVisibility());
	}
}
