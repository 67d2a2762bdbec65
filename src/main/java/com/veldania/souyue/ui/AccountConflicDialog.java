/*
 * Dialog built from the account_conflic_dialog layout. The confirm button runs the caller's
 * listener and does not close the dialog by itself, while the cancel button only dismisses.
 */
package com.veldania.souyue.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.veldania.souyue.R;

/**
 * Warns that unbinding the account the user logged in with logs the user out; confirm runs the
 * given listener, cancel closes.
 */
public class AccountConflicDialog extends Dialog {

	public AccountConflicDialog(Context context, int theme, View.OnClickListener confirm) {
		super(context, theme);
		setContentView(R.layout.account_conflic_dialog);
		findViewById(R.id.btn_conflic_confirm).setOnClickListener(confirm);
		findViewById(R.id.btn_conflic_cancel).setOnClickListener(v -> dismiss());
	}
}
