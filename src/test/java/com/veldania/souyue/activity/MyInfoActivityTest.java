/*
 * Tests the my-info screen, opened from the home screen for a logged-in user. One test reads the
 * points, follows the points link, then runs a picture through pick and then the activity started
 * after it until the uploaded image URL is stored on the user. The other edits the nickname on its
 * own screen. Both compare the app's user with the copy in the server's data, read through the
 * stored helper.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veldania.souyue.R;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
	private StubServer server;
	private MyInfoActivity a;

	@Before
	public void setUp() throws Exception {
		(server = StubServer.start()).reset();
		user("1");
		a = fromHome(R.id.home_my_info, MyInfoActivity.class);
	}

	/**
	 * The logged-in user is the first entry of the server's users array.
	 */
	private JsonObject stored() {
		return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
	}

	@Test
	public void pointsAndAvatarUpload() throws Exception {
		// Points come in asynchronously, so the text is polled until it reads 120.
		waitFor(() -> "120".equals(text(a, R.id.tv_my_info_points)));
		a.findViewById(R.id.btn_points).performClick();
		// The points page opens in the web view activity with the user's id in its query.
		assertTrue(next(WebSrcViewActivity.class).getStringExtra("source_url").endsWith("/user/points.groovy?userId=1001"));

		a.findViewById(R.id.rv_my_info_update_photo).performClick();
		// Item 1 of the photo dialog starts an ACTION_PICK intent, which the next lines answer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A content URI is returned for the pick; the activity then starts another activity.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A 100 by 100 bitmap comes back in the data extra, which starts the upload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The user's image stays empty until the upload answers, so the test waits for any
		// non-empty value.
		waitFor(() -> !SYUserManager.getInstance().getUser().image().isEmpty());
		String url = SYUserManager.getInstance().getUser().image();
		assertTrue(url.startsWith("http://api.example/d3api2/upload/"));
		// The same URL must be in the server's stored user, which proves the profile update
		// reached the server.
		assertEquals(url, stored().get("image").getAsString());
		// The URL is fetched from the stub server, and it must give back a non-empty body.
		assertTrue(new URL(url).openStream().readAllBytes().length > 0);
	}

	@Test
	public void nicknameSavedOrRefusedWhenEmpty() {
		a.findViewById(R.id.rv_my_info_update_username).performClick();
		EditNickNameActivity e = started(EditNickNameActivity.class);
		EditText name = (EditText) e.findViewById(R.id.et_nickname);
		assertEquals("张三", name.getText().toString());
		// A single space counts as empty and is refused with a toast before any request.
		name.setText(" ");
		e.findViewById(R.id.btn_nickname_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("张小三");
		e.findViewById(R.id.btn_nickname_save).performClick();
		// A good name finishes the edit screen only after the server answers, so the wait comes
		// before the asserts.
		waitFor(e::isFinishing);
		assertEquals("张小三", SYUserManager.getInstance().getUser().name());
		assertEquals("张小三", stored().get("name").getAsString());
	}
}
