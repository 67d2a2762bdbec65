/*
 * Follows one hot event from the plaza home's carousel into its own list. The test marks one
 * article read beforehand, finds the carousel page whose title holds the event and clicks it, then
 * builds the event screen from the intent that click started. The first article becomes a banner
 * header above the list, and the rest are list rows with their read marks.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.veldania.souyue.R;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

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
		user("1");
		// This URL goes into the read history before any screen opens, so the second list row must
		// show as read.
		ReadHistoryHelper.getInstance().insert("http://news.example/c/3");
		PlazaHomeActivity home = Robolectric.buildActivity(PlazaHomeActivity.class).setup().get();
		waitFor(() -> ((ListView) home.findViewById(R.id.plaza_home_list)).getAdapter() != null);
		ViewPager ads = (ViewPager) home.findViewById(R.id.plaza_home_header_pager);
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
		// The pager moves to page 2 without animation, so the pages the loop looks at are built
		// now.
		ads.setCurrentItem(2, false);
		// Only pages that exist as children are looked at; the one whose title is the event's is
		// clicked.
		for (int i = 0; i < ads.getChildCount(); i++)
			if ("热点：春运".equals(((TextView) ads.getChildAt(i).findViewById(R.id.plaza_home_header_item_text)).getText().toString()))
				ads.getChildAt(i).performClick();
		Intent intent = next(PlazaHotEventsActivity.class);
		// The event's key and id travel as intent extras.
		assertEquals("春运", intent.getStringExtra("key"));
		assertEquals("2", intent.getStringExtra("id"));

		PlazaHotEventsActivity a = Robolectric.buildActivity(PlazaHotEventsActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.plaza_hot_event_list)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Two rows are waited for, because the first item feeds the banner and not the list.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
		// The wrapped adapter's item 0 is the event's second article, hence its name.
		SearchResultItem second = (SearchResultItem) rows.getWrappedAdapter().getItem(0);
		assertEquals("火车票预售期延长", second.title());
		assertFalse(second.hasRead());
		assertTrue(((SearchResultItem) rows.getWrappedAdapter().getItem(1)).hasRead());

		// Position 1 is the banner, since position 0 is the pull-to-refresh header.
		View header = rows.getView(1, null, list); // row 0 is the pull-to-refresh header
		assertEquals(View.VISIBLE, header.findViewById(R.id.plaza_home_header_item_img).getVisibility());
		ViewGroup banner = (ViewGroup) header; // a picture covers the title an earlier colour banner set
		// The picture must come later than the title in the banner, so it is drawn over it.
		assertTrue(banner.indexOfChild(banner.findViewById(R.id.plaza_home_header_item_img))
				> banner.indexOfChild(banner.findViewById(R.id.plaza_home_header_item_text)));
		// A banner click opens the first article in the reader, with the event's key as keyword.
		header.performClick();
		SearchResultItem first = (SearchResultItem) next(ReadabilityActivity.class).getSerializableExtra("searchResultItem");
		assertEquals("春运今日开始", first.title());
		assertEquals("春运", first.keyword());
		// The share button shows the translucent cover over the screen.
		a.findViewById(R.id.plaza_hot_event_share).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_translucent).getVisibility());
	}
}
