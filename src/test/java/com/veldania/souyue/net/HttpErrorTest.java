/*
 * Sends requests through Http to StubServer and checks how failures come back. An HTTP error
 * status and an error code inside a response body both reach IHttpListener as the method name and
 * the code. An expired token removes the stored user and returns to the home screen. The listener
 * writes into the error field, which each test polls with waitFor because requests complete
 * asynchronously.
 */
package com.veldania.souyue.net;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.veldania.souyue.activity.*;
import com.veldania.souyue.module.User;
import com.veldania.souyue.server.StubServer;
import com.veldania.souyue.utils.SYUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HttpErrorTest {
	private String error;
	/**
	 * Records the failing call as method and code joined by a colon, for example "upload:400".
	 */
	private final IHttpListener listener = (method, status) -> error = method + ":" + status.getCode();

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
	}

	@Test
	public void httpErrorStatusReachesListener() throws Exception {
		new Http(listener).uploadUserHead(listener, 1001, File.createTempFile("head", ".jpg"));
		waitFor(() -> error != null);
		assertEquals("upload:400", error);
	}

	@Test
	public void jsonCodeErrorReachesListenerWithoutToast() {
		// Empty credentials get a 400 code from the server. The listener must receive it, and no
		// toast may be shown.
		new Http(listener).login("", "");
		waitFor(() -> error != null);
		assertEquals("login:400", error);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void expiredTokenRemovesUserAndGoesHome() {
		// The token "old" is rejected by the server. Opening MyInfoActivity sends a request with
		// it, which clears the user, shows the expiry toast and starts HomeActivity.
		SYUserManager.getInstance().setUser(new Gson().fromJson("{userId:1001,token:'old',userType:'1'}", User.class));
		Robolectric.buildActivity(MyInfoActivity.class).setup();
		waitFor(() -> SYUserManager.getInstance().getUser() == null);
		assertEquals("您的登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		next(HomeActivity.class);
	}
}
