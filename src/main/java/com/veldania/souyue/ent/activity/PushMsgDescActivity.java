/*
 * Shows one push message passed in the "msg" extra: its title, its audit time, and a web page with
 * its description loaded from a URL built from the push id. Both the header back button and the
 * hardware back key open the enterprise home for the message's srp word and mall id, then close
 * this screen.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.model.PushMsg;
import com.veldania.souyue.ent.ui.UIHelper;

import java.text.SimpleDateFormat;

public class PushMsgDescActivity extends BaseFragmentActivity {
	private TextView pushTitle;
	private WebView desc;
	private Button goBack;
	private TextView title;
    private TextView push_create_time;
	private PushMsg pushMsg;
	
	/**
	 * Formats the audit time as year.month.day, with month and day not padded to two digits.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_push_msg_desc);
		pushMsg = (PushMsg) getIntent().getSerializableExtra("msg");
		initView();
	}
	
	private void initView() {
		pushTitle = (TextView) findViewById(R.id.push_msg_title);
		pushTitle.setText(pushMsg.getTitle());
		
		desc = (WebView) findViewById(R.id.push_msg_desc);
		goBack = (Button) findViewById(R.id.btn_goback);
		goBack.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.main_head_title);
		push_create_time = (TextView) findViewById(R.id.push_create_time);
		push_create_time.setText(sdf.format(pushMsg.getAudit_time()));
		title.setText(R.string.ent_push_msg);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Does the same as onKeyDown's back branch, so both ways of leaving go to the same
				// enterprise home page.
				UIHelper.showEntHomeFromSouyue(PushMsgDescActivity.this, pushMsg.getSrp_word(), pushMsg.getMall_id(), true);
				finish();
			}
		});
		
		
		desc.getSettings().setSupportZoom(true);
		desc.getSettings().setBuiltInZoomControls(true);
		desc.getSettings().setDefaultTextEncodingName("UTF-8");
		// The description view is made visible only from onPageFinished, that is, after a page has
		// finished loading.
		desc.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				desc.setVisibility(View.VISIBLE);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The URL depends only on the push id. It is logged before loading so the request can be
		// traced.
		String descUrl = HttpHelper.getPushDescUrl(pushMsg.getPush_id());
		Log.i("desc url", descUrl);
		desc.loadUrl(descUrl);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	UIHelper.showEntHomeFromSouyue(this, pushMsg.getSrp_word(), pushMsg.getMall_id(), true);
    		finish();
        } else {
           return super.onKeyDown(keyCode, event);
        }
        // Reached only for the back key. Returning true consumes the event, so the activity
        // handles back itself instead of the default behaviour.
        return true;
    }
}
