/*
 * Drives the keyword page end to end against a local stub server. The page is reached from the
 * home screen, and the test waits until its first list page arrives. Private helpers find the
 * page's fragment, its channel tabs, the loading view shown over the list, and the HTML last
 * loaded into the reader's WebView. Each test then switches channels or pages the list, clicks
 * rows and checks what the app started or showed. Most steps are asynchronous, so the tests poll
 * with waitFor rather than asserting straight after a click.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonArray;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.*;
import com.veldania.souyue.fragment.SubFolderKeywordFragment;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.List;

/** Job 9: the keyword page, started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class KeywordPageTest {
	/**
	 * Reset in setUp; the tests change its data and set its down flag to make requests fail.
	 */
	private StubServer server;
	private SRPActivity a;
	private SubFolderKeywordFragment f;

	/**
	 * Order matters here: the server is reset and the user set before the page is opened, so the
	 * first request already sees them.
	 */
	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		user("1");
		// Touch mode is switched on so the pull gesture in the first test is handled as it is on a
		// phone.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		a = fromHome(R.id.home_srp, SRPActivity.class);
		f = fragment(a);
		// The adapter is created only after the first response, so waiting here keeps every test
		// from seeing a null or empty adapter.
		waitFor(() -> f.adapter != null && f.adapter.dataSize() > 0);
	}

	/**
	 * The fragment is looked up by the srp_content container, which holds it once the activity is
	 * set up.
	 */
	private static SubFolderKeywordFragment fragment(SRPActivity a) {
		return (SubFolderKeywordFragment) a.getSupportFragmentManager().findFragmentById(R.id.srp_content);
	}

	/**
	 * The nav layout wraps a single group, and each child of that group is one channel tab.
	 */
	private ViewGroup tabs() {
		return (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.subscription_nav_layout)).getChildAt(0);
	}

	/**
	 * The tab list is read again on each pass and every tab whose text equals the title is
	 * clicked; an unknown title clicks nothing and fails only later, in a waitFor.
	 */
	private void tab(String title) {
		for (int i = 0; i < tabs().getChildCount(); i++)
			if (title.equals(((TextView) tabs().getChildAt(i)).getText().toString()))
				tabs().getChildAt(i).performClick();
	}

	/**
	 * Polls the last HTML loaded into the current reader fragment's WebView until it holds the
	 * given text, so the page has really loaded and not just been created.
	 */
	private static void waitForPage(ReadabilityActivity r, String text) {
		waitFor(() -> {
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) r.getCurrentFragment().getView()
					.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
			return page != null && page.data.contains(text);
		});
	}

	/**
	 * Building the view for the last position makes the loading row appear, which asks for the
	 * next page; 10 first-page rows plus 2 more give the 12 waited for.
	 */
	private void loadMore(ListView list) {
		f.adapter.getView(f.adapter.getCount() - 1, null, list); // the loading row shows
		waitFor(() -> f.adapter.dataSize() == 12);
	}

	@Test
	public void channelsListsLoadMoreAndReader() {
		// The page's channels appear as 17 tabs, the same count later passed to the reader as
		// navs.
		assertEquals(17, tabs().getChildCount());
		assertTrue(f.adapter instanceof NewsListAdapter);
		assertEquals(10, f.adapter.dataSize());
		// The ListView inside the pull-to-refresh wrapper is what receives the clicks and touch
		// events.
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.subscription_list)).getRefreshableView();
		loadMore(list);
		assertEquals(12, f.adapter.getCount());
		// a pull from the top (in touch mode, as on a phone) loads the first page again, paging from the start
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		// After the pull the list holds only the first page again (12 becomes 10), so the next
		// loadMore must fetch the second page a second time.
		waitFor(() -> f.adapter.dataSize() == 10);
		loadMore(list);
		// Position 3 is data row 2, because row 0 of the list is the pull-to-refresh header; the
		// reader must get position 2.
		list.performItemClick(f.adapter.getView(2, null, list), 3, 3);
		Intent reader = next(ReadabilityActivity.class);
		assertEquals(2, reader.getIntExtra("position", -1));
		List<?> items = (List<?>) reader.getSerializableExtra("list");
		assertEquals(12, items.size());
		assertEquals("搜悦推出企业频道", ((SearchResultItem) items.get(2)).title());
		assertEquals(17, ((List<?>) reader.getSerializableExtra("navs")).size());

		// the reader opens on that article, a swipe shows the next; back in the list both are read
		ReadabilityActivity r = Robolectric.buildActivity(ReadabilityActivity.class, reader).setup().get();
		waitForPage(r, "企业频道今日上线");
		// Moving the pager to item 3 shows the next article, which should mark it read once the
		// reader reports back.
		r.mViewPager.setCurrentItem(3);
		waitForPage(r, "调查显示手机阅读时长明显增加");
		assertFalse(f.adapter.getDatas().get(3).hasRead());
		// The list's items are marked read only when the reader's result is handed back, so item 3
		// is still unread just before this line.
		shadowOf(a).receiveResult(reader, 6, shadowOf(r).getResultIntent());
		assertTrue(f.adapter.getDatas().get(3).hasRead());
		// Item 1 was never shown in the reader, so it must stay unread.
		assertFalse(f.adapter.getDatas().get(1).hasRead());

		// A channel switch replaces the adapter, so the wait checks the adapter's type as well as
		// its size.
		tab("视频");
		waitFor(() -> f.adapter instanceof VideosAdapter && f.adapter.dataSize() == 2);
		assertEquals("搜悦发布会回放", ((SouyueAdapter.ViewHolder) f.adapter.getView(0, null, list).getTag()).title.getText());
	}

	/** The loading view, brought to the front over the list when it shows an error. */
	private static View loading(SubFolderKeywordFragment g) {
		// The loading view is brought to the front of the list's parent frame when it shows an
		// error, so it is that frame's last child.
		ViewGroup frame = (ViewGroup) g.getView().findViewById(R.id.subscription_list).getParent();
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/**
	 * isShown is true only when the error view and all its parents are visible, so a hidden
	 * loading view counts as no error.
	 */
	private static boolean netError(SubFolderKeywordFragment g) {
		View error = loading(g).findViewById(R.id.tv_net_error);
		return error != null && error.isShown();
	}

	@Test
	public void failedRequestsShowTheNetErrorThenRetry() throws Exception {
		server.down = true;
		// A second activity is built from the same intent while the server is down, so its first
		// request fails.
		SubFolderKeywordFragment g = fragment(Robolectric.buildActivity(SRPActivity.class, a.getIntent()).setup().get());
		waitFor(() -> netError(g));
		server.down = false;
		// A click on the loading view retries the request, which now succeeds and fills the first
		// page.
		loading(g).performClick();
		waitFor(() -> g.adapter != null && g.adapter.dataSize() == 10);
		// the companies channel's list fails, then loads on the retry
		server.down = true;
		tab("推荐企业");
		// The channel switch happens on the setUp fragment f, so the error is looked for there and
		// not on g.
		waitFor(() -> netError(f));
		server.down = false;
		loading(f).performClick();
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.subscription_list)).getRefreshableView();
		// The list's adapter is the wrapped adapter of a HeaderViewListAdapter, because the header
		// rows sit around it.
		waitFor(() -> list.isShown() && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof AdAdapter);
	}

	@Test
	public void currentTitleOpensThatChannel() {
		// The currentTitle extra makes the page open on that channel instead of the first one.
		SubFolderKeywordFragment g = fragment(Robolectric.buildActivity(SRPActivity.class,
				new Intent(a.getIntent()).putExtra("currentTitle", "问答")).setup().get());
		waitFor(() -> g.adapter instanceof QaAdapter && g.adapter.dataSize() == 1);
	}

	@Test
	public void aWikiFirstChannelAndTheMicroblogsOwnRows() {
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.subscription_list)).getRefreshableView();
		tab("微博");
		waitFor(() -> f.adapter instanceof WeiboAdapter && f.adapter.dataSize() == 5);
		// The blogger's row is data row 0 at position 1; clicking it must start no activity.
		list.performItemClick(f.adapter.getView(0, null, list), 1, 1); // the blogger's row opens nothing
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(f.adapter.getView(2, null, list), 3, 3);
		next(ReadabilityActivity.class);

		// Each remove-and-add moves the first channel to the end, so after two turns the third
		// channel comes first.
		JsonArray channels = server.array("srp_keywords").get(0).getAsJsonObject().getAsJsonArray("channels");
		channels.add(channels.remove(0));
		channels.add(channels.remove(0)); // 小档案 (百科) comes first
		SubFolderKeywordFragment g = fragment(Robolectric.buildActivity(SRPActivity.class, a.getIntent()).setup().get());
		View wiki = g.getView().findViewById(R.id.xiaodangan);
		waitFor(wiki::isShown);
		// With the wiki channel first, the wiki view is shown and no list adapter is made.
		assertNull(g.adapter);
	}

	@Test
	public void qaAskRefusesAnEmptyQuestion() {
		tab("问答");
		waitFor(() -> f.adapter instanceof QaAdapter && f.adapter.dataSize() == 1);
		// Sending with an empty field only shows a toast; the list keeps its single question.
		f.getView().findViewById(R.id.btn_send_ask).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) f.getView().findViewById(R.id.et_myask)).setText("怎么取消订阅？");
		f.getView().findViewById(R.id.btn_send_ask).performClick();
		// The new question goes to the top of the list, so the count rises from 1 to 2 and index 0
		// holds it.
		waitFor(() -> f.adapter.dataSize() == 2);
		assertEquals("怎么取消订阅？", f.adapter.getDatas().get(0).description());
	}

	@Test
	public void qaAndWebNavItemsOpenTheirPages() {
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.subscription_list)).getRefreshableView();
		tab("问答");
		waitFor(() -> f.adapter instanceof QaAdapter && f.adapter.dataSize() == 1);
		// The question's text and asker reach the details screen as intent extras.
		list.performItemClick(f.adapter.getView(0, null, list), 1, 1);
		Intent qa = next(QADetailsActivity.class);
		assertEquals("搜悦怎么订阅关键词？", qa.getStringExtra("description"));
		assertEquals("李四", qa.getStringExtra("name"));
		tab("网址");
		waitFor(() -> f.adapter instanceof WebNavAdapter && f.adapter.dataSize() == 1);
		list.performItemClick(f.adapter.getView(0, null, list), 1, 1);
		// A web-navigation row opens its address in the web view activity through the source_url
		// extra.
		assertEquals("http://news.example/", next(WebSrcViewActivity.class).getStringExtra("source_url"));
	}
}
