/*
 * Hosts the web square page in a WebView and links it to native screens through a script bridge
 * named "ent". Each bridge method that opens a screen first checks, through isSquarePage, that the
 * page last started in the WebView has the same host and scheme as ENT_SQUARE_URL. onPageStarted
 * keeps currentPageUrl up to date for that check. The loading indicator is hidden either when a
 * page finishes or when the page script calls loadingFinished, and the back button walks back
 * through web history before closing the activity.
 */
package com.veldania.souyue.ent.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

public class EntSquareActivity extends BaseFragmentActivity {
    
    private WebView webView;
    private Button goBack, refresh;
    
    private ProgressBarHelper progress;
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods, which WebView calls on
     * a separate thread, so volatile keeps those reads current.
     */
    private volatile String currentPageUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ent_square);
        progress = new ProgressBarHelper(this, null);
        progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
            
            @Override
            public void clickRefresh() {
                // A retry starts again from the square URL, not from whatever page was open.
                loadUrl();
            }
        });
        progress.showLoading();                
        initWebView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.ent_square_web);
        goBack = (Button) findViewById(R.id.btn_goback);
        refresh = (Button) findViewById(R.id.btn_refresh);
        goBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Back steps through the WebView history first and finishes the activity only when
                // there is no page to return to.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }                
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Reloads the page now shown, which may be a page other than the square.
                webView.reload();             
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // Script must be enabled or the page cannot call the "ent" bridge.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setPluginsEnabled(true);
        settings.setSaveFormData(true);
        settings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded when navigation starts, so the bridge check already applies to the new
                // page before it finishes loading.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.goneLoading();
                webView.setVisibility(View.VISIBLE);
            }
        });
        
        loadUrl();
    }
    
    private void loadUrl(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String url = AppRestClient.ENT_SQUARE_URL;
        Log.i("entinfo", url);
        // The page script reaches JsInterface under the name "ent", so a call such as
        // ent.redirectProduct(id) lands in this class. It is registered before loadUrl so the
        // first page load has it, and it is registered again on each retry.
        webView.addJavascriptInterface(new JsInterface(), "ent");
        webView.loadUrl(url);
    }

    private boolean isSquarePage() {
        // The volatile field is copied once, so the null check and the parse both use the same
        // value.
        String pageUrl = currentPageUrl;
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri square = Uri.parse(AppRestClient.ENT_SQUARE_URL);
        // Only host and scheme are compared; path, query and port are ignored. A page on the
        // square's host passes, but the same host over a different scheme fails, and so does any
        // other host.
        return page.getHost() != null && page.getHost().equalsIgnoreCase(square.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(square.getScheme());
    }
    
    
    class JsInterface {

        /**
         * 跳转到企业主页
         * @param mall_id
         * @param word
         */
        @JavascriptInterface
        public void redirectEnt(long mall_id, String word) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.showEntHomeFromSouyue(EntSquareActivity.this, word, mall_id, false);
        }

        /**
         * 跳转到新闻列表
         * @param cate_id
         */
        @JavascriptInterface
        public void redirectNewsCate(final long cate_id ) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.showEntNews(EntSquareActivity.this, cate_id);
        }

        /**
         * 跳转到商品分类列表
         * @param cate_id
         * @param cate_name
         */
        @JavascriptInterface
        public void redirectGoodsCate(final long cate_id, final String cate_name) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.showProductListRedirect(EntSquareActivity.this, cate_id, cate_name);
        }

        @JavascriptInterface
        public void redirectCommentList(final int type) {
        }

        @JavascriptInterface
        public void subscribe() {
            subscribe();
        }
        
        @JavascriptInterface
        public void redirectProduct(final long goods_id) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.showProductRedirect(EntSquareActivity.this, goods_id, "");
        }
        
        @JavascriptInterface
        public void callTelephone(final String phone) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.openTelephone(EntSquareActivity.this, phone);
        }
        
        @JavascriptInterface
        public void mapLocation(final double lng, final double lat) {
            if (!isSquarePage()) {
                return;
            }
            UIHelper.goToMapLocation(EntSquareActivity.this, lng, lat);
        }       
        
        @JavascriptInterface
        public void loadingFinished(){
            // Bridge calls do not arrive on the UI thread, so hiding the progress view is posted
            // to it.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    progress.goneLoading();
                }
            });
          
        }

    }
}
