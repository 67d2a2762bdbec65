/*
 * Shows search results for one keyword as a fragment: the first request fetches the keyword's
 * channel list, and each channel is then shown as a list, a wiki card, a web page, or a list of
 * recommended companies. Requests go out through the shared Http object, and results come back
 * through the named success callbacks (searchResultSuccess, adListSuccess, wendaAskSuccess and
 * others) or through onHttpError. Those callbacks decide which of the three content views is
 * brought forward. curNav, adapter and fragmentType are shared state: curNav picks which responses
 * are still wanted, and fragmentType decides where a tapped row leads. The embedded WebView talks
 * back through the annotated bridge methods and the "showimage" links.
 */
package com.veldania.souyue.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.OuterTabPageIndicator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.DimensionalCodeActivity;
import com.veldania.souyue.activity.JavascriptInterface;
import com.veldania.souyue.activity.LoadingDataListener;
import com.veldania.souyue.activity.LoginActivity;
import com.veldania.souyue.activity.QADetailsActivity;
import com.veldania.souyue.activity.ReadabilityActivity;
import com.veldania.souyue.activity.SRPActivity;
import com.veldania.souyue.activity.SendBlogActivity;
import com.veldania.souyue.activity.SendWeiboActivity;
import com.veldania.souyue.activity.TouchGalleryActivity;
import com.veldania.souyue.activity.WebSrcViewActivity;
import com.veldania.souyue.activity.XiaoDanganWebActivity;
import com.veldania.souyue.adapter.AdAdapter;
import com.veldania.souyue.adapter.BaikeAdapter;
import com.veldania.souyue.adapter.BlogAdapter;
import com.veldania.souyue.adapter.CommonAdapter;
import com.veldania.souyue.adapter.ForumAdapter;
import com.veldania.souyue.adapter.HistoryAdapter;
import com.veldania.souyue.adapter.MingYanAdapter;
import com.veldania.souyue.adapter.NavigationAdapter;
import com.veldania.souyue.adapter.NewsListAdapter;
import com.veldania.souyue.adapter.PeopleAdapter;
import com.veldania.souyue.adapter.PictureAdapter;
import com.veldania.souyue.adapter.QaAdapter;
import com.veldania.souyue.adapter.RecommendAdapter;
import com.veldania.souyue.adapter.SouyueAdapter;
import com.veldania.souyue.adapter.SouyueAdapter.ViewHolder;
import com.veldania.souyue.adapter.VideosAdapter;
import com.veldania.souyue.adapter.WebNavAdapter;
import com.veldania.souyue.adapter.WeiboAdapter;
import com.veldania.souyue.module.AdList;
import com.veldania.souyue.module.BoZhu;
import com.veldania.souyue.module.GroupKeywordItem;
import com.veldania.souyue.module.HotTopic;
import com.veldania.souyue.module.ImageUrlInfo;
import com.veldania.souyue.module.JSClick;
import com.veldania.souyue.module.NavigationBar;
import com.veldania.souyue.module.SearchResult;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.SelfCreateItem;
import com.veldania.souyue.module.TouchGallerySerializable;
import com.veldania.souyue.module.User;
import com.veldania.souyue.module.Weibo;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.net.UrlConfig;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.ui.ProgressBarHelper.ProgressBarClickListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.ui.TabPageIndicator.OnTabReselectedListener;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase.Mode;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase.OnTimeRefreshListener;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;
import com.veldania.souyue.ui.webview.CustomWebView;
import com.veldania.souyue.utils.DeviceUtil;
import com.veldania.souyue.utils.SYInputMethodManager;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.SettingsManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own HTTP listener, tab listener, list click listener, load-more listener and
 * JavaScript bridge, so every callback reads and writes the same fields.
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class SubFolderKeywordFragment extends Fragment implements ProgressBarClickListener,
        IHttpListener, OnTabReselectedListener, OnItemClickListener,LoadingDataListener,
        JavascriptInterface{
    // Argument key under which the caller must store a GroupKeywordItem; onViewCreated reads it
    // without a null check, so creating the fragment without it fails on the first view.
    public static final String KEYWORD = "keyword";
    // Optional argument key; when it is absent, images are treated as enabled (default true).
    public static final String IMGABLE = "imgable";
    private View tv_no_question;
    private View recommend_no_searchresult;
    // The channel currently on screen. Late responses whose title differs from curNav's title are
    // dropped, and item taps and retries use its url and category.
    private NavigationBar curNav;
    private OuterTabPageIndicator tabPageIndicator;
    private boolean imgAble;
    private ProgressBarHelper pbHelp;
    // Set when the page asked for login; onResume then reloads the web page once and clears the
    // flag.
    private boolean goLogin;

    // Inflates the layout and wires the views before any data arrives; the first request is only
    // sent later, from onViewCreated.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscription_page_srpword, null);
        initView(root);
        htp.cachePolicy_$eq(3);
        return root;
    }

    // The login screen is started without a result, so the page reload here is how a page that
    // needed login picks up the new session.
    @Override
    public void onResume() {
        super.onResume();
        if(goLogin){
            loadWebUrl();
            goLogin = false;
        }
        
    }
    
    // The reader screen returns resultCode 6 with an int array whose entries mark rows read (1) or
    // not read, indexed like the adapter data.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == 6) {// 详情页返回
            int[] readPos = data.getIntArrayExtra("readPos");// 获取已读位置
            if (readPos != null) {
                updateHasRead(readPos);
            }
        }
    }

    // Finds the views, configures the WebView and sets up pull-to-refresh. Message 1 keeps
    // pull-down disabled until the first results arrive.
    private void initView(View view) {
        recommend_no_searchresult = view.findViewById(R.id.recommend_no_searchresult);
        ll_qa = (LinearLayout) view.findViewById(R.id.ll_qa);
        tv_no_question = view.findViewById(R.id.tv_no_question);
        xiaodanganView = view.findViewById(R.id.xiaodangan);
        // The wiki card holds its own loading view, which is hidden here so only the fragment-wide
        // loading view (pbHelp) is ever shown.
        xiaodanganView.findViewById(R.id.ll_data_loading).setVisibility(View.GONE);
        webview = (CustomWebView) view.findViewById(R.id.sub_photo_webview);
        
        initWebView();
        pbHelp = new ProgressBarHelper(getActivity(), (view.findViewById(R.id.ll_data_loading)));
        pbHelp.setProgressBarClickListener(this);
        btn_new = (ImageButton) view.findViewById(R.id.btn_new);
        handler.sendEmptyMessage(1);

        tabPageIndicator = (OuterTabPageIndicator) view.findViewById(R.id.subscription_nav_layout);
        tabPageIndicator.setOnTabReselectedListener(this);

        
        navigationAdapter = new NavigationAdapter(getActivity());
        tabPageIndicator.setViewAdapter(navigationAdapter);
        tabPageIndicator.setCurrentItem(0);
        
        sublist = (PullToRefreshListView) view.findViewById(R.id.subscription_list);
        sublist.setOnItemClickListener(this);
        // A pull-down reloads the current channel from page "0". The result arrives in
        // searchResultToPullDownRefreshSuccess, which checks the channel title before using it.
        sublist.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	tv_no_question.setVisibility(View.GONE);
                // Marks the adapter as refreshing before the request, so the data added on success
                // can be handled as a refresh rather than an append.
                adapter.isRefresh = true;
                String url = curNav.url();

                htp.searchResultToPullDownRefresh(url,"0");
            }
        });
        // When the list asks for a time label, it shows the time of the last response, which the
        // success callbacks store in the adapter.
        sublist.setOnTimeRefreshListener(new OnTimeRefreshListener() {

			@Override
			public void onTimeRefresh() {
				if (adapter != null) {
					sublist.onUpdateTime(StringUtils.convertDate(adapter.getChannelTime()));
				}
			}
		});
    }

    // Configures the WebView. The cache mode follows network state at setup time only, and a later
    // change of connectivity is not re-applied.
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
       
        if (Http.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } 
        else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setPluginsEnabled(true); 
        settings.setPluginState(WebSettings.PluginState.ON); 
    
        // This second layout-algorithm call replaces the NARROW_COLUMNS set above, so
        // SINGLE_COLUMN is what takes effect.
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
    	Utils.hideBuiltInZoomControls(webview);
    	// Only the annotated bridge methods reach the page; before 4.2 every public method would, so no bridge there.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    		webview.addJavascriptInterface(this, "JavascriptInterface");
        // Returning true for every url keeps the WebView from following any link itself; only
        // "showimage" links do anything, by opening the gallery.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
                if(url.toLowerCase().startsWith("showimage")){
                    try {
                        int imagepos = Integer.parseInt(url.substring(url.lastIndexOf("//")+2, url.length()));
                        
                        if(imageUrls!=null && imageUrls.size()>0 && imagepos<imageUrls.size()){
                            Intent intent=new Intent();
                            intent.setClass(getActivity(), TouchGalleryActivity.class);
                            TouchGallerySerializable tg=new TouchGallerySerializable();
                            tg.setItems(imageUrls);
                            tg.setClickIndex(imagepos);
                            Bundle extras=new Bundle();
                            extras.putSerializable("touchGalleryItems", tg);
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                        
                    } catch (Exception e) {}
                }
                
                return true;
            }
        });
        // hide loading once the page is mostly loaded
        webview.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        		if(newProgress>70)
        		pbHelp.goneLoading();
        	}
        });
        
    }


    /*-------------------init data---------------*/
    private Handler handler = new Handler() {

        // Runs list and tab-bar changes on the main thread by message code: 1 disables pull, 2
        // enables pull-down refresh, 3 shows the channel bar, 4 hides it.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                sublist.setMode(Mode.DISABLED);
            } else if (msg.what == 2) {

                sublist.setMode(Mode.PULL_DOWN_TO_REFRESH);
            } else if (msg.what == 3) {
                showWidgetsNavBar(true);
            } else if (msg.what == 4) {
                showWidgetsNavBar(false);
            }
        }

    };

    // Hides the channel tabs with GONE rather than INVISIBLE, so the content below moves up into
    // their space.
    private void showWidgetsNavBar(boolean show) {
        tabPageIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    private PullToRefreshListView sublist;
    // Replaced by setAdapter each time a list channel loads. It is null before the first list
    // channel and after choosing "推荐企业", so code that touches it from other paths checks for null.
    public SouyueAdapter adapter;
    private View xiaodanganView;
    // Gallery urls pushed by the page through setImages; null until the page calls it.
    public List<String> imageUrls;
    private NavigationAdapter navigationAdapter;
    private AdAdapter adAdapter;
    // Channel list from the first versioned result, passed to reader screens as "navs" only when
    // it is a LinkedList or ArrayList, the serializable types checked for.
    private List<NavigationBar> actNavs;
    // Routing code for row taps, set together with the adapter: 1 opens QA detail, 2 opens an SRP,
    // 3 opens a single page, 5 opens the reader over the whole list, 6 opens a microblog, 8 opens
    // an SRP or web page, 0 does nothing.
    private int fragmentType;
    private Http htp = new Http(this);
    private String actSrpId;
    private String actKeyword;
    private CustomWebView webview ;
    // Must run after setAdapter has created a non-null adapter. It applies the image setting from
    // the arguments and registers this fragment for load-more before attaching the adapter to the
    // list.
    private void initAdapter() {
    	adapter.setImgAble(imgAble);
    	adapter.setLoadingDataListener(this);
        sublist.setAdapter(adapter);
    }

    /**
     * 网络连接错误时点击刷新
     */
    @Override
    public void clickRefresh() {
        // Retry after a network error. With no channels loaded yet, the first request failed, so
        // the keyword search is repeated; otherwise only the current channel is fetched again.
        handler.sendEmptyMessage(1);
        pbHelp.showLoading();
        tv_no_question.setVisibility(View.GONE);
        if (navigationAdapter.getCount() == 0) {
            htp.searchResultByKeyword(actKeyword,actSrpId,0);
            
        } else {
        	// 是否是推荐企业的网络错误
        	if("推荐企业".equals(curNav.category())){
        	    fragmentType=0;
        		htp.adList(actKeyword,actSrpId,0);
        	}
        	else
        	htp.searchResult(curNav.url(),0);
        }

    }

    /**
     * 点击标签
     */
    private int oldposition;

    // Fires on tab taps, and acts only when the tapped position differs from the indicator's
    // current item. The "no question" hint is cleared when the position differs from the last list
    // channel opened.
    @Override
    public void onTabReselected(int position) {
    	if (oldposition != position) {
			tv_no_question.setVisibility(View.GONE);
		}
    	new SYInputMethodManager(getActivity()).hideSoftInput();
        if (position != tabPageIndicator.getCurrentItem()) {
            curNav = navigationAdapter.getItem(position);
            if (sublist != null) {
                // Ends any pull-down still running on the old channel, so its spinner does not
                // carry over to the new one.
                sublist.onRefreshComplete();
            }
            // 是否是推荐企业
            if ("推荐企业".equals(curNav.category())) {
                fragmentType=0;
                htp.adList(actKeyword,actSrpId,0);
                recommend_no_searchresult.setVisibility(View.GONE);
                pbHelp.showLoading();
            } else if ("图片搜索".equals(curNav.category())||"web".equals(curNav.category())||"网页订阅".equals(curNav.category())) {
            	loadWebUrl();
            	visView(0, webview);
            } else {
                // For every other channel, the old rows are cleared at once so stale data is not
                // shown while the new page loads. The answer comes to searchResultSuccess.
                handler.sendEmptyMessage(1);
                recommend_no_searchresult.setVisibility(View.GONE);
                if(adapter!=null){
                    adapter.clearDatas();
                    adapter.notifyDataSetChanged();
                }
                pbHelp.showLoading();
                htp.searchResult(curNav.url(),0);
                oldposition = position;
            }

        }

    }

	// Always fills the ad adapter, but puts it on screen only while the user is still on the
	// "推荐企业" channel with fragmentType 0. A response that arrives after switching away just
	// updates the unseen adapter.
	public void adListSuccess(AdList list) {
		if(adAdapter==null){
			adAdapter=new AdAdapter(getActivity());
        }
        // An empty result gets an empty list rather than keeping the previous ads.
        if(list.list().size()>0){
        	adAdapter.setDatas(list.list());
        }
        else{
        	adAdapter.setDatas(new ArrayList<>());
        }
        adAdapter.notifyDataSetChanged();
        // 是否是推荐企业
        if (fragmentType == 0 && "推荐企业".equals(curNav.category())) {
            pbHelp.goneLoading();
            visView(2, sublist);
            sublist.setMode(Mode.PULL_DOWN_TO_REFRESH);
            sublist.setAdapter(adAdapter);
            sublist.onRefreshComplete();
        }
	}

    /**
     * searchResultSuccess
     */
    public void searchResultSuccess(SearchResult sr, AjaxStatus as) {
        // Any version other than 3 is a flat result with no channels: it is shown in a
        // CommonAdapter, and a synthetic curNav is built from the keyword so refresh and load-more
        // have a url to use.
        if (sr.version() != 3) {
            init2GViews();
            setAdapter(null);
            initAdapter();
            if (!sublist.isShown()) {
                sublist.setVisibility(View.VISIBLE);
            }
            navigationAdapter.clearNavs();
            // Copies the result keyword onto each row, so rows opened from a flat result still
            // know their keyword.
            for (SearchResultItem item : sr.items()) {
                item.keyword_$eq(sr.keyword());
            }
            adapter.setHasMoreItems(sr.hasMore());
            adapter.setChannelTime(as.getTime().getTime() + "");
            sublist.onRefreshComplete();
            adapter.addDatas(sr.items());
            handler.sendEmptyMessage(2);
            NavigationBar nav = new NavigationBar();
            // The synthetic url ends with an empty srpId parameter, and the keyword is encoded by
            // StringUtils.enCodeRUL before it is appended.
            nav.url_$eq(UrlConfig.searchResult + "?keyword=" + StringUtils.enCodeRUL(sr.keyword())
                    + "&srpId=");
            nav.title_$eq(sr.title());
            curNav = nav;
        } else {
            // 获取频道
            if (navigationAdapter.getCount() == 0) {
                navigationAdapter.addNavs(sr.nav());
                getShareImgUrl();
                actNavs =sr.nav();
                tabPageIndicator.notifyDataSetChanged();
                tabPageIndicator.setCurrentItem(0);
            }

            NavigationBar navBar = navigationAdapter.getItem(tabPageIndicator.getCurrentItem());
            // The result is used only if its title matches the tab now selected. Example: the user
            // opens tab A and then tab B before A answers; when A's result arrives, its title does
            // not match B, and it is dropped.
            if (navBar.title().equals(sr.title())) {
                curNav = navBar;
                showWidgetsNavBar(true);

				if ("百科".equals(navBar.category())) {
                    initXiaoDangAnView(sr);
                    visView(1, xiaodanganView);
                    btn_new.setVisibility(View.GONE);
                    handler.sendEmptyMessage(1);
				} else if ("图片搜索".equals(navBar.category())||"web".equals(navBar.category())||"网页订阅".equals(navBar.category())) {
					// 图片搜索
					loadWebUrl();
					visView(0, webview);
                } else if ("推荐企业".equals(navBar.category())) {
                    btn_new.setVisibility(View.GONE);
                    fragmentType=0;
                    htp.adList(actKeyword,actSrpId,0);
                    return;
                } else {
                    handler.sendEmptyMessage(2);
                    visView(2, sublist);
                    setAdapter(navBar);
                    initAdapter();
                    initBtnNew(sr.category());
                    initQA(sr);
                    initRecommend(sr);
                    // 微搜添加数据动态生成（博主，话题）
                    createWeiboSearchResultItems(sr);
                    adapter.setHasMoreItems(sr.hasMore());
                    adapter.addDatas(sr.items());
				}
				pbHelp.goneLoading();
				if (adapter != null) // a wiki or web first channel makes no list
					adapter.setChannelTime(as.getTime().getTime() + "");
				sublist.onRefreshComplete();
            }
        }
    }

    // Shows exactly one content view by index: 0 the WebView, 1 the wiki card, 2 the list. The
    // others are set to GONE, and v is also brought to the front of its parent.
    private void visView(int index, View v) {
        v.bringToFront();
        if (webview != null)
            webview.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (xiaodanganView != null) {
            xiaodanganView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        }
        if (sublist != null) {
            sublist.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * Load WebUrl
	 */
	@SuppressWarnings("deprecation")
	private void loadWebUrl() {
		// Only "web" channels get user and device parameters. A url that already has a query gets
		// "&anonymous=" and one without gets "?anonymous="; uid, wifi (1 or 0) and imei then
		// follow with "&". Other web-backed categories load curNav's url unchanged.
		User user = SYUserManager.getInstance().getUser();
		if (webview != null) {
			StringBuffer url = new StringBuffer(curNav.url());
			if ("web".equals(curNav.category())) {
				if (curNav.url().contains("?")) {
					url.append("&anonymous=" + user.userType());
				} else {
					url.append("?anonymous=" + user.userType());
				}
				url.append("&uid=" + user.userId()).append("&wifi=" + (Http.isWifi(MainApplication.getInstance()) ? "1" : "0"))
						.append("&imei=" + DeviceUtil.getDeviceId(MainApplication.getInstance()));
			}
			webview.loadUrl(url.toString());
		}
    }

    // A pull-down answer for a channel the user has left only stops the spinner. A matching one
    // rebuilds microblog rows and refreshes the empty hint before handing the items to the
    // adapter.
    public void searchResultToPullDownRefreshSuccess(SearchResult sr, AjaxStatus as) {
        if (!curNav.title().toString().equals(sr.title())) {
            sublist.onRefreshComplete();
        } else {
            createWeiboSearchResultItems(sr);
            initRecommend(sr);
            sublist.onRefreshComplete();
            adapter.setChannelTime(as.getTime().getTime() + "");
            adapter.setHasMoreItems(sr.hasMore());
            adapter.addDatas(sr.items());
        }
    }

    @Override
    @android.webkit.JavascriptInterface
    public void setButtonDisable() {

    }

    /**
     * 微搜添加数据动态生成（博主，话题）seachResult列表
     * 
     * @param searchResult
     */
    private void createWeiboSearchResultItems(SearchResult searchResult) {

        if ("微博搜索".equals(searchResult.category())) {

            ArrayList<SearchResultItem> searchResultItems = new ArrayList<SearchResultItem>();
            try {
                // 博主item 与微博列表组成seachResult类
                BoZhu boZhu = searchResult.boZhu();
                // 只有boZhu中有用户时才显示此条目
                if (boZhu != null && boZhu.user() != null && !TextUtils.isEmpty(boZhu.user().name())) {
                    // The blogger row carries the result's newest microblog, so the adapter can
                    // draw it inside that row.
                    boZhu.newWeibo_$eq(searchResult.newWeiBo());
                    SearchResultItem boZhuItem = new SearchResultItem();
                    boZhuItem.boZhu_$eq(boZhu);
                    searchResultItems.add(boZhuItem);
                }

                // 话题展示item与微博列表组成searchResult类
                List<HotTopic> hotTopics = searchResult.hotTopics();
                if (hotTopics != null && hotTopics.size() > 0) {
                    SearchResultItem hotTopicsItem = new SearchResultItem();
                    hotTopicsItem.hotTopics_$eq(hotTopics);
                    searchResultItems.add(hotTopicsItem);
                }

                if (searchResult.weibo() != null) {
                    for (Weibo weibo : searchResult.weibo()) {
                        SearchResultItem item = new SearchResultItem();
                        item.weibo_$eq(weibo);
                        // Microblog rows clear boZhu and hotTopics, so each row has exactly one
                        // kind of content set; this is what onItemClick case 6 relies on.
                        item.boZhu_$eq(null);
                        item.hotTopics_$eq(null);
                        searchResultItems.add(item);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            searchResult.items_$eq(searchResultItems);
        }
    }

    /**
     * 新加子频道，添加新的adapter
     */
    private void setAdapter(NavigationBar nav) {
        if (nav == null) {
            adapter = new CommonAdapter(getActivity());
            fragmentType = 5; // 默认跳转转码＋原网页
        } else {
            String category = nav.category();
            if ("新闻搜索".equals(category)) {
                adapter = new NewsListAdapter(getActivity());
                fragmentType = 5; // 跳转转码＋原网页
            } else if ("视频搜索".equals(category)) {
                adapter = new VideosAdapter(getActivity());
                fragmentType = 3; // 跳转正文＋原网页
            } else if ("百科知识".equals(category)) {
                adapter = new BaikeAdapter(getActivity());
                fragmentType = 3; // 跳转正文＋原网页
            } else if ("论坛搜索".equals(category)) {
                adapter = new ForumAdapter(getActivity());
                // Forum, microblog, blog and "精华区" adapters read the global image setting here.
                // initAdapter then overrides it with the fragment's own imgAble argument.
                adapter.setImgAble(SettingsManager.getInstance().isLoadImage());
                fragmentType = 3; // 跳转正文＋原网页
            } else if ("有问必答".equals(category)) {
                adapter = new QaAdapter(getActivity());
                fragmentType = 1; // 子类型详情
            } else if ("相关人物".equals(category)) {
                adapter = new PeopleAdapter(getActivity());
                fragmentType = 2; // SRP叶子
            } else if ("历史事件".equals(category)) {
                adapter = new HistoryAdapter(getActivity());
                fragmentType = 0; // 无此项
            } else if ("微博搜索".equals(category)) {
                adapter = new WeiboAdapter(getActivity());
                adapter.setImgAble(SettingsManager.getInstance().isLoadImage());
                fragmentType = 6; // 微博
            } else if ("图片导航".equals(category)) {
                adapter = new PictureAdapter(getActivity());
                fragmentType = 8; // SRP叶子
            } else if ("博客搜索".equals(category)) {
                adapter = new BlogAdapter(getActivity());
                adapter.setImgAble(SettingsManager.getInstance().isLoadImage());
                fragmentType = 5; // 跳转转码＋原网页
            } else if ("名人名言".equals(category)) {
                adapter = new MingYanAdapter(getActivity());
                fragmentType = 0; // 无此项
            } else if ("精华区".equals(category)) {
                adapter = new RecommendAdapter(getActivity());
                adapter.setImgAble(SettingsManager.getInstance().isLoadImage());
                fragmentType = 5; // 跳转转码＋原网页
            } else if ("推荐企业".equals(category)) {
                // No list adapter is built for this category, because its rows are ads shown by
                // adListSuccess through adAdapter.
                adapter = null;
                fragmentType = 0; // 无此项
            } else if ("网站订阅".equals(category)) {
                adapter = new WebNavAdapter(getActivity());
                fragmentType = 8; // 网站导航
            } else {
                adapter = new CommonAdapter(getActivity());
                fragmentType = 5;// 默认跳转转码＋原网页
            }

        }

    }

    /**
     * 列表项点击，按频道类型跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routes a tap by fragmentType. The row's item is taken from the view holder in the tag;
        // when there is none, item stays null and the branches that need it do nothing.
        Intent intent = new Intent();
        ViewHolder holder = (ViewHolder) view.getTag();
        SearchResultItem item = null;
        if (holder != null) {
            item = holder.searchResultItem;
        }
        Activity activity = getActivity();

        switch (fragmentType) {
            case 1:// 子类型详情 有问必答
                intent.setClass(activity, QADetailsActivity.class);
                if (item != null) {
                    User user = item.user();
                    intent.putExtra("md5", item.md5());
                    intent.putExtra("id", item.id());
                    intent.putExtra("kid", item.kid());
                    intent.putExtra("sameaskcount", item.sameAskCount());
                    intent.putExtra("answercount", item.answerCount());
                    intent.putExtra("description", item.description());
                    // user() is used without a null check, so every QA row is expected to carry a
                    // user.
                    intent.putExtra("name", user.name());
                    intent.putExtra("face", user.image());
                    intent.putExtra("date", item.date());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
                break;
            case 2:// SRP
                start2Srp(item);
                break;
            case 3:// 跳转快照,原网页
                intent = new Intent(activity, WebSrcViewActivity.class);
                if (item != null) {
                    item.keyword_$eq(actKeyword);
                    item.srpId_$eq(actSrpId);
                    // Original content (isOriginal 1) opens in the reader with the channel list
                    // and the current tab title; anything else opens the source page view with
                    // just the item.
                    if (item.isOriginal() == 1) {
                        Bundle bundle = new Bundle();
                        intent.setClass(activity, ReadabilityActivity.class);
                        if (actNavs instanceof LinkedList<?>)
    						bundle.putSerializable("navs", (LinkedList<NavigationBar>)actNavs);
    					else if (actNavs instanceof ArrayList<?>)
    						bundle.putSerializable("navs", (ArrayList<NavigationBar>)actNavs);
                        intent.putExtra("currentWidget", curNav.title());
                        bundle.putSerializable("searchResultItem", item);
                        intent.putExtras(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("searchResultItem", item);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
                break;
            case 4:// 跳转快照,原网页
            case 5:// 跳转转码＋原网页
                // The reader receives the whole list and a start index. position - 1 is used as
                // the data index, so tapping list position 1 opens data item 0. Every row is
                // stamped with the keyword and srpId first, because the reader can page to any of
                // them.
                List<SearchResultItem> datas = adapter.getDatas();
                intent.setClass(activity, ReadabilityActivity.class);
                Bundle bundle = new Bundle();
                if (actNavs instanceof LinkedList<?>)
					bundle.putSerializable("navs", (LinkedList<NavigationBar>)actNavs);
				else if (actNavs instanceof ArrayList<?>)
					bundle.putSerializable("navs", (ArrayList<NavigationBar>)actNavs);
                for (SearchResultItem listItem :datas) {
                    listItem.keyword_$eq(actKeyword);
                    listItem.srpId_$eq(actSrpId);
                }
                intent.putExtra("position", (position - 1));
                if (datas instanceof LinkedList<?>)
					bundle.putSerializable("list", (LinkedList<SearchResultItem>)datas);
				else if (datas instanceof ArrayList<?>)
					bundle.putSerializable("list", (ArrayList<SearchResultItem>)datas);
                intent.putExtras(bundle);
                intent.putExtra("currentWidget", curNav.title()); 
                this.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case 6:// 微博
                // Reads the row through the adapter with the same shift by one as case 5.
                SearchResultItem sri = (SearchResultItem) adapter.getItem((position - 1));
                if (sri.weibo() == null) // the blogger and hot-topic rows hold no microblog to open
                    break;
                Bundle weiboBundle = new Bundle();
                SearchResultItem weiboItem = new SearchResultItem();
                weiboItem.keyword_$eq(actKeyword);
                weiboItem.srpId_$eq(actSrpId);
                weiboItem.url_$eq(sri.weibo().url());
                String content = sri.weibo().content();
                // The title is the first 50 characters of the microblog text: a 120-character post
                // gives a 50-character title, and a 30-character post is used whole. The full text
                // goes into the description.
                weiboItem.title_$eq(content.substring(0, content.length() > 50 ? 50 : content.length()));
                weiboItem.description_$eq(content);
                weiboItem.date_$eq(sri.weibo().date());
                weiboItem.source_$eq(sri.weibo().source());
                List<String> imgurl = new ArrayList<String>();
                if (sri.weibo().image() != null) {
                    for (ImageUrlInfo iui : sri.weibo().image()) {
                        imgurl.add(iui.small());
                    }
                }
                weiboItem.image_$eq(imgurl);
                // Microblog category 1 opens in the reader, using zsUrl in place of the plain url;
                // category 0 opens nothing; any other value opens the source page view.
                if (sri.weibo().category() == 1) {// 转码快照
                    weiboItem.url_$eq(sri.weibo().zsUrl());
                    intent.setClass(activity, ReadabilityActivity.class);
                    if (actNavs instanceof LinkedList<?>)
						weiboBundle.putSerializable("navs", (LinkedList<NavigationBar>)actNavs);
					else if (actNavs instanceof ArrayList<?>)
						weiboBundle.putSerializable("navs", (ArrayList<NavigationBar>)actNavs);
                    intent.putExtra("currentWidget", curNav.title());
                    weiboBundle.putSerializable("searchResultItem", weiboItem);
                    intent.putExtras(weiboBundle);
                    startActivityForResult(intent, 0);
                    activity.overridePendingTransition(R.anim.left_in,
                            R.anim.left_out);
                } else if (sri.weibo().category() == 0) {// 普通微博
                } else {
                    Intent webSrcIntent = new Intent(activity, WebSrcViewActivity.class);
                    weiboBundle.putSerializable("searchResultItem", weiboItem);
                    webSrcIntent.putExtras(weiboBundle);
                    startActivity(webSrcIntent);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
                break;
            case 8:// srp叶子或网页
                if (item != null) {
                    // Rows without a keyword are plain web links; rows with one open another
                    // keyword search screen.
                    if(StringUtils.isEmpty(item.keyword()))
                        start2WebView(item.url());
                    else
                        start2Srp(item);
                }
                break;
            case 9:// 网址导航
                if (item != null) {
                    start2WebView(item.url());
                }
                break;
            default:
                break;
        }

        // Any tap that reached a row with a holder greys its text at once, even if the branch
        // above opened nothing.
        if (holder != null) {
            updateItemColor(holder, true, position);
        }
    }

    // Opens a new search screen for the row's keyword and srpId; a null row opens nothing.
    private void start2Srp(SearchResultItem item) {
        if (item != null) {
            Intent intent = new Intent(getActivity(), SRPActivity.class);
            intent.putExtra("keyword", item.keyword());
            intent.putExtra("srpId", item.srpId());
            start(intent);
        }
    }

    private void start2WebView(String url) {
        Intent i = new Intent();
        i.setClass(getActivity(), WebSrcViewActivity.class);
        i.putExtra("source_url", url);
        start(i);
    }

    // Shared launch step that starts the screen and applies the slide-in animation pair.
    private void start(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * loadDataMore
     * 
     * @param time
     * @param type
     */
    @Override
    public void loadDataMore(long time, String type) {
        String url = curNav.url();
        htp.searchResultToLoadMore(url,Long.valueOf(time));
    }

    // Appends the next page only if it belongs to the channel still on screen; otherwise the page
    // is dropped.
    public void searchResultToLoadMoreSuccess(SearchResult sr) {
        if (curNav.title().toString().equals(sr.title())) {

            // 微搜添加数据动态生成（博主，话题）
            createWeiboSearchResultItems(sr);
            adapter.setHasMoreItems(sr.hasMore());
            adapter.addMore(sr.items());
        }
    }

    /**
     * 更新列表项的已读状态及文字颜色
     * 
     * @param viewHolder
     * @param hasRead
     * @param position
     */
    private void updateItemColor(ViewHolder viewHolder, boolean hasRead, int position) {
        if (viewHolder.searchResultItem != null) {
            viewHolder.searchResultItem.hasRead_$eq(hasRead);
        }
        if(viewHolder.title!=null)
            viewHolder.title.setTextColor(hasRead ? 0xFF8D8D8D : 0xFF303030);
        
        if(viewHolder.desc != null)
            viewHolder.desc.setTextColor(hasRead ? 0xFF8D8D8D : 0xFF5C5C5C);
        
        if (adapter instanceof HistoryAdapter && viewHolder.title != null) {
            viewHolder.title.setTextColor(!hasRead ? 0xFF303030 : 0xFF8D8D8D);
        }
    }

    // Applies read flags returned by the reader, but only when the array length equals the
    // adapter's data size. Example: [0,1,1] on three rows marks rows 1 and 2 read. A length
    // mismatch changes nothing.
    public void updateHasRead(int[] readPos) {
        List<SearchResultItem> datas = adapter.getDatas();
        if (datas == null || (datas.size() != readPos.length))
            return;
        for (int i = 0; i < readPos.length; i++) {
            if (readPos[i] == 1)
                datas.get(i).hasRead_$eq(true);
        }
        adapter.notifyDataSetChanged();
    }
	// Compose button shown only for microblog, forum and blog channels; see initBtnNew.
	private ImageButton btn_new;
	private LinearLayout ll_qa;
	// Image url of the wiki card, passed to the QR screen; it stays at its last value, or null,
	// when the card shows no image.
	private String imgUrl;
    /**
     * 非3版本搜索结果时的视图初始化
     */
    private void init2GViews() {
        showWidgetsNavBar(false);
        pbHelp.goneLoading();
        sublist.onRefreshComplete();
        btn_new.setVisibility(View.GONE);
        handler.sendEmptyMessage(2); // 开启下拉刷新
        xiaodanganView.setVisibility(View.GONE);
        tv_no_question.setVisibility(View.GONE);
        if(webview!=null){webview.stopLoading(); webview.setVisibility(View.GONE);}
		ll_qa.setVisibility(View.GONE);
    }

    /**
     * 百科
     * 
     * @param searchResult
     */
    private void initXiaoDangAnView(final SearchResult searchResult) {
        ImageView iv = (ImageView) xiaodanganView.findViewById(R.id.iv_logo);
        TextView tv_description = (TextView) xiaodanganView.findViewById(R.id.tv_description);
        View btn_more = xiaodanganView.findViewById(R.id.btn_more);
        View btn_qr =  xiaodanganView.findViewById(R.id.btn_create_qr);

        // The QR listener reads imgUrl when it is tapped, not when it is set up, so it uses
        // whatever image url the card last loaded.
        btn_qr.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DimensionalCodeActivity.class);
                intent.putExtra("k", searchResult.keyword());
                intent.putExtra("id", searchResult.srpId());
                intent.putExtra("url", imgUrl);
                getActivity().startActivity(intent);
            }
        });
        if (searchResult.items().size() == 0) {
			// 暂无小档案
		} else {
			final SearchResultItem searchResultItem = searchResult.items().get(0);
			// With image loading off, the logo is hidden; with it on but no image in the item, the
			// logo view keeps whatever it showed before.
			if (SettingsManager.getInstance().isLoadImage()) {
				AQuery aq = new AQuery(getActivity());
				if (searchResultItem.image().size() > 0) {
					imgUrl = searchResultItem.image().get(0);
					aq.id(iv).image(imgUrl, true, true, 0, 0, null, -1);
				}
			} else {
				iv.setVisibility(View.GONE);
			}
			tv_description.setText(searchResultItem.description());
			btn_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = searchResultItem.url();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), XiaoDanganWebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("keyword",searchResult.keyword());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                }
            });

		}
    }

    /**
     * 微搜/论坛/博客调起自定义圈子
     * 
     * @param category
     */
    private void initBtnNew(String category) {
        final Intent intent = new Intent();
        SelfCreateItem sci = new SelfCreateItem();
        sci.keyword_$eq(actKeyword);
        sci.column_name_$eq(curNav.title());
        sci.srpId_$eq(actSrpId);
        sci.md5_$eq(curNav.md5());
        if ("微博搜索".equals(category)) {
            sci.column_type_$eq(1121L);
            intent.putExtra("selfCreateItem", sci);
            intent.setClass(getActivity(), SendWeiboActivity.class);
        } else if ("论坛搜索".equals(category)) {
            sci.column_type_$eq(12L);
            intent.putExtra("selfCreateItem", sci);
            intent.setClass(getActivity(), SendBlogActivity.class);
        } else if ("博客搜索".equals(category)) {
            sci.column_type_$eq(4L);
            intent.putExtra("selfCreateItem", sci);
            intent.setClass(getActivity(), SendBlogActivity.class);
        } else {
            btn_new.setVisibility(View.GONE);
            return;
        }
        btn_new.setVisibility(View.VISIBLE);
        btn_new.bringToFront();
        btn_new.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * 有问必答
     * 
     * @param searchResult
     */
    private void initQA(final SearchResult searchResult) {
        if ("有问必答".equals(searchResult.category())) {
            ll_qa.setVisibility(View.VISIBLE);
            ll_qa.bringToFront();
            final EditText et_question = (EditText) ll_qa.findViewById(R.id.et_myask);
            final Button btn_send_ask = (Button) ll_qa.findViewById(R.id.btn_send_ask);

            if (searchResult.items().size() == 0) {
                tv_no_question.setVisibility(View.VISIBLE);
                tv_no_question.bringToFront();
                handler.sendEmptyMessage(1); // 微问时取消下拉刷新
            } else {
                tv_no_question.setVisibility(View.GONE);
                handler.sendEmptyMessage(2);
            }
            // md5 and kid are taken from the result when the box is set up, so a question is
            // always sent for the channel whose result built the box.
            final String q_a_md5 = searchResult.md5();
            final String q_a_kid = searchResult.kid();
            btn_send_ask.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ll_qa.setTag(curNav.url());
                    User mUser = SYUserManager.getInstance().getUser();

                    String question = et_question.getText().toString();

                    // An empty question shows a toast. When both md5 and kid are empty, nothing is
                    // sent; otherwise the question is sent and the button stays disabled until
                    // wendaAskSuccess or onHttpError enables it again.
                    if (TextUtils.isEmpty(question)) {
                        SouYueToast.makeText(getActivity(), R.string.contentisnull,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(q_a_md5) && TextUtils.isEmpty(q_a_kid));
                    else {
                        new SYInputMethodManager(getActivity()).hideSoftInput();
                        htp.wendaAsk(mUser.token(), mUser.name(), q_a_md5, q_a_kid, actKeyword,actSrpId,question);
                        btn_send_ask.setClickable(false);

                    }
                }
            });
        } else {
            ll_qa.setVisibility(View.GONE);
            tv_no_question.setVisibility(View.GONE);
        }

    }

    // After a question is accepted, the box is cleared, the button is enabled again, and the
    // channel is reloaded from page 0 so the new question can appear.
    public void wendaAskSuccess(Long id) {
        SouYueToast.makeText(getActivity(), R.string.askSuccess, Toast.LENGTH_SHORT).show();
        ((EditText) ll_qa.findViewById(R.id.et_myask)).setText("");
        ll_qa.findViewById(R.id.btn_send_ask).setClickable(true);
        htp.searchResult(curNav.url(), 0);
    }

    /**
     * 精华区推荐
     * 
     * @param searchResult
     */
    private void initRecommend(SearchResult searchResult) {

        // Only "精华区" results toggle the empty hint; other categories leave it as the tab switch or
        // refresh left it.
        if ("精华区".equals(searchResult.category())) {
            if (searchResult.items().size() == 0) {
                recommend_no_searchresult.setVisibility(View.VISIBLE);
            } else {
                recommend_no_searchresult.setVisibility(View.GONE);
            }

        }
    }


	/**
	 * Callback telling the host whether the current keyword can be shared.
	 */
	public interface ShareListener {
		/**
		 * @param canShare
		 *            - state: true share; false no share
		 */
		void onShareListener(boolean canShare);
	}
    
    // Returns the same GroupKeywordItem that onViewCreated reads; callers need the arguments to
    // hold it.
    public GroupKeywordItem getShareComponent(){
        return (GroupKeywordItem)getArguments().getSerializable(KEYWORD);
    }

	// Scans the channels for news or "百科" categories. Any match makes canShare true; the loop
	// stops at the first match that has an image, and returns that image url. The image is loaded
	// with AQuery's memory and file caching into an unattached ImageView, and a host activity that
	// implements ShareListener is told the result.
	public String getShareImgUrl() {
		String imageUrl = null;
		canShare = false;
		if (navigationAdapter != null) {
			for (int i = 0; i < navigationAdapter.getCount(); i++) {
				NavigationBar nav = navigationAdapter.getItem(i);
				String category = nav.category();
				if ("新闻搜索".equals(category) || "百科".equals(category)) {
					canShare = true;
					if (nav.image() != null && nav.image().size() > 0) {
					imageUrl = nav.image().get(0);
					if (!TextUtils.isEmpty(imageUrl) && getActivity() != null) {
						AQuery aq = new AQuery(getActivity());
						ImageView imageView = new ImageView(getActivity());
						aq.id(imageView).image(imageUrl, true, true);
					}
					break;
					}
				}
			}
		}
		if (getActivity() instanceof ShareListener) {
			((ShareListener) getActivity()).onShareListener(canShare);
		}
		return imageUrl;
	}

	// Reset to false, then recomputed, on every getShareImgUrl call, which runs once when the
	// channels first load.
	public boolean canShare;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView, so the views the search callbacks use already exist when the
		// first keyword search is sent here.
		GroupKeywordItem item = (GroupKeywordItem) getArguments().getSerializable(KEYWORD);
		actKeyword = item.keyword();
		actSrpId = item.srpId();
		imgAble = getArguments().getBoolean(IMGABLE, true);
		htp.searchResultByKeyword(actKeyword,actSrpId,0);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	@android.webkit.JavascriptInterface
	public void setImages(String images) {//JsAndroid-----设置图片
		// The page sends its image urls as one space-separated string: "a b c" gives three
		// entries. The list is fixed-size, and two spaces in a row give an empty entry.
		imageUrls=Arrays.asList(images.trim().split(" "));
	}

	@Override
	@android.webkit.JavascriptInterface
	public void openAd2(String json) {//JsAndroid-----无此功能
	}

	@Override
	@android.webkit.JavascriptInterface
	public void gotoSRP(String keyword, String srpId) {//JsAndroid-----无此功能
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getSouyueInfo() {
		return null;
	}

	@Override
	@android.webkit.JavascriptInterface
	public void gotoShare() {//JsAndroid-----无此功能
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getNetworkType() {// JsAndroid-----未实现
		return null;
	}

    @Override
    @android.webkit.JavascriptInterface
    public void onJSClick(String json) {
        // The page sends a JSON click description. A login request opens the login screen; a page
        // request opens the reader. Parse errors are printed and ignored.
        try {
            Gson gson = new Gson();
            JSClick jsc = gson.fromJson(json, JSClick.class);
            if (jsc != null) {
                jsc.init();
                if (jsc.isGoLogin()) {
                    toLogin();
                }else if(jsc.isPasePage()){
                    toReadability(jsc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Only sets goLogin; the reload happens in onResume when this fragment comes back to the
    // foreground.
    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class); 
        intent.putExtra("Only_Login", true);
        startActivity(intent);
        goLogin=true;
    }
    
    // Builds a one-row reader request from the page's click data, with the same channel list and
    // current-tab title that list taps pass.
    private void toReadability(JSClick jsClick) {

        SearchResultItem sri = new SearchResultItem();
        sri.keyword_$eq(jsClick.keyword());
        sri.srpId_$eq(jsClick.srpId());
        sri.url_$eq(jsClick.url());
        sri.title_$eq(jsClick.title());
        sri.description_$eq(jsClick.description());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(getActivity(), ReadabilityActivity.class);
        if (actNavs instanceof LinkedList<?>)
			bundle.putSerializable("navs", (LinkedList<NavigationBar>)actNavs);
		else if (actNavs instanceof ArrayList<?>)
			bundle.putSerializable("navs", (ArrayList<NavigationBar>)actNavs);
        intent.putExtra("currentWidget", curNav.title());
        bundle.putSerializable("searchResultItem", sri);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        if ("wendaAsk".equals(methodName)) {
            SouYueToast.makeText(getActivity(), R.string.askFail, Toast.LENGTH_SHORT).show();
            ll_qa.findViewById(R.id.btn_send_ask).setClickable(true);
        } else if ("adList".equals(methodName)) {
            handler.sendEmptyMessage(1);
            pbHelp.showNetError();
            pbHelp.getLoadingView().bringToFront();
        } else if (curNav == null || !"百科".equals(curNav.category()) && !"图片搜索".equals(curNav.category())) {
            if ((adapter == null || (adapter != null && adapter.dataSize() == 0))
                    && "searchResult".equals(methodName)) {

                sublist.onRefreshComplete();
                pbHelp.showNetError();
                pbHelp.getLoadingView().bringToFront();
                // With no channels, the first keyword search failed, so the empty tab bar is
                // hidden; otherwise the tabs stay visible so another channel can still be picked.
                if (navigationAdapter.getCount() == 0) {
                    handler.sendEmptyMessage(4); // 不显示频道栏
                } else {
                    handler.sendEmptyMessage(3); // 显示栏
                }
                handler.sendEmptyMessage(1); // 关闭下拉刷新
            }
        }
    }
    @Override
    @android.webkit.JavascriptInterface
    public String getAppInfo() {
        // Returns the app id and name as a JSON string to the page. A JSONException is printed,
        // and the object built so far is still returned.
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
