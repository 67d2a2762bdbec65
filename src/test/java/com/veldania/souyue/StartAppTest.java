/*
 * Robolectric tests of the launcher screen, run with native graphics at a fixed 360x640 dp. start
 * builds HomeActivity, drains the main looper, collects the visible texts, draws the decor view
 * into target/home.png and checks that the about entry is shown. The second test takes the server
 * down and expects the no-network toast with no navigation. It then brings the server back, taps
 * my info and waits for a stored user.
 */
package com.veldania.souyue;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.activity.MyInfoActivity;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

/** The start command: HomeActivity against the stand-in server; prints its texts, writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

	@Test
	public void start() throws Exception {
		// The server is started before the activity, so its first requests find it running.
		StubServer.start();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Runs the work queued on the paused main looper, so its UI updates are in place before
		// the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = home.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		System.out.println("HomeActivity shows: " + texts);
		// createBitmap throws on a zero size, so this relies on setup and idle having laid out the
		// decor view.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
		assertTrue(texts.contains(home.getString(R.string.settingActivity_about)));
	}

	@Test
	public void failedStartSaysSoThenATapGetsTheGuest() throws Exception {
		StubServer server = StubServer.start();
		// The finally block brings the server back up, so a failure in the wait cannot leave it
		// down for the rest of this test.
		server.down = true;
		Activity home;
		try {
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// Polls for up to 10 s, idling the main looper between checks.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server.down = false;
		}
		assertEquals(home.getString(R.string.nonetworkerror), ShadowToast.getTextOfLatestToast());
		// A failed start must not move on to another screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.home_my_info).performClick();
		// Waits until a user is stored, then builds the started MyInfoActivity and reads the name
		// it shows.
		waitFor(() -> SYUserManager.getInstance().getUser() != null);
		assertEquals("游客", text(started(MyInfoActivity.class), R.id.tv_my_info_username));
	}

	private static void collect(View v, List<String> texts) {
		// Only shown, non-empty TextViews count; Buttons are TextViews, so their labels are
		// included.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		// Depth-first in child order, so the texts come out in layout-tree order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
