/*
 * Request callback for HTTP calls. HTTP status, JSON code and JSON parse failures all end in one
 * debug log naming the request method. Business errors appear as a short toast. On token expiry
 * the stored user is removed and, if an Activity was given, the home screen opens.
 */
package com.veldania.souyue.net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

public class HttpContextImpl extends IHttpContext {
	private String method;
	private Activity activity;

	public HttpContextImpl(String methodName) {
		super();
		this.method = methodName;
	}
	
	public HttpContextImpl(String methodName,Activity activity) {
		super();
		this.method = methodName;
		this.activity = activity;
	}

	@Override
	public void onHttpCodeError(AjaxStatus status) {
		onServerError();
	}

	@Override
	public void onJsonCodeError(HttpJsonResponse resp) {
		onServerError();
	}

	@Override
	public void onJsonParseError() {
		onServerError();
	}

	private void onServerError() {
		// Failures of the "config" call are not logged.
		if (!"config".equals(method)) {
			Log.d("Http", "error on call:" + method);
		}
	}

	@Override
	public void onBusinessError(String msg) {
		SouYueToast.makeText(MainApplication.getInstance(), msg,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTokenExpired() {
		
		// The expiry toast appears only when the user's type is not "0".
		if (SYUserManager.getInstance().getUser() != null
				&& !SYUserManager.getInstance().getUser().userType().equals("0")) {
			SouYueToast.makeText(MainApplication.getInstance(), "您的登录已过期，请重新登录",
					Toast.LENGTH_SHORT).show();
		}

		// The user is removed whatever their type.
		User user = SYUserManager.getInstance().getUser();
		if (user != null) {
			SYUserManager.getInstance().delUser(user);
			if(activity != null){
				activity.startActivity(new Intent(activity, HomeActivity.class));
			}
		}
	}

}
