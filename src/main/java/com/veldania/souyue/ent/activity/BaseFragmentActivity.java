package com.veldania.souyue.ent.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the enterprise part's screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
