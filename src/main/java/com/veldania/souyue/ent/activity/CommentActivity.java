/*
 * Lets the user score the current mall and write a comment, posted with HttpHelper.addComment. The
 * text is checked before the score, and the submit button is disabled while posting. A failure
 * enables the button again and shows a retry message.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.ui.UIHelper;

/**
 * Writing a comment on the current mall: a score and a text, sent with HttpHelper.addComment;
 * an empty text is refused. Once posted the screen closes with RESULT_OK so the lists reload.
 */
public class CommentActivity extends BaseActivity {
	private RatingBar rating;
	private EditText content;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_comment);
		UIHelper.titleBar(this, R.string.ent_comment_title);
		rating = (RatingBar) findViewById(R.id.comment_rating);
		content = (EditText) findViewById(R.id.comment_text);
		submit = (Button) findViewById(R.id.comment_submit);
		submit.setOnClickListener(v -> send());
	}

	private void send() {
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			UIHelper.ToastMessage(this, "评论内容不能为空");
			return;
		}
		// A score under one star, such as 0 or 0.5, is refused with a prompt.
		if (rating.getRating() < 1) {
			UIHelper.ToastMessage(this, "请给商家打分");
			return;
		}
		// Blocks a second post while the first is in flight.
		submit.setEnabled(false);
		HttpHelper.addComment(rating.getRating(), text, "", "", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				UIHelper.ToastMessage(CommentActivity.this, "评论成功");
				// RESULT_OK lets CommentFragment reload its counts and lists.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				super.onFailure(error, msg);
				submit.setEnabled(true);
				UIHelper.ToastMessage(CommentActivity.this, "评论失败，请重试");
			}
		});
	}
}
