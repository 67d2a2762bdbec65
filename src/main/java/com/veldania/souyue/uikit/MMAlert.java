/*
 * Shows a titled list dialog at once and returns it. Tapping row i calls
 * OnAlertSelectId.onClick(i) with the 0-based index, and the dialog then closes.
 */
package com.veldania.souyue.uikit;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A list dialog: tapping an item reports its index to the OnAlertSelectId.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/** exit, when not null, is the text of a button that just closes the dialog. */
	public static AlertDialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, (dialog, which) -> alertDo.onClick(which));
		// Without exit text there is no button, so only an item tap or a back press closes the
		// dialog.
		if (exit != null)
			b.setNegativeButton(exit, null);
		AlertDialog dialog = b.create();
		dialog.show();
		return dialog;
	}
}
