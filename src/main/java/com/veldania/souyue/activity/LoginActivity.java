/*
 * Checks that name and password are filled, then sends them through Http.login. loginSuccess
 * stores the user in SYUserManager before leaving, and onlyLogin from the intent decides whether
 * HomeActivity is started first. onHttpError is empty, so a failed login shows nothing and the
 * form stays.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

/**
 * Login with user name and password: a good answer stores the userType "1" user and closes the
 * screen (extra Only_Login: go back to the caller; otherwise go on to the home screen).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IHttpListener {
	private EditText et_username;
	private EditText et_password;
	private boolean onlyLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		onlyLogin = getIntent().getBooleanExtra("Only_Login", false);
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.login_title);
		et_username = (EditText) findView(R.id.et_login_username);
		et_password = (EditText) findView(R.id.et_login_password);
		findView(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = et_username.getText().toString().trim();
		// The password is not trimmed: spaces count, and a password of only spaces passes the
		// empty check.
		String password = et_password.getText().toString();
		if (name.length() == 0) {
			SouYueToast.makeText(this, R.string.login_empty_name, Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			SouYueToast.makeText(this, R.string.login_empty_password, Toast.LENGTH_SHORT).show();
		} else {
			new Http(this).login(name, password);
		}
	}

	public void loginSuccess(User user) {
		// Stored before finishing, so the screen that resumes next reads the logged-in user.
		SYUserManager.getInstance().setUser(user);
		SouYueToast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		// Without Only_Login the home screen is started on top, then this one closes.
		if (!onlyLogin)
			startActivity(new Intent(this, HomeActivity.class));
		setResult(RESULT_OK); // the card screen's callers open the card on it
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
	}
}
