/*
 * Builds a two-button confirmation dialog from string resources. The positive button calls the
 * caller's listener, and the negative button only dismisses.
 */
package com.veldania.souyue.uikit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veldania.souyue.R;

/**
 * Asks before an article is added to the favourites; OK runs the given listener.
 */
public class FavoriteAlert extends AlertDialog {

	public FavoriteAlert(Context context, DialogInterface.OnClickListener onOk) {
		super(context);
		setTitle(R.string.favorite_alert_title);
		setMessage(context.getString(R.string.favorite_alert_msg));
		setButton(BUTTON_POSITIVE, context.getString(R.string.favorite_alert_ok), onOk);
		// A null listener still shows the button, and tapping it just closes the dialog. The cast
		// selects the listener overload of setButton.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.favorite_alert_cancel),
				(DialogInterface.OnClickListener) null);
	}
}
