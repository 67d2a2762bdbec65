/*
 * onCreate reads the SelfCreateItem from the intent, shows its column name and finds the fields of
 * the layout given by layoutId. On send, the title and text are checked, written onto the item and
 * posted with the user's token. selfCreateAddSuccess returns RESULT_OK and closes; onHttpError
 * re-enables send and shows a toast.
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
import com.veldania.souyue.module.SelfCreateItem;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

/**
 * Writes a post to a keyword's column (extra "selfCreateItem") and sends it through the server;
 * empty text is refused. The weibo form has only the text; SendBlogActivity adds a title.
 */
public class SendWeiboActivity extends BaseActivity implements IHttpListener, View.OnClickListener {
	private SelfCreateItem sci;
	/** Null in the weibo form. */
	private EditText et_title;
	private EditText et_content;
	private View btn_send;

	/**
	 * Subclasses override only this. A title is required exactly when the layout has
	 * R.id.et_send_title.
	 */
	protected int layoutId() {
		return R.layout.send_weibo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		sci = (SelfCreateItem) getIntent().getSerializableExtra("selfCreateItem");
		((TextView) findView(R.id.activity_bar_title)).setText(sci.column_name());
		findView(R.id.goBack).setOnClickListener(this);
		et_title = (EditText) findView(R.id.et_send_title);
		et_content = (EditText) findView(R.id.et_send_content);
		btn_send = findView(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other click is the back button.
		if (v != btn_send) {
			finish();
			return;
		}
		// Without a title field, the title is sent as an empty string.
		String title = et_title == null ? "" : et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		if (et_title != null && title.length() == 0) {
			SouYueToast.makeText(this, R.string.send_title_empty, Toast.LENGTH_SHORT).show();
		} else if (content.length() == 0) {
			SouYueToast.makeText(this, R.string.send_content_empty, Toast.LENGTH_SHORT).show();
		} else {
			sci.title_$eq(title);
			sci.content_$eq(content);
			// Disabled so one tap sends one post; onHttpError turns it back on.
			btn_send.setEnabled(false);
			new Http(this).selfCreateAdd(SYUserManager.getInstance().getUser().token(), sci);
		}
	}

	/**
	 * The returned id is not used; success only reports RESULT_OK and closes.
	 */
	public void selfCreateAddSuccess(Long id) {
		SouYueToast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		btn_send.setEnabled(true);
		SouYueToast.makeText(this, R.string.send_fail, Toast.LENGTH_SHORT).show();
	}
}
