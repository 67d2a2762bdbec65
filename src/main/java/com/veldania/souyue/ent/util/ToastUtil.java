/*
 * Shows text as a short toast; unlike UIHelper.ToastMessage it does not check the context for
 * null.
 */
package com.veldania.souyue.ent.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
