/*
 * Builds a two-button alert from string resources. The positive button runs the caller's listener,
 * and the negative button has no listener, so it only closes the dialog.
 */
package com.veldania.souyue.service.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veldania.souyue.R;

/**
 * Asks before a download when the phone is not on Wi-Fi; OK runs the given listener.
 */
public class DownloadAlert extends AlertDialog {

	public DownloadAlert(Context context, DialogInterface.OnClickListener onOk) {
		super(context);
		setMessage(context.getString(R.string.download_alert_msg));
		setButton(BUTTON_POSITIVE, context.getString(R.string.download_alert_ok), onOk);
		// The cast selects the listener overload of setButton, because a bare null would match
		// more than one overload.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.download_alert_cancel),
				(DialogInterface.OnClickListener) null);
	}
}
