package com.veldania.souyue.activity;

import com.veldania.souyue.bases.BaseActivity;

/**
 * The launcher screen.
 */
public class HomeActivity extends BaseActivity {
}
