package com.veldania.souyue.ent.activity;

import android.app.Activity;

/**
 * Base of the enterprise part's plain screens.
 */
public class BaseActivity extends Activity {
}
