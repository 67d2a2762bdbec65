/*
 * Builds a dialog that offers a guest two paths: carry on through the caller's listener, or go to
 * LoginActivity. The title is picked from type, and the message comes from a string resource id.
 */
package com.veldania.souyue.uikit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.LoginActivity;

/**
 * Tells a guest that this is better done logged in: "登录" opens LoginActivity, the confirm
 * button goes on as a guest through the given listener. type 0: digest share, 1: friends share.
 */
public class LoginAlert extends AlertDialog {

	public LoginAlert(Context context, DialogInterface.OnClickListener listener) {
		// Uses the default message and type -1, which falls through to the generic login title.
		this(context, listener, R.string.login_alert_msg, -1);
	}

	public LoginAlert(final Context context, DialogInterface.OnClickListener listener, int msg, int type) {
		super(context);
		// Only 0 and 1 pick a share title; every other value gets the login title.
		setTitle(type == 0 ? R.string.share_to_digest : type == 1 ? R.string.share_to_friends
				: R.string.login_alert_title);
		setMessage(context.getString(msg));
		setButton(BUTTON_POSITIVE, context.getString(R.string.login_alert_go_on), listener);
		// The negative slot holds the login button. It starts LoginActivity with Only_Login set to
		// true, and the dialog then closes as it does for any button.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.login_alert_login),
				(dialog, which) -> {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("Only_Login", true);
					context.startActivity(intent);
				});
	}
}
