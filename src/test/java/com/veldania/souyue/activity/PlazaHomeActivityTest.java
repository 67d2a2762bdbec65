/*
 * Checks the plaza home screen: its ad carousel, its list of category entries and its points
 * entry. The open helper sets the user type, comes in from the home screen and waits until the
 * list has an adapter. Each click is followed by next, which takes the started intent and checks
 * its target class.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldania.souyue.R;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlazaHomeActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
	}

	/**
	 * The user type is set before the screen opens, because the points entry acts on it.
	 */
	private static PlazaHomeActivity open(String userType) {
		user(userType);
		PlazaHomeActivity a = fromHome(R.id.home_plaza, PlazaHomeActivity.class);
		waitFor(() -> ((ListView) a.findViewById(R.id.plaza_home_list)).getAdapter() != null);
		return a;
	}

	@Test
	public void adsWithoutIosAndCategoriesOpenTheirLists() {
		PlazaHomeActivity a = open("0");
		ViewPager pager = (ViewPager) a.findViewById(R.id.plaza_home_header_pager);
		// Three ads reach the carousel, and one dot is shown for each.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.plaza_home_header_dots)).getChildCount());
		// Tapping the first ad opens its page in the web view activity.
		pager.getChildAt(0).performClick();
		assertEquals("http://cms.example/ad/1.html", next(WebSrcViewActivity.class).getStringExtra("source_url"));

		ListView list = (ListView) a.findViewById(R.id.plaza_home_list);
		Class<?>[] lists = { PlazaSelfCreateActivity.class, PlazaPraiseActivity.class, PlazaHotShareActivity.class,
				PlazaSubscribeRankActivity.class, PlazaTucaoActivity.class };
		// Row 0 is not a category, so the list has one row more than the five list screens and row
		// i + 1 opens lists[i].
		assertEquals(lists.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < lists.length; i++) {
			// A null view is passed, since only the position decides which screen opens.
			list.performItemClick(null, i + 1, i + 1);
			next(lists[i]);
		}
	}

	@Test
	public void pointsEntryLogsInGuestsOrOpensThePointsPage() {
		// A guest gets the login screen with Only_Login set, not the points page.
		open("0").findViewById(R.id.plaza_home_redeem_point).performClick();
		assertTrue(next(LoginActivity.class).getBooleanExtra("Only_Login", false));
		// A logged-in user gets the points page, with the user name in its query.
		open("1").findViewById(R.id.plaza_home_redeem_point).performClick();
		assertEquals("http://api.example/d3api2/plaza/score.groovy?userName=zhangsan",
				next(WebSrcViewActivity.class).getStringExtra("source_url"));
	}
}
