/*
 * Stand-in for the Renren Connect Android SDK's RenrenAuthListener: the outcome of a sign-in.
 */
package com.renren.api.connect.android.view;

import android.os.Bundle;

public interface RenrenAuthListener {
	void onComplete(Bundle values);

	void onCancelLogin();
}
