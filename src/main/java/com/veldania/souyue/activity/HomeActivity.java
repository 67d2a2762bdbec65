/*
 * Sends each home button to its screen, and first makes sure a user exists. onCreate asks for a
 * guest when SYUserManager has none. onClick starts the chosen screen at once if a user is stored;
 * otherwise it keeps the intent in pending and asks for a guest again. The guest callback stores
 * the user and starts pending, or on error drops pending and shows a toast.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.ent.activity.EntSquareActivity;
import com.veldania.souyue.ent.activity.UserCommentListActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

/**
 * The launcher screen: one button per part of the app.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/** The part tapped while there was no user yet: opened once the guest has arrived. */
	private Intent pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// First start: there is always a current user, a guest until someone logs in.
		if (SYUserManager.getInstance().getUser() == null)
			guest();
		for (int id : new int[] { R.id.home_plaza, R.id.home_srp, R.id.home_my_info,
				R.id.home_account_bound, R.id.home_about, R.id.home_ent_square, R.id.home_my_comments })
			findView(id).setOnClickListener(this);
	}

	/**
	 * Each call makes its own Http. If two requests are in flight, both store a user, and pending
	 * is started by whichever answers first, then cleared.
	 */
	private void guest() {
		new Http(new IHttpListener() {
			public void guestSuccess(User user) {
				SYUserManager.getInstance().setUser(user);
				if (pending != null)
					startActivity(pending);
				pending = null;
			}

			public void onHttpError(String methodName, AjaxStatus status) {
				pending = null;
				SouYueToast.makeText(HomeActivity.this, R.string.nonetworkerror, Toast.LENGTH_SHORT).show();
			}
		}).guest();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_plaza:
			intent.setClass(this, PlazaHomeActivity.class);
			break;
		case R.id.home_srp:
			intent.setClass(this, SRPActivity.class);
			// Opens a fixed keyword page with srpId "1".
			intent.putExtra("keyword", "搜悦");
			intent.putExtra("srpId", "1");
			break;
		case R.id.home_my_info:
			intent.setClass(this, MyInfoActivity.class);
			break;
		case R.id.home_account_bound:
			intent.setClass(this, AccountBoundActivity.class);
			break;
		case R.id.home_about:
			intent.setClass(this, AboutActivity.class);
			break;
		case R.id.home_ent_square:
			intent.setClass(this, EntSquareActivity.class);
			break;
		case R.id.home_my_comments:
			intent.setClass(this, UserCommentListActivity.class);
			break;
		}
		// Every view given this listener in onCreate has a case above, so the intent always has a
		// target class.
		if (SYUserManager.getInstance().getUser() != null)
			startActivity(intent);
		else {
			// Only the latest tap is kept; an earlier pending intent is replaced.
			pending = intent;
			guest();
		}
	}
}
