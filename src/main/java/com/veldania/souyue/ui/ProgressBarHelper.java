/*
 * Drives one loading view that holds a progress bar and an error text. showLoading and
 * showNetError choose which child shows, and goneLoading hides the whole view. A tap while the
 * error text is visible switches back to loading and calls the listener's clickRefresh to retry.
 */
package com.veldania.souyue.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.veldania.souyue.R;

/**
 * Drives a loading view (R.layout.data_loading): loading, gone, or a network error that a tap
 * retries through clickRefresh().
 */
public class ProgressBarHelper {
	public interface ProgressBarClickListener {
		void clickRefresh();
	}

	private final View loading;
	private ProgressBarClickListener listener;

	/** A null view means the activity's R.id.ll_data_loading. */
	public ProgressBarHelper(Context context, View loading) {
		// When loading is null, context must be an Activity whose layout holds ll_data_loading.
		this.loading = loading != null ? loading
				: ((Activity) context).findViewById(R.id.ll_data_loading);
		this.loading.setOnClickListener(v -> {
			// Taps are ignored while the progress bar shows or when no listener is set, so a retry
			// cannot fire again during a load.
			if (listener != null && v.findViewById(R.id.tv_net_error).getVisibility() == View.VISIBLE) {
				showLoading();
				listener.clickRefresh();
			}
		});
	}

	public void setProgressBarClickListener(ProgressBarClickListener listener) {
		this.listener = listener;
	}

	public View getLoadingView() {
		return loading;
	}

	public void showLoading() {
		show(true);
	}

	public void showNetError() {
		show(false);
	}

	private void show(boolean progress) {
		loading.setVisibility(View.VISIBLE);
		loading.findViewById(R.id.pb_loading).setVisibility(progress ? View.VISIBLE : View.GONE);
		loading.findViewById(R.id.tv_net_error).setVisibility(progress ? View.GONE : View.VISIBLE);
	}

	public void goneLoading() {
		loading.setVisibility(View.GONE);
	}
}
