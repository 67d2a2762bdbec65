package com.veldania.souyue.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.CommentaryAdapter;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.Commentary;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.ui.SouYueToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A question of a keyword's Q&A channel (extras md5, id, kid, sameaskcount, answercount,
 * description, name, face, date) and its answers from the server, page by page.
 */
public class QADetailsActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, ProgressBarHelper.ProgressBarClickListener {
	private static final int PSIZE = 20;
	private Http http;
	private CommentaryAdapter adapter;
	private ProgressBarHelper pbHelp;
	private View btn_more;
	private TextView tv_no_answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_details);
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.qa_title);
		findView(R.id.goBack).setOnClickListener(this);
		((TextView) findView(R.id.tv_qa_name)).setText(extra("name"));
		((TextView) findView(R.id.tv_qa_date)).setText(date(extra("date")));
		((TextView) findView(R.id.tv_qa_description)).setText(extra("description"));
		((TextView) findView(R.id.tv_qa_counts)).setText(getString(R.string.qa_counts,
				extra("sameaskcount"), extra("answercount")));
		ImageView face = (ImageView) findView(R.id.iv_qa_face);
		if (!TextUtils.isEmpty(extra("face")))
			new AQuery(this).id(face).image(extra("face"), true, true);
		tv_no_answer = (TextView) findView(R.id.tv_no_answer);
		ListView lv = (ListView) findView(R.id.lv_answers);
		btn_more = View.inflate(this, R.layout.load_more_footer, null);
		btn_more.setOnClickListener(this);
		lv.addFooterView(btn_more);
		btn_more.setVisibility(View.GONE);
		adapter = new CommentaryAdapter(this);
		lv.setAdapter(adapter);
		http = new Http(this);
		pbHelp = new ProgressBarHelper(this, null);
		pbHelp.setProgressBarClickListener(this);
		clickRefresh();
	}

	/** An extra as text, whatever its type; "" when absent. */
	private String extra(String key) {
		Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
		return v == null ? "" : v.toString();
	}

	/** A time in ms shown as a date; other text as it is. */
	private static String date(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(s)));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	@Override
	public void clickRefresh() {
		pbHelp.showLoading();
		http.wendaAnswers(extra("md5"), extra("id"), adapter.getCount(), PSIZE);
	}

	public void wendaAnswersSuccess(List<Commentary> list) {
		pbHelp.goneLoading();
		adapter.add(list, false);
		btn_more.setVisibility(list.size() == PSIZE ? View.VISIBLE : View.GONE);
		tv_no_answer.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		if (adapter.getCount() == 0) {
			pbHelp.showNetError();
		} else {
			pbHelp.goneLoading();
			SouYueToast.makeText(this, R.string.comment_load_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_more) {
			btn_more.setVisibility(View.GONE);
			http.wendaAnswers(extra("md5"), extra("id"), adapter.getCount(), PSIZE);
		} else {
			finish();
		}
	}
}
