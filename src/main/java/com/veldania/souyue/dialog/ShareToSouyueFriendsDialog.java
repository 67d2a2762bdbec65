/*
 * Sends a share of one search result item, with an optional note, to the user's friends from a
 * dialog-style screen. The item arrives as a serialized extra and its title heads the dialog. Send
 * posts the keyword, srpId, title, URL and trimmed note through Http, with this screen as the
 * listener. The send button is disabled while a request runs, and only an HTTP error enables it
 * again.
 */
package com.veldania.souyue.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

/**
 * Shares an article or keyword page (extra searchResultItem) with a note (extra content, editable)
 * to the user's Souyue friends through the server.
 */
public class ShareToSouyueFriendsDialog extends Activity implements View.OnClickListener, IHttpListener {
	private SearchResultItem item;
	private EditText etContent;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_souyue_friends);
		item = (SearchResultItem) getIntent().getSerializableExtra("searchResultItem");
		((TextView) findViewById(R.id.share_friends_subject)).setText(item.title());
		etContent = (EditText) findViewById(R.id.share_friends_content);
		etContent.setText(getIntent().getStringExtra("content"));
		btnSend = (Button) findViewById(R.id.share_friends_send);
		btnSend.setOnClickListener(this);
		findViewById(R.id.share_friends_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel is checked first, so it works offline too.
		if (v.getId() == R.id.share_friends_cancel) {
			finish();
			return;
		}
		// Without a network nothing is sent, and the button stays enabled.
		if (!Http.isNetworkAvailable()) {
			SouYueToast.makeText(this, R.string.nonetworkerror, Toast.LENGTH_SHORT).show();
			return;
		}
		User user = SYUserManager.getInstance().getUser();
		btnSend.setEnabled(false);
		// A guest sends a null token; the note is trimmed, so spaces alone become an empty note.
		new Http(this).shareToFriends(user == null ? null : user.token(), item.keyword(), item.srpId(),
				item.title(), item.url(), etContent.getText().toString().trim());
	}

	/**
	 * Confirms with a toast and closes; the send button stays disabled until the screen is gone.
	 */
	public void shareToFriendsSuccess(Long id) {
		SouYueToast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		// No message is shown here; enabling the button again lets the user retry.
		btnSend.setEnabled(true);
	}
}
