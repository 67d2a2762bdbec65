/*
 * Shows a mall's home page in a WebView, plus the header buttons around it: back, share and
 * subscribe. onActivityCreated takes the host MainActivity, builds the loading indicator, wires
 * the buttons and starts the page load. It then asks the server whether the mall keyword is
 * already subscribed, which sets the subscribe button and the static showSubBtn that MainActivity
 * reads when it redraws the header. JavaScript on the page reaches the app through JsInterface,
 * registered as "ent". Its screen-opening methods act only while currentPageUrl, recorded in
 * onPageStarted, points at the mall's own host over http.
 */
package com.veldania.souyue.ent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpListener;
import com.veldania.souyue.ent.model.Card;
import com.veldania.souyue.ent.model.Company;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.enterprise.api.SharePopMenu;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.veldania.souyue.utils.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HomeFragment extends Fragment {
	private WebView wvEntInfo;
	/**
	 * The host, cast to MainActivity in onActivityCreated. The header buttons and the WebView are
	 * looked up through this activity rather than through root, so the fragment relies on being
	 * inside MainActivity's layout.
	 */
	private MainActivity mContext;
	private Button btnGoBack, btnShare,btnSubscribe;
	private ProgressBarHelper progress;
	private View root;
	private File cacheFile;
	private boolean fromPush = false;
	private SharePopMenu sharePop;
	/**
	 * Written on the UI thread by onPageStarted and read by the JsInterface methods, which WebView
	 * calls on its own thread, hence volatile. It is null until the first load starts, which makes
	 * isEntPage false.
	 */
	private volatile String currentPageUrl;
	/**
	 * Static so that MainActivity.showHeadTarget can restore the subscribe button when the home
	 * tab is shown again. It becomes true when the check finds no subscription, and false when it
	 * finds one or when a subscribe succeeds.
	 */
	public static boolean showSubBtn = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		root = inflater.inflate(R.layout.ent_home_fragment, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (MainActivity) getActivity();
		progress = new ProgressBarHelper(mContext, root
				.findViewById(R.id.ll_data_loading));
		// Tapping refresh on the error state requests the same page URL again.
		progress
				.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
					@Override
					public void clickRefresh() {
						loadUrl();
					}
				});
		// The loading view stays up until onPageFinished or the page's loadingFinished call hides
		// it.
		progress.showLoading();
		initView();
		boolean fromQr = getActivity().getIntent().getBooleanExtra("fromQr",
				false);
		fromPush = getActivity().getIntent().getBooleanExtra("fromPush", false);
		// Both the subscribe and the state check below are asynchronous, so whichever answers last
		// decides whether the button is visible.
		if (fromQr) {// 二维码扫描的直接订阅词
			subscribe();
		}
		checkNeedSubscribe();
	}

	/**
	 * 检查是否需要订阅词
	 */
	public void checkNeedSubscribe() {
		SouyueAPIManager
				.getInstance()
				.checkEntWordSubState(
						UIHelper.getKeyword(),
						String.valueOf(UIHelper.getMall_id()),
						new SouyueAPIManager.OnCheckSubState() {
							@Override
							public void onCheckSuccess(Long bid) {
								// A bid of zero or less means the keyword is not subscribed. For
								// example, bid 0 shows the button and bid 42 hides it.
								if (bid<=0) {
									showSubBtn = true;
									btnSubscribe.setVisibility(View.VISIBLE);
								}else{
									showSubBtn = false;
									btnSubscribe.setVisibility(View.GONE);
								}
							}
							@Override
							public void onCheckError(AjaxStatus status) {
								Log.i("checkEntWordSubState", status.requestUrl);
								// showSubBtn is left as it was here, so a later header redraw can
								// hide the button again.
								btnSubscribe.setVisibility(View.VISIBLE);//强制显示订阅按钮
							}
						});
	}

	/**
	 * Looks the views up through the activity and sets up the WebView, which also starts the first
	 * load. It then attaches the three button handlers.
	 */
	private void initView() {
		btnGoBack = (Button) mContext.findViewById(R.id.btn_goback);
		btnShare = (Button) mContext.findViewById(R.id.btn_share);
		btnSubscribe = (Button) mContext.findViewById(R.id.btn_subscribe);
		wvEntInfo = (WebView) mContext.findViewById(R.id.wv_ent_info);
		initWebView();

		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a push launch starts HomeActivity first; in every case this activity then
				// finishes.
				if (fromPush) {
					Intent intent = new Intent(mContext, HomeActivity.class);
					mContext.startActivity(intent);
				}
				mContext.finish();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The mall's QR code bitmap becomes the share image. The keyword serves as the
				 // title, and the mall's share text as the body.
				 Bitmap bitmap = UIHelper.getQRCodeBitmap(150);
				 
				 ShareContent content = new ShareContent();
				 content.setTitle(UIHelper.getKeyword());
				 content.setContent(UIHelper.getShareCont());
				 content.setKeyword(UIHelper.getKeyword());
				 content.setImage(bitmap);
				 content.setUrl("http://www.portal.example");
				 
				 // Kept in a field so that onActivityResult can forward results to the share menu.
				 sharePop = SouyueAPIManager.getShareMenu(mContext, content);
				 
				 // The menu pulls up from the footer bar of MainActivity's layout.
				 View parent = mContext.findViewById(R.id.main_linearlayout_footer);
				 sharePop.showPullUp(parent);
			}
		});
		btnSubscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subscribe();
			}
		});
	}

	/**
	 * Closes the stream when it is present. A close failure is printed, not rethrown.
	 */
	private void closeStream(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加订阅词
	 */
	private void subscribe() {
		// Hidden at once so it cannot be tapped again while the request is running; the error
		// callback shows it again.
		btnSubscribe.setVisibility(View.GONE);
		SouyueAPIManager
				.getInstance()
				.subscribeAddEntWord(UIHelper.getKeyword(),
						String.valueOf(UIHelper.getMall_id()),
						new SouyueAPIManager.OnSubscribeResult() {

							@Override
							public void onSubscribeSuccess(
									final List<String> wordIds,
									HttpJsonResponse response) {
								// Records an "update" flag in shared preferences after every
								// successful subscribe.
								SYSharedPreferences.getInstance().putBoolean(
										"update", true);
								btnSubscribe.setVisibility(View.GONE);
								showSubBtn = false;
								// A logged-in user's member card is fetched to see whether this
								// subscribe earned one. An anonymous user only gets the success
								// toast.
								if (SouyueAPIManager.isLogin()) {
									HttpHelper.getCard(SouyueAPIManager
											.getUserInfo().userId(), UIHelper
											.getMall_id(),
											new ObjectHttpListener<Card>() {
												@Override
												public void onSuccess(
														Card result) {
													// The card dialog appears only for a new card whose
													// card_set equals Company.CARD_IS_SET. Any other
													// card gets the plain success toast instead.
													if (result.isIs_new()
															&& result
																	.getCard_set() == Company.CARD_IS_SET) {
														AlertDialog dlg = new android.app.AlertDialog.Builder(
																getActivity())
																.create();
														dlg.setTitle("会员卡");
														dlg.setMessage("订阅成功，恭喜你获得一张"
																+ UIHelper
																		.getKeyword()
																+ "会员卡");
														dlg.setCancelable(true);
														dlg.setButton(
																AlertDialog.BUTTON_POSITIVE,
																"查看",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		UIHelper.showCard(
																				getActivity(),
																				Card.CardColor.DEFAULT);
																	}
																});
														dlg.setButton(
																AlertDialog.BUTTON_NEGATIVE,
																"取消",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
														dlg.show();
													} else {
														// The toast needs at least one returned word id; an
														// empty list ends silently.
														if (wordIds.size() > 0) {
															UIHelper.ToastMessage(
																	getActivity(),
																	"订阅成功");
														}
													}
												}

												// The list callback does nothing; only the
												// single-Card form is acted on.
												@Override
												public void onSuccess(
														List<Card> result) {

												}

												@Override
												public void onFailure(
														Throwable error,
														String msg) {
													// subscribed all the same; only the card is unknown
													if (wordIds.size() > 0) {
														UIHelper.ToastMessage(
																getActivity(),
																"订阅成功");
													}
												}
											});
								} else {
									if (wordIds.size() > 0) {
										UIHelper.ToastMessage(getActivity(),
												"订阅成功");
									}
								}
							}

							@Override
							public void onSubscribeError(AjaxStatus mAjaxStatus) {
								// Shows the button again, after it was hidden at the start, so the
								// user can retry. showSubBtn is not changed.
								btnSubscribe.setVisibility(View.VISIBLE);
								UIHelper.ToastMessage(mContext, "订阅失败，请重试");
							}
						});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded whatever the result code, before the checks below.
		if(sharePop!=null){
			sharePop.onActivityResult(requestCode, resultCode, data);
		}
		// Only RESULT_OK goes on. Request 100 retries the subscribe, and a card login opens the
		// card screen only if the login took effect.
		if (mContext.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100:
				subscribe();
				break;
			case UIHelper.REQUEST_LOGIN_CARD:
				if (SouyueAPIManager.isLogin()) {
					UIHelper.showCard(mContext, Card.CardColor.DEFAULT);
				}
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = wvEntInfo.getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");

		// JavaScript must be on for the page to call the JsInterface bridge.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置可以访问文件
		settings.setAllowFileAccess(true);

		settings.setPluginsEnabled(true);
		settings.setSaveFormData(true);

		settings.setLoadsImagesAutomatically(true);

		// Only page start and page finish are overridden, so link handling stays as the default
		// WebViewClient's.
		wvEntInfo.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Set when a load starts, so bridge calls are checked against the page now loading.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This and the page's loadingFinished call can both hide the loading view;
				// whichever comes first hides it.
				progress.goneLoading();
			}
		});
		loadUrl();
	}

	/**
	 * Builds the page request from the mall id, the URL-encoded keyword, the screen width in
	 * pixels, and isWifi, which is 1 when image loading is on and 0 otherwise. For example, mall 7
	 * on a 720-pixel-wide screen with images on yields mall_id=7, width=720 and isWifi=1.
	 */
	private void loadUrl() {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		String url = AppRestClient.API_URL_HOMEPAGE + "?mall_id="
				+ UIHelper.getMall_id() + "&mall_name="
				+ AppRestClient.encode(UIHelper.getKeyword(), AppRestClient.UTF_8) + "&width=" + width + "&isWifi="
				+ (SettingsManager.getInstance().isLoadImage() ? "1" : "0");

		Log.i("entinfo", url);

		// Registered before the load so the page can find window.ent. The refresh path calls this
		// method again and registers the bridge again under the same name.
		wvEntInfo.addJavascriptInterface(new JsInterface(), "ent");
		wvEntInfo.loadUrl(url);
	}

	/** Whether the page now loading is the mall's own (ent.example over http), as on the square. */
	private boolean isEntPage() {
		// Parses the URL of the page now loading; with no load yet it is null and the result is
		// false. The host must match the mall host exactly, ignoring case, so a subdomain or an
		// https page is refused.
		Uri page = currentPageUrl == null ? null : Uri.parse(currentPageUrl);
		return page != null && "ent.example".equalsIgnoreCase(page.getHost()) && "http".equalsIgnoreCase(page.getScheme());
	}

	/** Methods the mall page calls from JavaScript; those that open screens do nothing for other pages. */
	class JsInterface {
		@JavascriptInterface
		public void redirectNewsCate(long cate_id) {
			if (!isEntPage())
				return;
			UIHelper.showEntNews(mContext, cate_id);
		}

		@JavascriptInterface
		public void redirectNews(long news_id) {
			if (!isEntPage())
				return;
			UIHelper.showNews(mContext, news_id);
		}

		@JavascriptInterface
		public void redirectGoodsCate(long cate_id, String cate_name) {
			if (!isEntPage())
				return;
			UIHelper.showProductListRedirect(mContext, cate_id, cate_name);
		}

		@JavascriptInterface
		public void redirectCommentList(int type) {
			if (!isEntPage())
				return;
			// The comment type is set before the switch so that the comment tab opens on that
			// type.
			mContext.setCommentType(type);
			mContext.switchFragment(MainActivity.SCROLL_VIEW_NEWS);
		}

		@JavascriptInterface
		public void subscribe() {
			if (!isEntPage())
				return;
			// Despite its name, this opens the member card screen; it does not call the fragment's
			// own subscribe().
			UIHelper.showCard(mContext, Card.CardColor.DEFAULT);
		}

		@JavascriptInterface
		public void redirectProduct(long gd_id) {
			if (!isEntPage())
				return;
			UIHelper.showProductRedirect(mContext, gd_id, "");
		}

		@JavascriptInterface
		public void callTelephone(String tel_num) {
			if (!isEntPage())
				return;
			UIHelper.openTelephone(mContext, tel_num);
		}

		@JavascriptInterface
		public void mapLocation(String address, double longitude, double latitude) {
			if (!isEntPage())
				return;
			// The address argument is unused; only the coordinates reach the map, longitude first.
			UIHelper.goToMapLocation(mContext, longitude,latitude);
		}

		@JavascriptInterface
		public void loadingFinished() {
			// This is the only bridge method without the page check. The hide is posted to the UI
			// thread because bridge calls arrive on a WebView thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.goneLoading();
				}
			});
		}
	}
}
