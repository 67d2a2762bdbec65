/*
 * Shows the current nickname from the intent and, on save, sends the trimmed name with the
 * intent's token. Http then calls updateNicknameSuccess, which copies the server's name onto the
 * stored user, saves it through SYUserManager and closes. onHttpError does nothing, so a failed
 * save leaves the screen open with no message.
 */
package com.veldania.souyue.activity;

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
 * Edits the nickname (extras username_nickname, username_token): saved on the server, then in
 * SYUserManager.
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener, IHttpListener {
	private EditText et_nickname;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nickname);
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.edit_nickname_title);
		et_nickname = (EditText) findView(R.id.et_nickname);
		et_nickname.setText(getIntent().getStringExtra("username_nickname"));
		token = getIntent().getStringExtra("username_token");
		findView(R.id.btn_nickname_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The save button is the only view with this listener, so every click is a save. Trimming
		// makes an all-space name count as empty.
		String name = et_nickname.getText().toString().trim();
		if (name.length() == 0) {
			SouYueToast.makeText(this, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		new Http(this).updateNickname(token, name);
	}

	public void updateNicknameSuccess(User saved) {
		User user = SYUserManager.getInstance().getUser();
		// Only the name comes from the answer; the rest of the stored user, such as its token, is
		// kept.
		user.name_$eq(saved.name());
		SYUserManager.getInstance().setUser(user);
		SouYueToast.makeText(this, R.string.nickname_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
	}
}
