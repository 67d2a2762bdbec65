package com.veldania.souyue.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.souyue.R;
import com.veldania.souyue.TestUtil;
import com.veldania.souyue.module.User;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		server = StubServer.start();
		server.reset();
		SYUserManager.getInstance().setUser(new Gson().fromJson(
				"{userId:1001,userName:'zhangsan',name:'张三',token:'tk-zhangsan',userType:'1',image:''}", User.class));
		a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
	}

	@Test
	public void pointsAndAvatarUpload() throws Exception {
		TextView points = (TextView) a.findViewById(R.id.tv_my_info_points);
		TestUtil.waitFor(() -> "120".equals(points.getText().toString()));
		a.findViewById(R.id.btn_points).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebSrcViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("source_url").endsWith("/user/points.groovy?userId=1001"));

		a.findViewById(R.id.rv_my_info_update_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		TestUtil.waitFor(() -> !SYUserManager.getInstance().getUser().image().isEmpty());
		String url = SYUserManager.getInstance().getUser().image();
		assertTrue(url.startsWith("http://api.example/d3api2/upload/"));
		assertEquals(url, server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("image").getAsString());
		assertTrue(new URL(url).openStream().readAllBytes().length > 0);
	}

	@Test
	public void nicknameSavedOrRefusedWhenEmpty() {
		a.findViewById(R.id.rv_my_info_update_username).performClick();
		EditNickNameActivity e = Robolectric.buildActivity(EditNickNameActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		EditText name = (EditText) e.findViewById(R.id.et_nickname);
		assertEquals("张三", name.getText().toString());
		name.setText(" ");
		e.findViewById(R.id.btn_nickname_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("张小三");
		e.findViewById(R.id.btn_nickname_save).performClick();
		TestUtil.waitFor(e::isFinishing);
		assertEquals("张小三", SYUserManager.getInstance().getUser().name());
		assertEquals("张小三", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString());
	}
}
