/*
 * Common parent activity that adds findView, a short wrapper over findViewById.
 */
package com.veldania.souyue.bases;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Returns a plain View, so callers cast it to the widget type they need.
	 */
	public View findView(int id) {
		return findViewById(id);
	}
}
