/*
 * Helpers the activity tests share. waitFor polls a condition while draining the paused main
 * looper, user stores a test user, and next and started take the last started intent and build its
 * activity. fromHome chains a tap on HomeActivity with these, and text and url read what a view
 * shows or loaded.
 */
package com.veldania.souyue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.utils.SYUserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared test steps: waiting on the paused main looper, the user, the screens the app starts. */
public class TestUtil {
	public static void waitFor(BooleanSupplier done) {
		// A 10 s deadline. The 20 ms sleeps let other threads make progress between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so a condition the queued tasks already meet passes without
			// any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Sets the server's user 1001 (zhangsan) as the current user of this type ("0" guest, "1" logged in). */
	public static void user(String type) {
		// gson parses this JSON leniently, which accepts the unquoted keys and single quotes; type
		// is spliced in as text.
		SYUserManager.getInstance().setUser(new Gson().fromJson("{userId:1001,userName:'zhangsan',name:'张三',"
				+ "token:'tk-zhangsan',image:'',userType:'" + type + "'}", User.class));
	}

	/** The screen the app started last, checked to be c. */
	public static Intent next(Class<?> c) {
		// getNextStartedActivity consumes the intent, so each call returns the following one. When
		// none is left it is null, and the next line fails with an exception rather than an
		// assertion.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	public static <T extends Activity> T started(Class<T> c) {
		// Builds the activity with that very intent, so its extras are seen.
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	/** Taps this button of the launcher screen and builds the screen it starts (once there is a user). */
	public static <T extends Activity> T fromHome(int button, Class<T> c) {
		Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(button).performClick();
		// peek does not consume the intent, so started can still take it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return started(c);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String url(Activity a, int id) {
		// Returns the URL the shadow of that WebView last recorded as loaded.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}
}
