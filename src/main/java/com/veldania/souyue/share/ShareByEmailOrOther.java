/*
 * Static share helpers. Email and SMS hand the share to other apps through intents. text() builds
 * the single message string that the Renren, Sina Weibo and Tencent Weibo classes also post.
 * toast() lets their SDK callbacks report results on the UI thread.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.ui.SouYueToast;

/**
 * Shares by email (ACTION_SEND through a chooser) or by SMS (the messaging app with the text);
 * also the text and toast helpers of the other share targets.
 */
public class ShareByEmailOrOther {

	public static void shareByEmail(Activity activity, ShareContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(content.getTitle()) ? content.getKeyword()
				: content.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text(content));
		// With a picture file, the mail goes as image/png with the file attached; otherwise the
		// message/rfc822 type lets the chooser offer mail apps.
		if (content.getDimenImg() != null) {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(content.getDimenImg()));
		} else {
			intent.setType("message/rfc822");
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_by_email)));
	}

	public static void shareBySMS(Activity activity, ShareContent content) {
		// The "smsto:" address has no number, so the messaging app leaves the recipient for the
		// user to pick.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text(content));
		activity.startActivity(intent);
	}

	/** The words of a share (its text, else its title, else its keyword) and its link. */
	static String text(ShareContent c) {
		// Example: empty content, title "T" and url "u" give "T u"; with all three words empty and
		// no url the result is "".
		String words = !TextUtils.isEmpty(c.getContent()) ? c.getContent()
				: !TextUtils.isEmpty(c.getTitle()) ? c.getTitle() : c.getKeyword();
		String text = words == null ? "" : words;
		if (!TextUtils.isEmpty(c.getUrl()))
			text += " " + c.getUrl();
		return text.trim();
	}

	/** A toast from an SDK callback thread. */
	static void toast(final Activity activity, final int resId) {
		// SDK callbacks may arrive off the main thread, so the toast is run through the activity's
		// UI thread.
		activity.runOnUiThread(() -> SouYueToast.makeText(activity, resId, Toast.LENGTH_SHORT).show());
	}
}
