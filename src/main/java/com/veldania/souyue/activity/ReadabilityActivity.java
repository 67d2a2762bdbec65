/*
 * Shows a list of search-result articles as swipeable pages, one WebViewFragment per article in a
 * CustomViewPager, with a title bar and a bottom bar for up-vote, favourite, comments and share.
 * onCreate takes either a list or a single item from the intent, builds the pages and copies the
 * shown page's item into activity fields through initSearchResultItem. Clicks, sharing and network
 * calls all read these fields. Each page change refreshes the fields, bottom bar and subscribe
 * button, and marks the page in readPos, which goes back to the caller with result code 6.
 * Fragments report back through the IWebViewListener methods, and two broadcast receivers,
 * registered in onResume and unregistered in onDestroy, keep the subscribe state current.
 */
package com.veldania.souyue.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.tencent.mm.sdk.platformtools.Log;
import com.weibo.sdk.android.sso.SsoHandler;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.WebViewFragmentPagerAdapter;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.content.IShareContentProvider;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.dialog.ShareToSouyueFriendsDialog;
import com.veldania.souyue.dialog.SubscriptionDialog;
import com.veldania.souyue.fragment.WebViewFragment;
import com.veldania.souyue.module.NavigationBar;
import com.veldania.souyue.module.NewsCount;
import com.veldania.souyue.module.NewsDetail;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.share.ShareByEmailOrOther;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.share.ShareByTencentWeiboSSO;
import com.veldania.souyue.share.ShareByWeibo;
import com.veldania.souyue.share.ShareByWeixin;
import com.veldania.souyue.share.ShareMenu;
import com.veldania.souyue.ui.CustomViewPager;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.uikit.FavoriteAlert;
import com.veldania.souyue.uikit.LoginAlert;
import com.veldania.souyue.utils.FastDoubleCliceUtils;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the bars, share-content provider, HTTP error listener, fragment
 * callback target and item listener for the share menu, so one instance handles every event on
 * this screen.
 */
