/*
 * Tests AccountBoundActivity. The first test binds and unbinds each of the three account rows for
 * a logged-in user, watching button labels and toasts. The second unbinds the account matching the
 * stored login, confirms the dialog and expects a logout to HomeActivity with the user cleared.
 */
package com.veldania.souyue.activity;

import static com.veldania.souyue.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.veldania.souyue.R;
import com.veldania.souyue.module.AccountInfo;
import com.veldania.souyue.utils.*;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountBoundActivityTest {

	/**
	 * Asks the adapter for a fresh row view each time, so the button reflects the adapter's
	 * current state.
	 */
	private static Button button(AccountBoundActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listView_accounts);
		return (Button) list.getAdapter().getView(row, null, list).findViewById(R.id.btn_bound);
	}

	@Test
	public void bindThenUnbindEachAccount() {
		user("1");
		AccountBoundActivity a = fromHome(R.id.home_account_bound, AccountBoundActivity.class);
		// Checks three rows in order; each starts and ends unbound.
		for (int row = 0; row < 3; row++) {
			final int r = row;
			assertEquals("绑定", button(a, row).getText().toString());
			button(a, row).performClick();
			// Binding completes asynchronously, and the success toast marks its end.
			// String.valueOf turns a null toast into "null" so the comparison cannot throw.
			waitFor(() -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			assertEquals("解除绑定", button(a, row).getText().toString());
			// The stored account name can arrive after the label changes, so it is waited for
			// separately.
			waitFor(() -> AccountInfo.getAccounts(a).get(r).thirdAccountName != null); // kept for the row
			AccountInfo account = AccountInfo.getAccounts(a).get(row);
			// The stored name must contain the account's loginToken.
			assertTrue(account.thirdAccountName.contains(account.loginToken));
			button(a, row).performClick();
			// Unbinding needs no wait: the toast and label change during the click.
			assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
			assertEquals("绑定", button(a, row).getText().toString());
			// Clears the toasts so the next row's checks see only its own.
			ShadowToast.reset();
		}
	}

	@Test
	public void unbindingTheLoginAccountLogsOut() {
		// The kept Weibo uid 1234 equals login_token, which makes row 0's account the one the user
		// is logged in with.
		Oauth2AccessToken token = new Oauth2AccessToken("t1", "3600");
		token.setUid("1234");
		AccessTokenKeeper.keepAccessToken(org.robolectric.RuntimeEnvironment.getApplication(), token);
		SYSharedPreferences.getInstance().putString("login_token", "1234");
		user("1");
		AccountBoundActivity a = Robolectric.buildActivity(AccountBoundActivity.class).setup().get();
		button(a, 0).performClick();
		// Unbinding the login account asks for confirmation in a dialog first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_conflic_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// CLEAR_TOP brings the launcher back with the screens above it closed.
		assertTrue((next(HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
		// The logout removed the stored user, and row 0's action reads BOUND.
		assertNull(SYUserManager.getInstance().getUser());
		assertEquals(AccountInfo.ACTION.BOUND, AccountInfo.getAccounts(a).get(0).action);
	}
}
