/*
 * Shows one news article inside a ReadabilityActivity pager page: it turns the article's source
 * url into a reader url and a share url, fetches the details, counts and page HTML through Http,
 * and renders the HTML in a CustomWebView. The fragment is the IHttpListener, so Http calls back
 * into the *Success methods and onHttpError, which update fields and tell the host through
 * IWebViewListener to refresh its bottom bar, collect and up state. needRequest and hasLoaded make
 * the page load wait until the web view exists and run only while nothing is loaded, and
 * onDestroyView resets both. The page calls back through the JavascriptInterface bridge for
 * images, SRP navigation, ads and device info.
 */
package com.veldania.souyue.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.OuterTabPageIndicator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.mm.sdk.platformtools.Log;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.JavascriptInterface;
import com.veldania.souyue.activity.ReadabilityActivity;
import com.veldania.souyue.activity.SRPActivity;
import com.veldania.souyue.activity.TouchGalleryActivity;
import com.veldania.souyue.activity.WebSrcViewActivity;
import com.veldania.souyue.adapter.NavigationAdapter;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.ADInfo;
import com.veldania.souyue.module.NavigationBar;
import com.veldania.souyue.module.NewsCount;
import com.veldania.souyue.module.NewsDetail;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.TouchGallerySerializable;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.DeviceInfo;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.net.UrlConfig;
import com.veldania.souyue.service.download.DownloadAlert;
import com.veldania.souyue.service.download.DownloadService;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.ui.TabPageIndicator;
import com.veldania.souyue.ui.webview.CustomWebView;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.SettingsManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pager builds this fragment with the two-argument constructor, while system re-creation uses
 * the no-argument one and restores state from the saved Bundle in onActivityCreated.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends Fragment implements IHttpListener,
		JavascriptInterface {
	public SearchResultItem searchResultItem;
	public NewsDetail detail;
	public NewsCount newsCount;
    /**
     * Set by the page through setButtonDisable; once true, newsCountSuccess clears shareUrl
     * instead of storing counts.
     */
    public boolean isDetailDel = false;
	/**
	 * toBeReadUrl is the address that readNewsDetail fetches, and shareUrl is the one handed out
	 * for sharing, without the client pair.
	 */
	public String toBeReadUrl, shareUrl;
	private String keyword, srpId, sourceUrl;
	public String shortUrl;
	private SubscribeState subscribeState;
	/**
	 * bid above zero means subscribed, and deleteSubscribe requires it; checkSucceed is false
	 * while a check or delete is in flight; generation is 2 when init sees no srpId and 3
	 * otherwise, and newsDetailSuccess also sets it to 3.
	 */
	public class SubscribeState implements Serializable {
		public int generation;
		public boolean checkSucceed;
		public long bid;
		
		private static final long serialVersionUID = -674312055195638122L;
	}

	private IWebViewListener listener;
	private Http http;
	private View webViewItem;
	private CustomWebView webView;
	/**
	 * hasLoaded becomes true once progress passes 70 and goes false on a load error or view
	 * destruction; needRequest records a page load still owed; startedSrc lets the extracted
	 * source-page jump fire at most once.
	 */
	private boolean hasLoaded, needRequest, startedSrc;
	public ProgressBarHelper pbHelp;
	private long pushId = 0;
	private boolean isSuperShare;
	private ReadabilityActivity activity;
	/**
	 * Pager index stored at save time and compared with the current page in onAttach.
	 */
	private int pos;
	private User user;
	private SYSharedPreferences sysp = SYSharedPreferences.getInstance();

	private OuterTabPageIndicator hsv_widgets;
	public NavigationAdapter navigationAdapter;
	private List<NavigationBar> detailNav;
	/**
	 * Filled by the page through setImages; showimage links index into it.
	 */
	public List<String> imageUrls;

	/**
	 * listener and activity stay null until onAttach, and the article fields until
	 * onActivityCreated restores them; needRequest is set so the load is sent then.
	 */
	public WebViewFragment() {
		super();
		needRequest = true;
	}

	/**
	 * activity must be a ReadabilityActivity that implements IWebViewListener, or a cast throws;
	 * init runs at once because the item is already known.
	 */
	public WebViewFragment(SearchResultItem searchResultItem, Activity activity) {
		super();
		this.searchResultItem = searchResultItem;
		this.listener = (IWebViewListener) activity;
		this.activity = (ReadabilityActivity) activity;
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != outState) {
			outState.putSerializable("searchResultItem", searchResultItem);
			outState.putSerializable("detail", detail);
			outState.putSerializable("newsCount", newsCount);
			outState.putString("toBeReadUrl", toBeReadUrl);
			outState.putString("shareUrl", shareUrl);
			outState.putString("keyword", keyword);
			outState.putString("srpId", srpId);
			outState.putLong("pushId", pushId);
			outState.putSerializable("user", user);
			// Stores the pager's current item, which is not necessarily this fragment's own page.
			outState.putInt("pos", activity.mViewPager.getCurrentItem());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init then rebuilds Http, SubscribeState and the urls from the restored item, and
		// replaces the restored keyword, srpId, pushId and user with the item's and the user
		// manager's values.
		if (savedInstanceState != null) {
			searchResultItem = (SearchResultItem) savedInstanceState
					.getSerializable("searchResultItem");
			detail = (NewsDetail) savedInstanceState
					.getSerializable("detail");
			newsCount = (NewsCount) savedInstanceState
					.getSerializable("newsCount");
			toBeReadUrl = savedInstanceState.getString("toBeReadUrl");
			shareUrl = savedInstanceState.getString("shareUrl");
			keyword = savedInstanceState.getString("keyword");
			srpId = savedInstanceState.getString("srpId");
			pushId = savedInstanceState.getLong("pushId");
			user = (User) savedInstanceState.getSerializable("user");
			pos = savedInstanceState.getInt("pos");
			init();
		}
		// sendNewsDetailRequest defers again by setting needRequest if the web view does not exist
		// yet.
		if (needRequest)
			sendNewsDetailRequest();
	}

	/**
	 * searchResultItem must be non-null. A UGC url such as "h/ugc.groovy?id=5" is read as
	 * "h/ugc.groovy?client=souyue&id=5" and shared unchanged; any other url is wrapped into
	 * UrlConfig.urlContent. An empty source url leaves both urls null until newsDetailSuccess
	 * fills them.
	 */
	private void init() {
		http = new Http(this);
		subscribeState = new SubscribeState();
		sourceUrl = searchResultItem.url();
		keyword = searchResultItem.keyword();
		srpId = searchResultItem.srpId();
		subscribeState.generation = TextUtils.isEmpty(srpId) ? 2 : 3;
		pushId = searchResultItem.pushId();
		user = SYUserManager.getInstance().getUser();
		if (!TextUtils.isEmpty(sourceUrl)) {
		    if (containsUGC(sourceUrl)) {
		        toBeReadUrl = insertClient(sourceUrl);
		        shareUrl = sourceUrl;
		    } else {
		        toBeReadUrl = insertClientParams(sourceUrl);
		        shareUrl = appShareParams(sourceUrl);
		    }
		}
		// When true, checkIsSubscribe marks the item subscribed locally without a request.
		isSuperShare = StringUtils.isSuperSrp(keyword, srpId);
	}
	
	/**
	 * Reads the current user on every call, not the stored user field.
	 */
	public String getToken(){
        return SYUserManager.getInstance().getUser().token();
	}

	private String insertClientParams(String url) {
		try {
			if (!StringUtils.isEmpty(url))
				url = UrlConfig.urlContent + "&keyword="
						+ StringUtils.enCodeRUL(keyword) + "&srpId=" + srpId + "&url="
						+ URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}

	/**
	 * Removes "client=souyue" from urlContent and puts "keyword=" straight after the remainder
	 * with no "&" in front, then adds srpId and the encoded url as above.
	 */
	private String appShareParams(String url) {
		try {
			if (!StringUtils.isEmpty(url))
				url = UrlConfig.urlContent.replace("client=souyue", "")
						+ "keyword=" + StringUtils.enCodeRUL(keyword) + "&srpId=" + srpId
						+ "&url=" + URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}

	/**
	 * Adds client=souyue as the first query pair after each "ugc.groovy?"; a url without that text
	 * comes back unchanged.
	 */
	private String insertClient(String url) {
		if (url != null && url.length() > 0)
			url = url.replace("ugc.groovy?", "ugc.groovy?client=souyue&");
		return url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public SubscribeState getSubScribeState() {
		return subscribeState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity and no parent. initWebView must run first so that initViews
		// and later callbacks find webView and pbHelp set.
		webViewItem = View.inflate(activity, R.layout.web_view, null);
		initWebView(webViewItem);
		initProgressBar(webViewItem);
		initViews();
		return webViewItem;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reselecting a tab opens the SRP for that nav entry, using the activity's navs if present and
	 * otherwise the navs that newsDetailSuccess kept.
	 */
	private void initViews() {
		hsv_widgets = (OuterTabPageIndicator) webViewItem
				.findViewById(R.id.hsv_widgets);
		navigationAdapter = new NavigationAdapter(activity);
		hsv_widgets.setViewAdapter(navigationAdapter);
		hsv_widgets
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					@Override
					public void onTabReselected(int position) {
						if (activity.navs != null) {
							detailNav = activity.navs;
						}
						if (detailNav != null) {
							NavigationBar navigationBar = detailNav
									.get(position);
							activity.startActivityToSrp(
									navigationBar.url(),
									navigationBar.title());
						}
					}
				});
		if (activity.navs != null) {
			setWidgets(activity.navs);
		}
	}

	/**
	 * Selects the tab whose title equals activity.currentWidget, or 0. Entries from favorite,
	 * mycomments or push select -1, so no tab is highlighted. The strip is only ever made visible
	 * here, never hidden.
	 */
	public void setWidgets(List<NavigationBar> navs) {
		int curWidget = getCurrentItemByTitle(navs, activity.currentWidget);
		navigationAdapter.clearNavs();
		navigationAdapter.addNavs(navs);
		hsv_widgets.setCurrentItem(curWidget);
		if ("favorite".equals(activity.from)
				|| "mycomments".equals(activity.from)
				|| "push".equals(activity.from)) {
			hsv_widgets.setCurrentItem(-1);
		}
		hsv_widgets.notifyDataSetChanged();
		if (navs.size() > 0) {
			hsv_widgets.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first index whose title matches; an empty title or no match gives 0.
	 */
	private int getCurrentItemByTitle(List<NavigationBar> navs, String title) {
		if (!TextUtils.isEmpty(title)) {
			for (int i = 0; i < navs.size(); i++) {
				if (title.equals(navs.get(i).title())) {
					return i;
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * When no reader url exists yet, as when the item came without a url, it builds one from
	 * detail.urlOrig() and writes that original url back into the item. The page is fetched only
	 * if this fragment is the pager's current page, still owes a request and has not loaded, so
	 * neighbouring pages download nothing. Counts are always requested afterwards.
	 */
	public void newsDetailSuccess(NewsDetail detail) {
		this.detail = detail;
		if (activity.navs == null) {
			detailNav = detail.nav();
		}
		if (TextUtils.isEmpty(toBeReadUrl)) {
			srpId = detail.srpId();
			if (containsUGC(detail.urlOrig())) {
	            toBeReadUrl = insertClient(detail.urlOrig());
	            searchResultItem.url_$eq(shareUrl = detail.urlOrig());
	        } else {
	            toBeReadUrl = insertClientParams(detail.urlOrig());
	            searchResultItem.url_$eq(shareUrl = detail.urlOrig());
	        }
			subscribeState.generation = 3;
            if (!TextUtils.isEmpty(sourceUrl)) {
                shareUrl = appShareParams(sourceUrl);
            } else {
                // Removes the pair that insertClient adds, so a UGC reader url shares as its
                // original.
                shareUrl = toBeReadUrl.replace("client=souyue&", "");
            }
			if (activity.getCurrentFragment() == this && needRequest
					&& !TextUtils.isEmpty(toBeReadUrl) && !hasLoaded) {
				needRequest = false;
				http.readNewsDetail(toBeReadUrl
						+ "&fontSize="
						+ SettingsManager.getInstance().getFontSize()
						+ "&hasPic="
						+ (SettingsManager.getInstance().isLoadImage() ? "1"
								: "0"), containsUGC(toBeReadUrl));
			}
		}
		// searchResultItem.url was updated above when the reader url had to be built.
		http.newsCount(getToken(), searchResultItem.url());
		searchResultItem.srpId_$eq(detail.srpId());
		if (!StringUtils.isEmpty(detail.title())) {
		    searchResultItem.title_$eq(detail.title());
		}
		listener.changeBottomBarValues();
	}

	/**
	 * Once the page has flagged the article as deleted, counts are not kept and sharing is turned
	 * off by clearing shareUrl.
	 */
	public void newsCountSuccess(NewsCount nc) {
	    if (isDetailDel) {
	        shareUrl = null;
	    }else {
	        this.newsCount = nc;
	    }
		listener.changeBottomBarValues();

	}

	/**
	 * The title comes from the first "<title>…</title>" match; the greedy group runs to the last
	 * "</title>" on the same line. HTML loads against UrlConfig.HOST so relative links resolve
	 * there, and a subscription check follows.
	 */
	public void readNewsDetailSuccess(String str) {
	    if (searchResultItem != null && StringUtils.isEmpty(searchResultItem.title())) {
    		Pattern pm = Pattern.compile("<title>(.+)</title>");
    		Matcher m = pm.matcher(str);
    		if (m.find() && !StringUtils.isEmpty(m.group(1))) {
    			searchResultItem.title_$eq(m.group(1));
    		}
	    }
		if (webView != null) {
			webView.loadDataWithBaseURL(UrlConfig.HOST, str, "text/html",
					"utf-8",null);
			if (pbHelp != null) 
				pbHelp.goneLoading();
		}
		checkIsSubscribe();
	}

	public void shortURLSuccess(String url) {
		this.shortUrl = url;
	}

	/**
	 * For super SRPs, bid is set to 1 with no request and checkSucceed is left as it is; otherwise
	 * checkSucceed stays false until subscribeCheckSuccess.
	 */
	public void checkIsSubscribe() {
		if (isSuperShare) {
			subscribeState.bid = 1;
		} else {
			subscribeState.checkSucceed = false;
			http.subscribeCheck(getToken(), keyword, srpId);
		}
	}

	/**
	 * Deletes only when the item is known to be subscribed and no check is pending; otherwise it
	 * starts a check so that a later tap can delete.
	 */
	public void deleteSubscribe() {
		Log.e("", "subscribeState : " + subscribeState);
		if (subscribeState != null && subscribeState.bid > 0
				&& subscribeState.checkSucceed) {
			subscribeState.checkSucceed = false;
			http.subscribeDelete(getToken(), subscribeState.bid);
		} else {
			checkIsSubscribe();
		}
	}

	/**
	 * bid 0 marks the item unsubscribed; the "changeText" broadcast with 0 and the "update"
	 * preference tell other screens.
	 */
	public void subscribeDeleteSuccess(Long bid) {
		subscribeState.checkSucceed = true;
		subscribeState.bid = 0;
		activity.setSubScribeBtn();
		Intent mIntent = new Intent("changeText");
		mIntent.putExtra("changeText", 0);
		activity.sendBroadcast(mIntent);
		SouYueToast.makeText(activity, R.string.subscibe_cancel_success,
				Toast.LENGTH_SHORT).show();
		sysp.putBoolean("update", true);
	}

	public void subscribeCheckSuccess(Long bid) {
		subscribeState.checkSucceed = true;
		subscribeState.bid = bid;
		activity.setSubScribeBtn();
	}

	/**
	 * If the web view is missing, it only records the request. Otherwise it fetches the page if
	 * not loaded, then, when counts are still unknown, asks for details by keyword, srpId and
	 * pushId when there is no source url, asks for details by url when the activity has no navs,
	 * and otherwise asks only for counts and writes read history.
	 */
	public void sendNewsDetailRequest() {
		if (null == webView) {
			needRequest = true;
		} else {
			if (!TextUtils.isEmpty(toBeReadUrl) && !hasLoaded) {
				needRequest = false;
				// For example, font size 2 with images on appends "&fontSize=2&hasPic=1"; the flag
				// tells Http whether the url is UGC.
				http.readNewsDetail(toBeReadUrl
						+ "&fontSize="
						+ SettingsManager.getInstance().getFontSize()
						+ "&hasPic="
						+ (SettingsManager.getInstance().isLoadImage() ? "1"
								: "0"), containsUGC(toBeReadUrl));
			}
			listener.changeBottomBarValues();
			if (newsCount == null) {
				if (TextUtils.isEmpty(sourceUrl)) {
					http.newsDetail(keyword, srpId, pushId);
				} else {
					if (activity.navs == null) {
						http.newsDetail(sourceUrl, keyword, srpId);
					} else {
						needRequest = false;
						http.newsCount(getToken(), sourceUrl);
						ReadHistoryHelper.getInstance().insert(sourceUrl);
					}
				}
			}
		}
	}

	/**
	 * Resetting the flags makes a re-created view load the page again.
	 */
	@Override
	public void onDestroyView() {
		if (null != webView){
			webView.stopLoading();
			hasLoaded = false;
		}
		needRequest = true;
		super.onDestroyView();
	}

	/**
	 * Only a fragment built with the no-argument constructor arrives here without a listener; it
	 * takes the host and asks for a load if its stored pos is the current page.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (listener == null) {
			listener = (IWebViewListener) activity;
			this.activity = (ReadabilityActivity) activity;
	        if (this.activity.getCurrentPage() == pos) {
		        needRequest = true;
	        }
		}
		super.onAttach(activity);
	}

	/**
	 * The second setLayoutAlgorithm call replaces the first, so SINGLE_COLUMN is the one applied.
	 * The cache mode is chosen once, from connectivity at creation time.
	 */
	protected void initWebView(View view) {

		webView = (CustomWebView) view.findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		if (Http.isNetworkAvailable()) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setPluginsEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Utils.hideBuiltInZoomControls(webView);

		// Only the annotated bridge methods reach the page; before 4.2 every public method would, so no bridge there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this, "JavascriptInterface");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Catches page starts ending in "#extractnone", stops them and passes the url to
				// the listener with the marker removed.
				toSourcePage(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
				    if (url.endsWith("#extractnone")) {
				        if (!startedSrc) {
				            startedSrc = true;
				            listener.toStartSrcPage(
				                    url, newsCount, true);
				        }
				    } else if (url.toLowerCase().startsWith("showimage")) {
						try {
							// image index follows the last "//" in the url
							int imagepos = Integer.parseInt(url.substring(url.lastIndexOf("//") + 2, url.length()));
							if (imageUrls != null && imageUrls.size() > 0) {
								if (imagepos < imageUrls.size()) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											TouchGalleryActivity.class);
									TouchGallerySerializable tg = new TouchGallerySerializable();
									tg.setItems(imageUrls);
									tg.setClickIndex(imagepos);
									Bundle extras = new Bundle();
									extras.putSerializable("touchGalleryItems",
											tg);
									intent.putExtras(extras);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
						}
					} else if (containsUGC(toBeReadUrl)) {
						Intent webViewIntent = new Intent();
						webViewIntent.setClass(getActivity(),
								WebSrcViewActivity.class);
						webViewIntent.putExtra("source_url", url);
						startActivity(webViewIntent);
					} else {
						listener.toStartSrcPage(url, newsCount, false); 
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// pbHelp is set in onCreateView before any page can load.
				pbHelp.showNetError();
				hasLoaded = false;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			private void toSourcePage(WebView view, String url) {
				if (url != null && url.endsWith("#extractnone")) {
					view.stopLoading();
					if (listener != null && !startedSrc) {
                        startedSrc = true;
						listener.toStartSrcPage(
								url.replaceAll("#extractnone", ""), newsCount, true);
					}
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress above 70 counts as loaded; the loading view is hidden only while a
				// network is available.
				if (newProgress > 70) {
					hasLoaded = true;
					webView.scrollTo(0, 1);
					if (Http.isNetworkAvailable()) {
						pbHelp.goneLoading();
					}
				}
			}
		});
	}

	/**
	 * Expects newsCount to have arrived through newsCountSuccess; with it null, these success
	 * handlers throw.
	 */
	public void favoriteAddSuccess(Long id) {
		SouYueToast.makeText(activity, R.string.favorite_add,
				Toast.LENGTH_SHORT).show();
		newsCount.hasFavorited_$eq(true);
		newsCount.newsId_$eq(id);
		listener.changeCollectState();
	}

	public void favoriteDeleteSuccess(AjaxStatus as) {
		SouYueToast.makeText(activity, R.string.favorite_del,
				Toast.LENGTH_SHORT).show();
		newsCount.hasFavorited_$eq(false);
		listener.changeCollectState();
	}

	public void upSuccess(Long id) {
		newsCount.hasUp_$eq(true);
		newsCount.newsId_$eq(id);
		listener.changeUpState();
	}

	public void shareSuccess(Long id) {
		SouYueToast.makeText(activity, R.string.share_success,
				Toast.LENGTH_SHORT).show();
		newsCount.newsId_$eq(id);
	}

	/**
	 * Refresh repeats the step that is missing: details when there is no reader url, otherwise the
	 * page, which is fetched only while online.
	 */
	private void initProgressBar(View view) {
		pbHelp = new ProgressBarHelper(activity,
				view.findViewById(R.id.ll_data_loading));
		pbHelp.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
			@Override
			public void clickRefresh() {
				if (TextUtils.isEmpty(toBeReadUrl)) {
					if (TextUtils.isEmpty(sourceUrl)) {
						http.newsDetail(keyword, srpId, pushId);
					} else {
						http.newsDetail(sourceUrl, keyword, srpId);
					}
				} else {
					if (Http.isNetworkAvailable()) {
						http.readNewsDetail(toBeReadUrl
								+ "&fontSize="
								+ SettingsManager.getInstance().getFontSize()
								+ "&hasPic="
								+ (SettingsManager.getInstance().isLoadImage() ? "1"
										: "0"), containsUGC(toBeReadUrl));
					}
				}
			}
		});
	}

	/**
	 * Implemented by the host activity, which onAttach and the constructor cast to this type.
	 */
	public interface IWebViewListener {
		public void changeCollectState();

		public void changeUpState();

		public void changeBottomBarValues();

		public void toStartSrcPage(String url, NewsCount nc, boolean extracted);

		public void disabled();
	}

	/**
	 * A net error is shown only for the details or page call and only before loading finished;
	 * every error is also passed to the activity.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus as) {
		if ("newsDetail".equals(methodName)) {
			if (pbHelp != null && !hasLoaded) {
				pbHelp.showNetError();
			}
		} else if ("readNewsDetail".equals(methodName)) {
			if (pbHelp != null && !hasLoaded)
				pbHelp.showNetError();
		}
		// The reader's own requests (up, favourite, share) run on this fragment; their failures are its to handle.
		activity.onHttpError(methodName, as);
	}

	/**
	 * Lets the host set or clear the deferred-load flag from outside.
	 */
	public void needRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}

	@Override
	@android.webkit.JavascriptInterface
	public void setButtonDisable() {
		// Called by the page for a deleted article: it marks the state and lets the host disable
		// its buttons.
		isDetailDel = true;
		if (null != listener) {
			listener.disabled();
		}
	}

	/**
	 * Expects space-separated urls; "a.jpg b.jpg" gives two entries, matching showimage indices 0
	 * and 1. Repeated spaces produce empty entries, and the list is fixed-size.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void setImages(String images) {
		if (images != null) {
			imageUrls = Arrays.asList(images.trim().split(" "));
			Log.i("", "imageUrls size: " + imageUrls.size());
		}
	}

	/**
	 * Both values must be non-empty; otherwise nothing opens.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void gotoSRP(String keyword, String srpId) {
		Log.i("javascript", "keyword = " + keyword + "srpId = " + srpId);
		if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(srpId)) {
			Intent intent = new Intent();
			intent.setClass(activity, SRPActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("srpId", srpId);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	/**
	 * JSON that fails to parse, or an ad with no url, is ignored.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openAd2(String json) {
		try {
			ADInfo adinfo = new Gson().fromJson(json,ADInfo.class);
			if (null != adinfo && !StringUtils.isEmpty(adinfo.url())) {
				doDownload(adinfo);
			}
		} catch (JsonParseException e) {
		}
	}

	@Override
	@android.webkit.JavascriptInterface
	public void gotoShare() {
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getNetworkType() {
		// Returns the device network type lowercased for the page.
		return DeviceInfo.getNetworkType().toLowerCase();
	}

	/**
	 * A download ad starts DownloadService at once on Wi-Fi, and elsewhere only after the user
	 * confirms in DownloadAlert; the service is started from the application context. Any other ad
	 * opens its url in WebSrcViewActivity.
	 */
	private void doDownload(ADInfo adinfo) {
		Intent intent = new Intent();
		if (adinfo.download()) {
			if (!Http.isWifi(MainApplication.getInstance())) {
				new DownloadAlert(getActivity(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent.setClass(
										MainApplication.getInstance(),
										DownloadService.class);
								intent.putExtra("url", adinfo.url());
								intent.putExtra("event", adinfo.event());
								MainApplication.getInstance().startService(
										intent);
							}
						}).show();
			} else {
				intent.setClass(MainApplication.getInstance(),
						DownloadService.class);
				intent.putExtra("url", adinfo.url());
				intent.putExtra("event", adinfo.event());
				MainApplication.getInstance().startService(intent);
			}

		} else {
			intent.setClass(getActivity(), WebSrcViewActivity.class);
			intent.putExtra("source_url", adinfo.url());
			startActivity(intent);
		}
	}

	/**
	 * Case-insensitive check; null or empty urls are not UGC.
	 */
	private boolean containsUGC(String url) {
		return !TextUtils.isEmpty(url) ? url.toLowerCase().contains("ugc.groovy")
				: false;
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getSouyueInfo() {
		// Builds {"imei":"…"} by string concatenation, without escaping the device id.
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"imei\":\"").append(DeviceInfo.getDeviceId())
				.append("\"}");
		return sb.toString();
	}

	@Override
	@android.webkit.JavascriptInterface
	public void onJSClick(String url) {
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getAppInfo() {
		// A put that throws leaves the keys added so far, and the object is returned anyway.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", TradeUrlConfig.APP_ID);
			jsonObject.put("appName", TradeUrlConfig.APP_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
