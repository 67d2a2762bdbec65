package com.veldania.souyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.souyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutFromHomeShowsVersionAndOpensDisclaimerAndWebsite() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity about = Robolectric.buildActivity(AboutActivity.class, tap(home, R.id.home_about)).setup().get();
		assertEquals("  3.6", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		Intent disclaimer = tap(about, R.id.about_disclaimer);
		assertEquals(UserAgreementActivity.class.getName(), disclaimer.getComponent().getClassName());
		Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class, disclaimer).setup().get();
		assertEquals("免责声明", ((TextView) agreement.findViewById(R.id.activity_bar_title)).getText().toString());

		Intent website = tap(about, R.id.about_website);
		assertEquals(WebSrcViewActivity.class.getName(), website.getComponent().getClassName());
		assertEquals("http://official-site.example", website.getStringExtra("source_url"));
		Activity web = Robolectric.buildActivity(WebSrcViewActivity.class, website).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertTrue(shadowOf(view).getLastLoadedUrl().equals("http://official-site.example"));
	}
}
