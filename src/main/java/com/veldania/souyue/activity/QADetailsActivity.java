/*
 * Reuses CommentaryActivity's list, paging and callbacks for a question's answers. initViews fills
 * the question header from the intent instead of building the comment box, then initList loads the
 * first page. loadPage asks for answers by md5 and id, and the answers callback hands the list to
 * commentListSuccess.
 */
package com.veldania.souyue.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.module.Commentary;
import com.veldania.souyue.utils.StringUtils;

import java.util.List;

/**
 * A question of a keyword's Q&A channel (extras md5, id, kid, sameaskcount, answercount,
 * description, name, face, date) and its answers from the server, page by page.
 */
public class QADetailsActivity extends CommentaryActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.qa_details);
		((TextView) findView(R.id.tv_qa_name)).setText(extra("name"));
		((TextView) findView(R.id.tv_qa_date)).setText(StringUtils.convertDate(extra("date")));
		((TextView) findView(R.id.tv_qa_description)).setText(extra("description"));
		((TextView) findView(R.id.tv_qa_counts)).setText(getString(R.string.qa_counts,
				extra("sameaskcount"), extra("answercount")));
		if (!TextUtils.isEmpty(extra("face")))
			new AQuery(this).id(findView(R.id.iv_qa_face)).image(extra("face"), true, true);
		initList(R.string.qa_title, R.id.lv_answers, R.id.tv_no_answer);
	}

	/** An extra as text, whatever its type; "" when absent. */
	private String extra(String key) {
		// Extras may be numbers or strings; toString turns both into text, e.g. an int 5 becomes
		// "5".
		Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return v == null ? "" : v.toString();
	}

	@Override
	protected void loadPage() {
		http.wendaAnswers(extra("md5"), extra("id"), adapter.getCount(), PSIZE);
	}

	public void wendaAnswersSuccess(List<Commentary> list) {
		commentListSuccess(list);
	}
}