public class ReadabilityActivity extends BaseActivity implements
		View.OnClickListener, IShareContentProvider, IHttpListener,
		WebViewFragment.IWebViewListener, AdapterView.OnItemClickListener {

	/**
	 * Request code used to open CommentaryActivity; onActivityResult matches it to add the
	 * returned comment count to the number shown.
	 */
	public static final int START_FOR_RESULT = 1010;
	
	/** 收藏按钮 */
	private ImageButton ib_collect;
	/** 顶 按钮 */
	private ImageButton web_sre_up;
	/** 分享按钮 */
	private ImageButton ib_share;
	/** AQuery对象 */
	private AQuery query;
	/** 标题图片的bitmap */
	private Bitmap imageBitmap;
	/** 分享时用到的图片url */
	private String imageUrl;
	/** 文章跳转链接 */
	private String sourceUrl;
	/** 用户对象 */
	private User user;
	/**
	 * Fallback title from the "keywordTitle" extra, used when the article's own keyword is empty;
	 * it is saved and restored under the same key.
	 */
	private String keywordFromConfigFile;
	/** title标题 */
	private String title;
	/** 描述 */
	private String description;
	/** 发表时间 */
	private String date;
	/** 关键字 */
	private String keyword;
	/** keywordid */
	private String srpId;
	/**
	 * Copied from the current item by initSearchResultItem and sent with up, favourite and
	 * digest-share requests when there is no news id.
	 */
	private String source;
	/** 分享工具类 */
	private ShareMenu shareMenu;
	/** 底部工具条控件 */
	public LinearLayout bottom_bar;
	private ImageButton comment_icon;
	private TextView tv_read_commentcount; // 评论总数
	private ImageButton bar_goback;
	private TextView bar_sub;
	private TextView bar_title;
	/**
	 * Rebuilt around the current fragment before each click and share choice, so requests belong
	 * to the page shown at that moment.
	 */
	private Http http;
	/** viewpages 滑动Adapter */
	private WebViewFragmentPagerAdapter fragmentPageAdapter;
	/** 当前Activity的跳转类型 */
	public String from;
	public String form_weibo;
	public String currentWidget;
	/** 置灰的背景图 */
	private View view_translucent;
	/**
	 * Read from the "gotoSRP" extra only when a single item was passed; when true, going back also
	 * opens SRPActivity for this keyword.
	 */
	private boolean isGotoSRP;

	/**
	 * Taken from the "navs" extra; on save it is wrapped in a NewsDetail so the list is stored as
	 * one Serializable.
	 */
	public List<NavigationBar> navs;
	/** 搜索结果新闻List */
	private List<SearchResultItem> searchResultList;
	/** 自定义ViewPager */
	public CustomViewPager mViewPager;

	/** WebViewFragment集合 */
	private ArrayList<WebViewFragment> fragments;

	/** 默认WebViewFragment下标 */
	private int defaultPos;

	/**
	 * Stays -1 until restored from saved state or set by startActivityToSrp to the pager position
	 * at the time of leaving.
	 */
	private int currentPage = -1;

	/** 标题栏位置布局 */
	private RelativeLayout bar_layout;

	/**
	 * Set once in onCreate from StringUtils.isSuperSrp(keyword, srpId); when true the title bar
	 * uses the red style and the subscribe button stays hidden.
	 */
	private boolean replaceBg;

	private SearchResultItem searchResultItem;

	/**
	 * Image urls of the current article, each followed by a space; shareToDigest trims the
	 * trailing space before sending.
	 */
	private StringBuffer imageUrls;

	/** 评论布局 */
	private View comment_layout;

	/**
	 * disabled() posts an empty message here, so all bottom-bar controls are switched off on the
	 * main thread whatever the message code. Each view is null-checked because a message can
	 * arrive before initViews has bound them.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (web_sre_up != null) {
				web_sre_up.setEnabled(false);
			}
			if (ib_collect != null) {
				ib_collect.setEnabled(false);
			}
			if (ib_share != null) {
				ib_share.setEnabled(false);
			}
			if (comment_layout != null) {
				comment_layout.setEnabled(false);
			}
			if (comment_icon != null) {
				comment_icon.setEnabled(false);
			}
		}
	};

	/**
	 * One result intent shared by the whole activity: readPos and toPos pile up in it, and every
	 * setResult call sends it with code 6.
	 */
	Intent resultData = new Intent();

	/**
	 * One slot per article, set to 1 once the page has been shown; opening a list of three at page
	 * 0 and swiping to page 2 gives [1, 0, 1].
	 */
	private int readPos[];

	@Override
	protected void onResume() {
		// Both receivers are registered on every resume; onDestroy unregisters them.
		registerBoradcastReceiver();
		registerSubscribeStateBoradcastReceiver();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable("searchResultItem", searchResultItem);
			outState.putSerializable("user", user);
			outState.putParcelable("imageBitmap", imageBitmap);
			outState.putString("sourceUrl", sourceUrl);
			outState.putString("title", title);
			outState.putString("description", description);
			outState.putString("date", date);
			outState.putString("keyword", keyword);
			outState.putString("srpId", srpId);
			outState.putString("imageUrl", imageUrl);
			// The pager position is saved under "currentPage", so a restore returns the page that
			// was shown rather than the last value of the field.
			outState.putInt("currentPage", mViewPager.getCurrentItem());
			outState.putString("keywordTitle", keywordFromConfigFile);
			if (navs != null && navs.size() > 0) {
				// The nav list is set on an empty NewsDetail through its nav setter;
				// onRestoreInstanceState reads it back with nav().
				NewsDetail savNavs = new NewsDetail();
				savNavs.nav_$eq(navs);
				outState.putSerializable("navs", savNavs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			searchResultItem = (SearchResultItem) savedInstanceState
					.getSerializable("searchResultItem");
			user = (User) savedInstanceState.getSerializable("user");
			imageBitmap = savedInstanceState
					.getParcelable("imageBitmap");
			sourceUrl = savedInstanceState.getString("sourceUrl");
			title = savedInstanceState.getString("title");
			description = savedInstanceState.getString("description");
			date = savedInstanceState.getString("date");
			keyword = savedInstanceState.getString("keyword");
			srpId = savedInstanceState.getString("srpId");
			imageUrl = savedInstanceState.getString("imageUrl");
			// Only fields come back here; the pages themselves are rebuilt by onCreate from the
			// intent, which runs before this method.
			currentPage = savedInstanceState.getInt("currentPage");
			keywordFromConfigFile = savedInstanceState
					.getString("keywordTitle");
			NewsDetail savedNavs = (NewsDetail) savedInstanceState
					.getSerializable("navs");
			if (savedNavs != null)
				navs = savedNavs.nav();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public ShareContent getShareContent() {
		// The image comes from AQuery's cache only, with no download; with no url, or nothing
		// cached, the shared bitmap is null.
		if (!TextUtils.isEmpty(imageUrl)) {
			query = new AQuery(this);
			imageBitmap = query.getCachedImage(imageUrl);
		} else {
			imageBitmap = null;
		}
		// The short url is preferred; when it has not arrived or is empty, the long share url is
		// used instead.
		String url = getCurrentFragment().shortUrl;
		if (StringUtils.isEmpty(url)) { // 如果短链失效则直接传长连接
			url = getCurrentFragment().shareUrl;
		}

		// The same shareTitle text of title and description goes in as both the title and the body
		// of the share.
		return new ShareContent(StringUtils.shareTitle(title,
				description), url, imageBitmap, StringUtils.shareTitle(title,
				description), imageUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_view_container);
		super.onCreate(savedInstanceState);
		user = SYUserManager.getInstance().getUser();
		initViews();
		initTitleBar();

		keywordFromConfigFile = getIntent().getStringExtra("keywordTitle");
		defaultPos = getIntent().getIntExtra("position", 0);
		from = getIntent().getStringExtra("from");
		currentWidget = getIntent().getStringExtra("currentWidget");

		// A "list" extra takes priority; without it the single "searchResultItem" extra is wrapped
		// in a one-element list, and only then is "gotoSRP" read.
		searchResultList = (List<SearchResultItem>) getIntent()
				.getSerializableExtra("list");
		navs = (List<NavigationBar>) getIntent()
				.getSerializableExtra("navs");

		if (searchResultList == null) {
			SearchResultItem item = (SearchResultItem) getIntent()
					.getSerializableExtra("searchResultItem");
			isGotoSRP = getIntent().getBooleanExtra("gotoSRP", false);
			searchResultList = new ArrayList<SearchResultItem>();
			searchResultList.add(item);
		}

		// defaultPos has to be a valid index of this list, or the get below throws
		// IndexOutOfBoundsException.
		if (searchResultList.size() > 0) {
			readPos = new int[searchResultList.size()];
			fragments = new ArrayList<WebViewFragment>();
			initViewPager();
			searchResultItem = searchResultList.get(defaultPos);
			imageUrl = getShareImageUrl(searchResultItem.image());

			// Reads from getCurrentFragment, so it only works after initViewPager has created the
			// adapter and moved the pager to defaultPos.
			initSearchResultItem();
		}

		// ViewPager reports onPageSelected only when the item changes, so page 0 opened first gets
		// no callback and is marked read here (an empty list has no page); any other start page is
		// marked by MyPagerOnPageChangeListener.
		if (defaultPos == 0 && readPos != null) { // 默认只有第一页是阅读过的
			readPos[defaultPos] = 1;
			resultData.putExtra("readPos", readPos);
			setResult(6, resultData);
		}
		// Computed after initSearchResultItem has filled keyword and srpId, and before setBarData,
		// which depends on it.
		replaceBg = StringUtils.isSuperSrp(keyword, srpId);
		setBarData();
	}

	/**
	 * 初始化标题栏
	 * */
	private void initTitleBar() {

		bar_layout = (RelativeLayout) findView(R.id.read_title_bg);
		bar_goback = (ImageButton) findView(R.id.goBack);
		// The back arrow goes through onBackPressed, so the isGotoSRP jump to the SRP page also
		// applies to it.
		bar_goback.setOnClickListener(v -> onBackPressed());
		bar_title = (TextView) findView(R.id.activity_bar_title);
		bar_sub = (TextView) findView(R.id.text_btn);
		bar_sub.setOnClickListener(this);
		// Hidden until setSubScribeBtn receives a subscribe state whose check has succeeded.
		bar_sub.setVisibility(View.INVISIBLE);
	}

	private void setBarData() {

		// Super-SRP style shows a title image in place of text and removes the subscribe button
		// entirely; the normal style shows the keyword, or the configured title when the keyword
		// is empty.
		if (replaceBg) {
			bar_layout.setBackgroundResource(R.drawable.all_title_bg_red);
			bar_goback.setImageResource(R.drawable.btn_super_share_goback);
			bar_title.setBackgroundResource(R.drawable.title_super_image_detail);
			bar_title.setText("");
			bar_sub.setVisibility(View.GONE);
		} else {

			bar_layout.setBackgroundResource(R.drawable.all_title_bg);
			bar_goback.setImageResource(R.drawable.goback_button_selector);
			bar_title.setText(keyword);
			if (TextUtils.isEmpty(keyword)
					&& !TextUtils.isEmpty(keywordFromConfigFile)) {
				bar_title.setText(keywordFromConfigFile);
			}
			bar_title.setTextColor(getResources().getColor(
					R.color.title_text_color));
		}
	}

	/**
	 * Returns the first url, or "" for a null or empty list; for example ["a", "b"] gives "a".
	 */
	private String getShareImageUrl(List<String> imgs) {
		return imgs != null && imgs.size() > 0 ? imgs.get(0) : "";
	}

	private void initViewPager() {

		for (int i = 0; i < searchResultList.size(); i++) {
			SearchResultItem sri = searchResultList.get(i);
			WebViewFragment fragment = new WebViewFragment(sri, this);
			// Only when the reader opens at page 0 is the first page told to request its data
			// directly. Any other start page loads through onPageSelected, which calls
			// sendNewsDetailRequest.
			if (defaultPos == 0 && i == 0) {
				fragment.needRequest(true);
			}
			fragments.add(fragment);
		}
		mViewPager = (CustomViewPager) findViewById(R.id.viewpages);
		mViewPager.setTopEdge(150.0f);
		fragmentPageAdapter = new WebViewFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentPageAdapter);
		// The listener is attached before setCurrentItem, so a non-zero defaultPos fires
		// onPageSelected and that page is loaded and marked read.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		mViewPager.setCurrentItem(defaultPos);
	}

	@Override
	protected void onDestroy() {
		// Shared input text is cleared on leaving, as it is on each page change.
		MainApplication.inputContents = "";
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mSubscribeStateBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化searchResultItem
	 */
	private void initSearchResultItem() {
		// Copies the shown page's item into the activity fields, so that clicks, sharing and the
		// title always describe the visible article. It runs on every click, page change and
		// subscribe attempt.
		searchResultItem = getCurrentFragment().searchResultItem;
		title = searchResultItem.title();
		description = searchResultItem.description();
		date = searchResultItem.date();
		source = searchResultItem.source();
		sourceUrl = searchResultItem.url();
		keyword = searchResultItem.keyword();
		if (TextUtils.isEmpty(keyword)
				&& !TextUtils.isEmpty(keywordFromConfigFile)) {
			keyword = keywordFromConfigFile;
		}
		// In super-SRP style the title is an image, so the keyword text is left off.
		if (!replaceBg) {
			bar_title.setText(keyword);
		}
		srpId = searchResultItem.srpId();
		imageUrls = new StringBuffer();
		// image() must not be null here. ["a", "b"] becomes "a b " and is trimmed later to "a b";
		// an empty list leaves the buffer empty.
		if (searchResultItem.image().size() > 0) {
			for (String url : searchResultItem.image()) {
				imageUrls.append(url).append(" ");
			}
		} else {
			imageUrls.append("");
		}
	}

	@Override
	public void onBackPressed() {
		// The reader finishes first, then SRPActivity is started when isGotoSRP is set, so going
		// back lands on the keyword's SRP page.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		if (isGotoSRP) {

			Intent srpPageIntent = new Intent(this, SRPActivity.class);
			srpPageIntent.putExtra("keyword", keyword);
			srpPageIntent.putExtra("srpId", srpId);
			startActivity(srpPageIntent);
		}
	}

	/**
	 * Dims the content behind the share menu; bringToFront places the overlay above the pager
	 * before it becomes visible. showTitle does not change the result.
	 */
	public void showTranslucentView(boolean show, boolean showTitle) {
		if (show) {
			view_translucent.bringToFront();
			view_translucent.setVisibility(View.VISIBLE);
		} else {
			view_translucent.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		bar_layout = (RelativeLayout) findView(R.id.read_title_bg);
		view_translucent = findViewById(R.id.view_translucent);
		// Alpha is on the 0–255 scale, so 100 leaves the overlay background about 39% opaque.
		view_translucent.getBackground().setAlpha(100);
		bottom_bar = (LinearLayout) findViewById(R.id.ll_webview_bottom_bar);
		web_sre_up = (ImageButton) findViewById(R.id.web_sre_up);

		comment_icon = (ImageButton) findViewById(R.id.comment_icon);// 阅读页框评论
		ib_collect = (ImageButton) findViewById(R.id.ib_read_collect);
		tv_read_commentcount = (TextView) findViewById(R.id.tv_read_commentcount);
		ib_share = (ImageButton) findViewById(R.id.ib_read_share);
		comment_layout = findViewById(R.id.comment_layout);

		comment_layout.setOnClickListener(this);
		comment_icon.setOnClickListener(this);
		ib_collect.setOnClickListener(this);
		web_sre_up.setOnClickListener(this);
		ib_share.setOnClickListener(this);
	}

	/**
	 * 新闻官网页
	 */
	@Override
	public void toStartSrcPage(String url, NewsCount newsCount, boolean isClose) {
		// Changes the url of the current item object in place before sending it to
		// WebSrcViewActivity with request code 18; when isClose is true, this reader finishes
		// behind it.
		Intent intent = new Intent(ReadabilityActivity.this,
				WebSrcViewActivity.class);
		Bundle bundle = new Bundle();
		searchResultItem.url_$eq(url);
		bundle.putSerializable("searchResultItem", searchResultItem);
		intent.putExtra("newsCount", newsCount);
		intent.putExtras(bundle);
		startActivityForResult(intent, 18);
		if (isClose) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	public void startActivityToSrp(String url, String title) {
		// Opened from the SRP page: return there instead of starting a new one. The shared result
		// data is reused, so readPos goes back together with toPos.
		if ("srp".equals(from)) {
			resultData.putExtra("toPos", title);
			setResult(6, resultData);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		} else {
			Intent intent = new Intent(this, SRPActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("srpId", srpId);
			intent.putExtra("currentTitle", title);
			// Records the pager position before leaving; the reader stays in the back stack.
			currentPage = mViewPager.getCurrentItem();
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	/**
	 * Parses the date field as a number; a null or non-numeric date, or any other parse failure,
	 * yields 0.
	 */
	private long pubDate() {
		long pubDate = 0;
		try {
			pubDate = Long.parseLong(date);
		} catch (Exception e) {
		}

		return pubDate;
	}

	@Override
	public void onClick(View v) {

		// Fields, the Http object and the user are refreshed before the switch, so every branch
		// acts on the page shown right now.
		initSearchResultItem();

		http = new Http(getCurrentFragment());

		// Stays 0 when the page has no counts yet; the up and favourite branches then fall back to
		// sending the full article fields.
		long id = 0;
		if (getCurrentFragment().newsCount != null) {
			id = getCurrentFragment().newsCount.newsId();
		}
		user = SYUserManager.getInstance().getUser();
		switch (v.getId()) {

		case R.id.text_btn:
			// setSubScribeBtn sets the tag to the bid as a Long, or to 0L. A positive value means
			// already subscribed, so the click unsubscribes; otherwise it starts the subscribe
			// flow.
			if ((Long) v.getTag() > 0) {
				deleteSubscribe();
			} else {

				gotoSub();
			}

			break;
		case R.id.comment_layout:
			// Forwards to the comment_icon branch by calling onClick again, which also repeats the
			// refresh steps at the top.
			onClick(findViewById(R.id.comment_icon));
			break;
		case R.id.comment_icon:
			// A second tap in quick succession is ignored, so CommentaryActivity opens only once.
			if (FastDoubleCliceUtils.isFastDoubleClick()) {
				return;
			} else {
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchResultItem", searchResultItem);
				i.setClass(this, CommentaryActivity.class);
				i.putExtras(bundle);
				startActivityForResult(i, START_FOR_RESULT);
			}
			break;
		case R.id.web_sre_up:
			// Sends the up-vote by news id when known, otherwise by url and article data. The
			// button stays disabled until changeUpState or onHttpError("up") turns it back on.
			if (id > 0) {
				http.up(getToken(), Long.valueOf(id));
			} else {
				http.up(getToken(), sourceUrl, title, imageUrl, description,
						Long.valueOf(pubDate()), source, keyword, srpId);
			}
			web_sre_up.setEnabled(false);
			break;
		case R.id.ib_read_collect:
			// Expects newsCount to be set; changeBottomBarValues enables this button only when it
			// is. Already favourited removes the favourite at once; otherwise a confirmation
			// dialog comes first.
			if (getCurrentFragment().newsCount.hasFavorited()) {
				http.favoriteDelete(getToken(), sourceUrl);
				ib_collect.setEnabled(false);
			} else {
				// A copy of id, because the anonymous listener can only capture effectively final
				// locals.
				final long tempId = id;
				FavoriteAlert favoriteDialog = new FavoriteAlert(this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (tempId > 0) {
									http.favoriteAdd(getToken(),
											Long.valueOf(tempId));
								} else {
									http.favoriteAdd(getToken(), sourceUrl,
											title, imageUrl, description,
											Long.valueOf(pubDate()), source,
											keyword, srpId);
								}
								// Disabled until changeCollectState or onHttpError re-enables it.
								ib_collect.setEnabled(false);
							}
						});
				favoriteDialog.show();
			}
			break;
		case R.id.ib_read_share:
			// Asks for the short url if none has been received for this page yet; getShareContent
			// falls back to the long url meanwhile.
			if (getCurrentFragment().shortUrl == null
					&& !StringUtils.isEmpty(getCurrentFragment().shareUrl)) {
				http.shortURL(getCurrentFragment().shareUrl);
			}
			// shareMenu is created in changeBottomBarValues; its dismiss listener set there hides
			// the overlay shown here.
			shareMenu.popupWindow.isPullUp = true;
			showTranslucentView(true, false);
			shareMenu.showAsDropDown(bottom_bar, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前显示的WebViewFragment
	 */
	public WebViewFragment getCurrentFragment() {
		// Returns null before initViewPager has created the adapter; after that it returns the
		// page at the pager's current position.
		return fragmentPageAdapter == null ? null
				: (WebViewFragment) fragmentPageAdapter.getItem(mViewPager
						.getCurrentItem());
	}

	/**
	 * 改变按钮状态
	 */
	@Override
	public void changeCollectState() {
		// Called by the fragment after a favourite change; the icon shows the new state and the
		// button is enabled again.
		if (getCurrentFragment().newsCount.hasFavorited()) {
			ib_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.ib_read_collect_selected_red));
		} else {
			ib_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.ib_read_collect_normal));
		}
		ib_collect.setEnabled(true);
	}

	@Override
	public void changeUpState() {
		// An up-vote is one-way: once hasUp is true the button stays disabled with the selected
		// icon.
		if (getCurrentFragment().newsCount.hasUp()) {
			web_sre_up.setEnabled(false);
			web_sre_up.setImageDrawable(getResources().getDrawable(
					R.drawable.webiew_up_selected));
		} else {
			web_sre_up.setEnabled(true);
			web_sre_up.setImageDrawable(getResources().getDrawable(
					R.drawable.webview_up));
		}
	}

	@Override
	public void changeBottomBarValues() {
		// Builds the bottom bar for the shown page: requests the short url if needed, creates a
		// new share menu for the current keyword, and passes nav widgets to the page.
		WebViewFragment currentFragment = getCurrentFragment();
		Log.w("", "url : --->" + currentFragment.shareUrl);
		http = new Http(currentFragment);
		if (currentFragment.shortUrl == null
				&& !TextUtils.isEmpty(currentFragment.shareUrl)) {
			http.shortURL(currentFragment.shareUrl);
		}
		NewsDetail detail = currentFragment.detail;
		NewsCount newsCount = currentFragment.newsCount;
		shareMenu = new ShareMenu(this, true, false, keyword);
		shareMenu.setOnItemClickListener(this);
		shareMenu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showTranslucentView(false, false);
			}
		});
		if (detail != null && detail.nav().size() > 0) {
			currentFragment.setWidgets(detail.nav());
		}

		// Share needs a long url; up needs counts and no earlier up-vote; favourite needs counts;
		// comments are off when the article was deleted.
		ib_share.setEnabled(!TextUtils.isEmpty(currentFragment.shareUrl));

		web_sre_up.setEnabled(newsCount != null && !newsCount.hasUp());
		ib_collect.setEnabled((newsCount != null));
		comment_layout.setEnabled(!currentFragment.isDetailDel);
		comment_icon.setEnabled(!currentFragment.isDetailDel);

		if (newsCount != null && newsCount.hasUp()) {
			web_sre_up.setImageDrawable(getResources().getDrawable(
					R.drawable.webiew_up_selected));
		} else {
			web_sre_up.setImageDrawable(getResources().getDrawable(
					R.drawable.webview_up));
		}
		if (newsCount != null && newsCount.hasFavorited()) {
			ib_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.ib_read_collect_selected_red));
		} else {
			ib_collect.setImageDrawable(getResources().getDrawable(
					R.drawable.ib_read_collect_normal));
		}
		if (newsCount != null) {
			// The count shown here is parsed back as an int in onActivityResult; "0" is shown when
			// counts are missing.
			tv_read_commentcount.setText(newsCount.commentsCount() + "");
		} else {
			tv_read_commentcount.setText("0");
		}
		comment_icon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus as) {
		if ("favoriteDelete".equals(methodName)) {
			SouYueToast.makeText(this, R.string.favorite_del_fail,
					Toast.LENGTH_SHORT).show();
			ib_collect.setEnabled(true);
		} else if ("favoriteAdd".equals(methodName)) {
			ib_collect.setEnabled(true);
			SouYueToast.makeText(this, R.string.favorite_add_fail,
					Toast.LENGTH_SHORT).show();
		} else if ("share".equals(methodName)) {
			SouYueToast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT)
					.show();
		} else if ("up".equals(methodName)) {
			web_sre_up.setEnabled(true);
		}
	}

	/**
	 * 分享授权使用
	 */
	private SsoHandler mSsoHandler;

	/**
	 * 刷新按钮显示状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Weibo SSO gets the result first, since sharing to Weibo can start its own activity.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (data != null) {
			// 修改收藏和点顶的状态
			if (resultCode == 0) {
				boolean hasFavorited = data
						.getBooleanExtra("hasFavorited", false);
				boolean hasUp = data.getBooleanExtra("hasUp", false);
				NewsCount newsCount = getCurrentFragment().newsCount;
				if (newsCount != null) {
					newsCount.hasFavorited_$eq(hasFavorited);
					newsCount.hasUp_$eq(hasUp);
				}
				changeBottomBarValues();
			}
			if (requestCode == START_FOR_RESULT) {
				Bundle bundle = data.getExtras();
				// The returned count is added to the one shown: 5 shown and 2 returned gives 7.
				// With a count of 0 or less, the text stays as it was.
				int count = bundle.getInt("comment_count");
				int currentcount = Integer.parseInt(tv_read_commentcount
						.getText().toString());
				count = count + currentcount;
				if (bundle.getInt("comment_count") > 0) {
					if (tv_read_commentcount != null) {
						tv_read_commentcount.setText(count + "");
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sharing is refused without an SD card, before any network check.
		if (!Utils.isSDCardExist()) {
			Toast.makeText(MainApplication.getInstance(),
					getString(R.string.sdcard_exist), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (Http.isNetworkAvailable()) {
			// The adapter maps the tapped position to a fixed selection id, so the switch below
			// goes by id and not by position.
			Integer selectionId = shareMenu.getAdapter().getItem(position);
			final ShareContent content = getShareContent();
			http = new Http(getCurrentFragment());
			switch (selectionId) {
			case 0:
				// 精华区
				if (user.userType() != null && !user.userType().equals("1")) {
					LoginAlert loginDialog = new LoginAlert(
							ReadabilityActivity.this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									shareToDigest();
								}
							}, R.string.share_jhq_warning, 0);
					loginDialog.show();
				} else {
					shareToDigest();
				}
				break;
			case 1:
				// 新浪微博
				mSsoHandler = ShareByWeibo.getInstance().share(
						ReadabilityActivity.this, content);
				break;
			case 2:
				// 微信好友
				Log.i("", "url -->" + content.getUrl());
				ShareByWeixin.getInstance().share(content, false);
				break;
			case 3:
				// 微信朋友圈，链接中附带关键字和srpId
				String wxFriendUrl = content.getUrl();
				if (wxFriendUrl != null
						&& wxFriendUrl.contains("urlContent.groovy?")) {
					wxFriendUrl = wxFriendUrl.replace("urlContent.groovy?",
							"urlContent.groovy?keyword="
									+ StringUtils.enCodeRUL(keyword)
									+ "&srpId=" + srpId + "&");
				}
				content.setUrl(wxFriendUrl);
				ShareByWeixin.getInstance().share(content, true);
				break;
			case 4:
				// 通过邮件分享
				ShareByEmailOrOther
						.shareByEmail(ReadabilityActivity.this, content);
				break;
			case 5:
				// 通过短信分享
				ShareByEmailOrOther.shareBySMS(ReadabilityActivity.this,
						content);
				break;
			case 6:
				// 人人网
				ShareByRenren.getInstance().share(ReadabilityActivity.this,
						content);
				break;
			case 7:
				// 腾讯微博
				ShareByTencentWeiboSSO.getInstance().share(
						ReadabilityActivity.this, content);
				break;
			case 8:
				// 搜悦好友
				if (user.userType() != null && !user.userType().equals("1")) {
					LoginAlert loginDialog = new LoginAlert(
							ReadabilityActivity.this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									share2SYFriends(content);
								}
							}, R.string.share_jhq_warning, 1);
					loginDialog.show();
				} else {
					share2SYFriends(content);
				}
				break;
			default:
				break;
			}
			// The menu closes after any choice, and its dismiss listener removes the overlay.
			shareMenu.dismiss();
		} else {
			// With no network, only a toast is shown and the menu stays open.
			SouYueToast.makeText(ReadabilityActivity.this,
					getString(R.string.nonetworkerror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the friends dialog with the current item and the share text.
	 */
	private void share2SYFriends(ShareContent content) {
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putSerializable("searchResultItem", searchResultItem);
		i.setClass(ReadabilityActivity.this, ShareToSouyueFriendsDialog.class);
		i.putExtras(b);
		i.putExtra("content", content.getContent());
		startActivity(i);
	}

	/**
	 * 分享到精华区：有newsId时按id分享，否则按文章信息分享
	 */
	public void shareToDigest() {
		// Uses the http object built in onItemClick, so it must run after that method has set it.
		// The image list is trimmed, or empty when never built.
		long newsId = 0;
		if (getCurrentFragment().newsCount != null) {
			newsId = getCurrentFragment().newsCount.newsId();
		}
		if (newsId > 0) {
			http.share(getToken(), Long.valueOf(newsId));
		} else {
			http.share(getToken(), sourceUrl,
					StringUtils.shareTitle(title, description), imageUrls == null ? ""
							: imageUrls.toString().trim(), description, pubDate()
							+ "", source, keyword, srpId);
		}
	}

	@Override
	public void disabled() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Fields are refreshed before the bottom bar and subscribe button are rebuilt, because
			// both read keyword and srpId; the page's detail request is sent afterwards.
			imageUrl = getShareImageUrl(searchResultList.get(position)
					.image());
			MainApplication.inputContents = "";
			initSearchResultItem();
			changeBottomBarValues();
			bar_sub.setVisibility(View.INVISIBLE);
			setSubScribeBtn();
			getCurrentFragment().sendNewsDetailRequest();

			// Marks the page read and resends the whole array in the shared result.
			readPos[position] = 1;
			resultData.putExtra("readPos", readPos);
			setResult(6, resultData);

		}
	}

	/**
	 * Any "subscribeState" broadcast makes the shown page check its subscription again.
	 */
	public BroadcastReceiver mSubscribeStateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			getCurrentFragment().checkIsSubscribe();

		}
	};

	/**
	 * 接受订阅状态
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A positive "changeText" resets the page's bid to -1, so setSubScribeBtn asks the
			// page to check again. Pages are chosen by "fragmentPos", 0 by default; a page this
			// reader does not have (another reader's) is left alone.
			int subState = intent.getIntExtra("changeText", -1);
			int fragmentPos = intent.getIntExtra("fragmentPos", 0);
			if (fragments == null || fragmentPos >= fragments.size())
				return;
			WebViewFragment tmpFragment = fragments.get(fragmentPos);
			WebViewFragment.SubscribeState subScribeState = tmpFragment.getSubScribeState();

			if (subState > 0) {
				subScribeState.bid = -1;
				subScribeState.checkSucceed = true;

			}

			// Only the page shown updates the button directly; otherwise the shown page re-checks,
			// since its keyword may be the same.
			if (tmpFragment == getCurrentFragment()) {
				setSubScribeBtn();
			} else {
				getCurrentFragment().checkIsSubscribe();
			}

		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("changeText");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void registerSubscribeStateBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("subscribeState");
		// 注册广播
		registerReceiver(mSubscribeStateBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Reads the token of the user logged in at call time instead of the cached user field.
	 */
	private String getToken() {
		return SYUserManager.getInstance().getUser().token();
	}

	/**
	 * bid > 0 means subscribed (unsubscribe text, tag = bid), 0 means not subscribed (subscribe
	 * text, tag 0L), and -1 makes the page check again. Until a check succeeds, the button stays
	 * hidden.
	 */
	public void setSubScribeBtn() {

		WebViewFragment currentFragment = getCurrentFragment();

		WebViewFragment.SubscribeState subScribeState = currentFragment.getSubScribeState();

		if (!subScribeState.checkSucceed) {
			bar_sub.setVisibility(View.INVISIBLE);
			return;
		}
		bar_sub.setVisibility(replaceBg ? View.INVISIBLE : View.VISIBLE);
		if (subScribeState.bid > 0) {
			bar_sub.setText(getString(R.string.nonsubscibe_titlebar_string));
			bar_sub.setTag(subScribeState.bid);

		} else if (subScribeState.bid == 0) {
			bar_sub.setVisibility(replaceBg ? View.INVISIBLE : View.VISIBLE);
			bar_sub.setText(getString(R.string.subscibe_titlebar_string));
			bar_sub.setTag(0l);
		} else if (subScribeState.bid == -1) {
			currentFragment.checkIsSubscribe();
		}
	}

	public void deleteSubscribe() {

		getCurrentFragment().deleteSubscribe();

	}

	/**
	 * Refreshes fields first so the dialog gets the shown page's keyword and srpId. It passes the
	 * pager position as "fragmentPos", the same extra mBroadcastReceiver reads.
	 */
	private void gotoSub() {

		initSearchResultItem();

		LoginAlert loginDialog = new LoginAlert(ReadabilityActivity.this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(ReadabilityActivity.this,
								SubscriptionDialog.class);
						intent.putExtra("keyword", keyword);
						intent.putExtra("srpId", srpId);
						intent.putExtra("fragmentPos",
								mViewPager.getCurrentItem());
						intent.putExtra("from", "popmenu");
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.right_out);
					}
				});
		loginDialog.show();
	}
}
