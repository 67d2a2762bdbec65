/*
 * Checks the login screen against the stub server. The login helper fills both fields and clicks
 * the login button; empty fields are refused at once with a toast, and other input goes to the
 * server. The first test shows that starting the home screen gets a guest user, whose type changes
 * once a login succeeds.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.veldania.souyue.R;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * One shared user manager, so the user stored by HomeActivity or by the login is the one read
	 * here.
	 */
	private final SYUserManager users = SYUserManager.getInstance();
	private LoginActivity a;

	@Before
	public void setUp() throws Exception {
		// The server is reset before the login activity starts, so every test begins with the same
		// accounts.
		StubServer.start().reset();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String name, String password) {
		((EditText) a.findViewById(R.id.et_login_username)).setText(name);
		((EditText) a.findViewById(R.id.et_login_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void firstStartGetsGuestThenLoginStoresUser() {
		// Starting the home screen gets a guest user in the background; the user type then reads
		// "0".
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> users.getUser() != null);
		assertEquals("0", users.getUserType());
		login("zhangsan", "123456");
		// A successful login finishes the activity with RESULT_OK and the user type turns from "0"
		// to "1".
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", users.getUserType());
		assertEquals("张三", users.getUser().name());
	}

	@Test
	public void emptyFieldOrWrongPasswordRefused() {
		// Both empty-field cases are checked before any request, so their toasts can be asserted
		// right away.
		login("zhangsan", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "000000");
		// The wrong-password toast comes from the server's answer, so it is waited for, and the
		// screen must stay open.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
