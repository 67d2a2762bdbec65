/*
 * Passes the keyword, the srpId and the image setting to a SubFolderKeywordFragment and adds it to
 * the content area. When the fragment calls onShareListener for the first time, the activity
 * searches the tab row for a TextView whose text equals currentTitle and clicks it.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.fragment.SubFolderKeywordFragment;
import com.veldania.souyue.module.GroupKeywordItem;
import com.veldania.souyue.utils.SettingsManager;

/**
 * The keyword page (extras keyword, srpId, currentTitle): the keyword in the title bar over a
 * SubFolderKeywordFragment; once the channels are in, the channel titled currentTitle is opened.
 */
public class SRPActivity extends BaseActivity implements SubFolderKeywordFragment.ShareListener {
	private SubFolderKeywordFragment fragment;
	private String currentTitle;
	/**
	 * Created in onCreate, so it posts to the main thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srp);
		String keyword = getIntent().getStringExtra("keyword");
		currentTitle = getIntent().getStringExtra("currentTitle");
		((TextView) findView(R.id.activity_bar_title)).setText(keyword);
		View back = findView(R.id.goBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(v -> finish());

		GroupKeywordItem item = new GroupKeywordItem();
		item.keyword_$eq(keyword);
		item.srpId_$eq(getIntent().getStringExtra("srpId"));
		Bundle args = new Bundle();
		args.putSerializable(SubFolderKeywordFragment.KEYWORD, item);
		args.putBoolean(SubFolderKeywordFragment.IMGABLE, SettingsManager.getInstance().isLoadImage());
		fragment = new SubFolderKeywordFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.srp_content, fragment).commit();
	}

	/** Told once the channels are in: opens the channel titled currentTitle, as a tap on its tab would. */
	@Override
	public void onShareListener(boolean canShare) {
		final String title = currentTitle;
		// Cleared before use, so later onShareListener calls do not switch channels again.
		currentTitle = null;
		if (title == null)
			return;
		// Posted to run after the current work on the main thread, not inside the fragment's
		// callback.
		handler.post(() -> {
			// The nav layout's first child holds the tabs. Only its direct TextView children are
			// compared, and every match is clicked.
			ViewGroup tabs = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.subscription_nav_layout))
					.getChildAt(0);
			for (int i = 0; i < tabs.getChildCount(); i++)
				if (tabs.getChildAt(i) instanceof TextView
						&& title.equals(((TextView) tabs.getChildAt(i)).getText().toString()))
					tabs.getChildAt(i).performClick();
		});
	}
}
