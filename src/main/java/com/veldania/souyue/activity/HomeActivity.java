package com.veldania.souyue.activity;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.utils.SYUserManager;

/**
 * The launcher screen.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First start: there is always a current user, a guest until someone logs in.
		if (SYUserManager.getInstance().getUser() == null)
			new Http(new IHttpListener() {
				public void guestSuccess(User user) {
					SYUserManager.getInstance().setUser(user);
				}

				public void onHttpError(String methodName, AjaxStatus status) {
				}
			}).guest();
	}
}
