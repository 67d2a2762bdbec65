/*
 * Asks the user to confirm subscribing to a keyword and, on OK, posts subscribeAdd through Http
 * with this screen as the listener. Success sets the stored "update" flag, notifies other screens
 * by broadcast, shows a toast and closes. Failure shows a toast and enables OK again. Cancel just
 * closes.
 */
package com.veldania.souyue.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;

/**
 * Subscribes the user to a keyword (extras "keyword", "srpId"); on success it broadcasts
 * "changeText" with a positive "changeText" and the reader page's "fragmentPos".
 */
public class SubscriptionDialog extends BaseActivity implements IHttpListener, View.OnClickListener {
	private String keyword;
	private String srpId;
	private int fragmentPos;
	private View btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_dialog);
		keyword = getIntent().getStringExtra("keyword");
		srpId = getIntent().getStringExtra("srpId");
		// Defaults to 0 when the extra is absent; it is only passed back in the broadcast.
		fragmentPos = getIntent().getIntExtra("fragmentPos", 0);
		((TextView) findView(R.id.tv_sub_keyword)).setText(getString(R.string.subscribe_dialog_msg, keyword));
		btn_ok = findView(R.id.btn_sub_ok);
		btn_ok.setOnClickListener(this);
		findView(R.id.btn_sub_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view, which here is only the cancel button, closes the dialog.
		if (v == btn_ok) {
			// Disabled so a double tap cannot send two subscriptions; onHttpError enables it
			// again.
			btn_ok.setEnabled(false);
			new Http(this).subscribeAdd(SYUserManager.getInstance().getUser().token(), keyword, srpId);
		} else {
			finish();
		}
	}

	public void subscribeAddSuccess(Long id) {
		// The stored "update" flag is set before the broadcast goes out.
		SYSharedPreferences.getInstance().putBoolean("update", true);
		Intent intent = new Intent("changeText");
		intent.putExtra("changeText", 1);
		intent.putExtra("fragmentPos", fragmentPos);
		sendBroadcast(intent);
		SouYueToast.makeText(this, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		btn_ok.setEnabled(true);
		SouYueToast.makeText(this, R.string.subscribe_fail, Toast.LENGTH_SHORT).show();
	}
}
