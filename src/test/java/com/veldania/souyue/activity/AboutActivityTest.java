/*
 * Reaches the about screen from the launcher and checks its version line. It then checks that the
 * disclaimer and website entries each start the right screen, with the expected title or loaded
 * URL.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.assertEquals;

import com.veldania.souyue.R;
import com.veldania.souyue.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutFromHomeShowsVersionAndOpensDisclaimerAndWebsite() throws Exception {
		StubServer.start().reset(); // the launcher opens a part once it has its guest
		AboutActivity about = fromHome(R.id.home_about, AboutActivity.class);
		// The two leading spaces are part of the text the screen sets before the version.
		assertEquals("  3.6", text(about, R.id.about_version));
		about.findViewById(R.id.about_disclaimer).performClick();
		assertEquals("免责声明", text(started(UserAgreementActivity.class), R.id.activity_bar_title));
		about.findViewById(R.id.about_website).performClick();
		// started consumes each intent in turn, so the two clicks are checked in the order they
		// were made.
		assertEquals("http://official-site.example", url(started(WebSrcViewActivity.class), R.id.webView));
	}
}
