/*
 * Shows a QR-code name card for the current keyword and lets the user save it or share it. setData
 * sizes the code to the screen, shows it, and writes a bitmap of it to cacheFile; both saving and
 * sharing use that file. After the views are set up, the company info request loads the company
 * logo into code_logo. A share choice from the drop-down menu runs only when an SD card is present
 * and the network is available. The choice is then mapped to a share target, and a Weibo share
 * keeps its SSO handler so onActivityResult can complete authorization.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.sso.SsoHandler;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.content.IShareContentProvider;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.Company;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.service.SaveImageTask;
import com.veldania.souyue.share.ShareByEmailOrOther;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.share.ShareByTencentWeiboSSO;
import com.veldania.souyue.share.ShareByWeibo;
import com.veldania.souyue.share.ShareByWeixin;
import com.veldania.souyue.share.ShareMenu;
import com.veldania.souyue.utils.Utils;
import com.veldania.souyue.utils.ZSEncode;

import java.io.File;
import java.util.List;

/**
 * 二维码名片
 * 
 */
public class QRCodeActivity extends BaseFragmentActivity implements
		View.OnClickListener, IShareContentProvider, AdapterView.OnItemClickListener {

	private TextView qr_code_title;

	private TextView text;

	private ImageView img;

	private Button downloadQRBtn, shareBtn;

	private LinearLayout shareLayout;

	private Bitmap qrCodeBitmap;

	private ShareMenu shareMenu;

	private File cacheFile;

	/**
	 * The bitmap that is written to cacheFile. The image view shows the result of a separate
	 * getQRCodeBitmap call.
	 */
	private Bitmap cacheBitmap;
	
	/**
	 * Set only by the Weibo branch of dimensionalCodeShare; onActivityResult forwards results to
	 * it only when it is non-null.
	 */
	private SsoHandler mSsoHandler;

	private ImageFetcher imageFetcher;

	private ImageView code_logo;
	private TextView headTitle;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_qr_code);
		initView();
		setData();
		HttpHelper.getEntInfo(new ObjectHttpResponseHandler<Company>(
				Company.class) {

			@Override
			public void onSuccess(Company company) {
				// The fetcher is built inside the success callback and sized to code_logo's
				// current width, with its cache named "entimg". A failed request leaves the logo
				// view as it is.
				imageFetcher = new ImageFetcher(QRCodeActivity.this,
						code_logo.getWidth());
				imageFetcher.addImageCache(QRCodeActivity.this, "entimg");
				imageFetcher.loadImage(company.getCompany_logo(), code_logo);
			}

			@Override
			public void onSuccess(List<Company> objs) {

			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	private void setData() {
		qr_code_title.setText(UIHelper.getKeyword());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int size = width < height ? width : height;
		// Takes the shorter screen side, subtracts a 40dp margin, and keeps seven eighths of the
		// rest. On a 720x1280 screen with density 2 this gives (720-80)*7/8 = 560 pixels.
		size = (int) ((size - 40 * dm.density) * 7 / 8F);
		UIHelper.getQRCodeBitmap(size);
		String font = "<font color='#747474' size='24px'>";
		String normalfont = "<font color='#da1919' size='24px'>";
		String finfont = "</font>";
		text.setText(Html.fromHtml(font + "用\"" + finfont + normalfont + "搜悦"
				+ finfont + font + "\"扫一扫上面的二维码,即可订阅" + finfont));

		cacheBitmap = UIHelper.getQRCodeBitmap(size);
		img.setImageBitmap(UIHelper.getQRCodeBitmap(size));
		// cacheFile is null when no file can be made; the save button then shows a toast instead
		// of saving.
		cacheFile = UIHelper.createQRCodeFile(cacheBitmap);

	}

	private void initView() {
		qr_code_title = (TextView) findViewById(R.id.qr_code_title);
		qr_code_title.setText(UIHelper.getKeyword());

		text = (TextView) findViewById(R.id.qr_code_text);
		img = (ImageView) findViewById(R.id.qr_code_img);
		code_logo = (ImageView) findViewById(R.id.code_logo);

		downloadQRBtn = (Button) findViewById(R.id.qr_code_save);
		downloadQRBtn.setOnClickListener(this);
		downloadQRBtn.setVisibility(View.VISIBLE);

		shareBtn = (Button) findViewById(R.id.btn_share);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		shareLayout = (LinearLayout) findViewById(R.id.sharelayout);
		headTitle = (TextView) findViewById(R.id.main_head_title);
		headTitle.setText(R.string.qr_code_name_card);
		backBtn = (Button) findViewById(R.id.btn_goback);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QRCodeActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goback:
			finish();
			break;
		case R.id.qr_code_save:
			// The save runs in a SaveImageTask given the cached file's path.
			if (cacheFile == null) {
				UIHelper.ToastMessage(this, "请插入sd卡");
				return;
			}
			new SaveImageTask(this).execute(cacheFile.getAbsolutePath());
			break;
		case R.id.btn_share:
			shareMenu = new ShareMenu(this, true);
			shareMenu.setOnItemClickListener(this);
			// The menu reports the chosen item to this activity's onItemClick, which looks up the
			// share code from the menu's adapter.
			shareMenu.showAsDropDown(shareLayout, true);
			break;
		}

	}

	@Override
	public ShareContent getShareContent() {
		ShareContent shareContent = new ShareContent();
		shareContent.setKeyword(UIHelper.getKeyword());
		shareContent.setDimensionalcode(1);
		// Every share target gets the same cached QR image file, and the flag
		// setDimensionalcode(1) marks the content as a QR-code share.
		shareContent.setDimenImg(cacheFile);
		return shareContent;
	}

	/**
	 * Only the share button's visibility changes here, and isBtn has no effect.
	 */
	public void showTranslucentView(boolean show, boolean isBtn) {
		if (show) {
			shareBtn.bringToFront();
			shareBtn.setVisibility(View.VISIBLE);
		} else {
			shareBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The SD card check comes first, so without a card no share runs even when the network is
		// available.
		if (!Utils.isSDCardExist()) {
			Toast.makeText(MainApplication.getInstance(),
					getString(R.string.sdcard_exist), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (Http.isNetworkAvailable()) {
			Integer item = shareMenu.getAdapter().getItem(position);
			dimensionalCodeShare(item);
			shareMenu.dismiss();
		} else {
			UIHelper.ToastMessage(this, "网络不可用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 使用SSO授权必须添加如下代码
		 */
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 
	 * 二维码分享
	 * 
	 **/
	private void dimensionalCodeShare(Integer item){
		ShareContent shareContent = getShareContent();
		// Share codes 1, 6 and 7 go to Weibo, Renren and Tencent Weibo. Codes 2 and 3 both go to
		// Weixin, with the second argument false for 2 and true for 3, and code 4 goes to email.
		// Any other code does nothing.
		switch (item) {
		case 1:
			// The returned handler is stored because Weibo SSO finishes through onActivityResult.
			mSsoHandler = ShareByWeibo.getInstance().share(this, shareContent);
			break;
		case 6:
			ShareByRenren.getInstance().share(this, shareContent);
			break;
		case 7:
			ShareByTencentWeiboSSO.getInstance().share(this, shareContent);
			break;
		case 2:
			 ShareByWeixin.getInstance().share(shareContent, false);
			break;
		case 3:
			shareContent.setUrl(shareContent.getUrl());
			ShareByWeixin.getInstance().share(shareContent, true);
			break;
		case 4:
			ShareByEmailOrOther.shareByEmail(this, shareContent);
			break;
		}
	}
	
	public static void main(String[] args) {
		
		System.out.println("http://app.example/?t=e&k="+ZSEncode.encodeURI("示例商品名称"));
	}

}
