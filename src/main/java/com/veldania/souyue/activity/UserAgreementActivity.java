/*
 * Shows the agreement text laid out in the user_agreement layout, under a title from resources.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;

/**
 * The disclaimer, from resources; right swipe closes the screen.
 */
public class UserAgreementActivity extends RightSwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.user_agreement_title);
		// Enabled after the layout is set, so the swipe applies to this screen.
		setCanRightSwipe(true);
	}
}
