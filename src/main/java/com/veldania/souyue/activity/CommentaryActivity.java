/*
 * Shows an article's comments page by page and posts new ones. initViews restores any draft from
 * MainApplication.inputContents and calls initList, which builds the list, footer and progress
 * helper, then loads the first page through clickRefresh. Http answers by calling
 * commentListSuccess, commentAddSuccess or onHttpError. Subclasses swap the layout in initViews
 * and the request in loadPage but keep these callbacks. The draft is written back in onPause and
 * cleared once a post succeeds.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.CommentaryAdapter;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.Commentary;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

import java.util.Collections;
import java.util.List;

/**
 * An article's comments (extra "searchResultItem"): the list from the server, page by page,
 * and a box to post one. The number posted goes back to the reader as "comment_count".
 */
public class CommentaryActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, ProgressBarHelper.ProgressBarClickListener {
	/**
	 * A page that returns exactly this many comments is taken to have more behind it.
	 */
	static final int PSIZE = 20;
	private SearchResultItem searchResultItem;
	protected Http http;
	protected CommentaryAdapter adapter;
	private ProgressBarHelper pbHelp;
	private EditText et_comment;
	private Button btn_send;
	private View btn_more;
	private TextView tv_empty;
	/** Comments posted from this screen. */
	private int posted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.commentary);
		searchResultItem = (SearchResultItem) getIntent().getSerializableExtra("searchResultItem");
		et_comment = (EditText) findView(R.id.et_comment);
		et_comment.setText(MainApplication.inputContents);
		btn_send = (Button) findView(R.id.btn_send_comment);
		btn_send.setOnClickListener(this);
		initList(R.string.comment_title, R.id.lv_comments, R.id.tv_no_comment);
	}

	/** The title bar and the paged list (its "more" footer and empty text); loads the first page. */
	protected void initList(int title, int list, int empty) {
		((TextView) findView(R.id.activity_bar_title)).setText(title);
		findView(R.id.goBack).setOnClickListener(this);
		tv_empty = (TextView) findView(empty);
		ListView lv = (ListView) findView(list);
		btn_more = View.inflate(this, R.layout.load_more_footer, null);
		btn_more.setOnClickListener(this);
		lv.addFooterView(btn_more);
		// Hidden until a full page arrives.
		btn_more.setVisibility(View.GONE);
		adapter = new CommentaryAdapter(this);
		lv.setAdapter(adapter);
		http = new Http(this);
		pbHelp = new ProgressBarHelper(this, null);
		pbHelp.setProgressBarClickListener(this);
		clickRefresh();
	}

	@Override
	public void clickRefresh() {
		pbHelp.showLoading();
		loadPage();
	}

	/** Asks for the page after the items shown. */
	protected void loadPage() {
		// The offset is the number of items already shown. After 20 comments, the next request
		// starts at 20 and asks for 20.
		http.commentList(searchResultItem.url(), adapter.getCount(), PSIZE);
	}

	public void commentListSuccess(List<Commentary> list) {
		pbHelp.goneLoading();
		adapter.add(list, false);
		// Example: 20 items show "more", and 7 hide it. A last page of exactly 20 still shows it;
		// the next tap then returns an empty list, which hides it.
		btn_more.setVisibility(list.size() == PSIZE ? View.VISIBLE : View.GONE);
		// Checked against the adapter's total, not the page, so an empty later page does not bring
		// back the empty text.
		tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void commentAddSuccess(Commentary c) {
		btn_send.setEnabled(true);
		adapter.add(Collections.singletonList(c), true);
		tv_empty.setVisibility(View.GONE);
		et_comment.setText("");
		MainApplication.inputContents = "";
		// Each result replaces the last, so the caller always gets the running total, e.g. 2 after
		// two posts.
		posted++;
		Intent data = new Intent();
		data.putExtra("comment_count", posted);
		setResult(RESULT_OK, data);
		SouYueToast.makeText(this, R.string.comment_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		// A failed post re-enables send for a retry; the typed text stays in the box.
		if ("commentAdd".equals(methodName)) {
			btn_send.setEnabled(true);
			SouYueToast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
		} else if (adapter.getCount() == 0) {
			pbHelp.showNetError();
		} else {
			pbHelp.goneLoading();
			SouYueToast.makeText(this, R.string.comment_load_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_more) {
			// Hidden while the page loads so it cannot be tapped twice; commentListSuccess decides
			// whether it shows again.
			btn_more.setVisibility(View.GONE);
			loadPage();
		} else if (v.getId() == R.id.btn_send_comment) {
			String content = et_comment.getText().toString().trim();
			if (content.length() == 0) {
				SouYueToast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			User user = SYUserManager.getInstance().getUser();
			// Stays disabled until commentAddSuccess or onHttpError, so one tap sends one request.
			btn_send.setEnabled(false);
			http.commentAdd(user.token(), user.name(), searchResultItem.url(), searchResultItem.title(),
					searchResultItem.keyword(), searchResultItem.srpId(), content);
		} else {
			// Any other click is the back button.
			finish();
		}
	}

	/** An unsent comment is kept for the next time the screen opens. */
	@Override
	protected void onPause() {
		super.onPause();
		// et_comment is set in initViews, so it is null only if that never ran.
		if (et_comment != null)
			MainApplication.inputContents = et_comment.getText().toString();
	}
}
