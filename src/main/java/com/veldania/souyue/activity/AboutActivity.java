/*
 * Shows the about screen: a version line and two tappable entries, one opening the user agreement
 * screen and one opening the official site in the in-app web screen, each sliding in from the
 * left. Right-swipe is enabled through the base class.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;
import com.veldania.souyue.utils.VersionUtils;

public class AboutActivity extends RightSwipeActivity implements View.OnClickListener{
    private TextView disclaimer;//免责声明
    private TextView website;//官方网站
    private TextView version;//版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_souyue);

        version = (TextView)findView(R.id.about_version);
        disclaimer = (TextView)findView(R.id.about_disclaimer);
        website = (TextView)findView(R.id.about_website);

        disclaimer.setOnClickListener(this);
        website.setOnClickListener(this);

        // The version text gets two leading spaces before it is shown.
        version.setText("  " + VersionUtils.getSouYueVersion(this));
        ((TextView) findViewById(R.id.activity_bar_title)).setText(getString(R.string.settingActivity_about));

        setCanRightSwipe(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_disclaimer:
                Intent intent = new Intent();
                intent.setClass(this, UserAgreementActivity.class);
                startActivity(intent);
                // overridePendingTransition has to run right after startActivity to replace the
                // default animation for that transition.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);             
                break;
            case R.id.about_website:
                Intent webIntent = new Intent();
                webIntent.setClass(this, WebSrcViewActivity.class);
                // The page address travels under the "source_url" extra key, so the receiving
                // screen must read that same key.
                webIntent.putExtra("source_url", "http://official-site.example");
                startActivity(webIntent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);             
                break;
        }
    }
}
