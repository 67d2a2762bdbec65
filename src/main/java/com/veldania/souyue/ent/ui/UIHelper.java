/*
 * Holds the current mall as static state shared by every screen of this part, and reads it when
 * building intents, the share text, the map location, the QR code content and its file name. The
 * mall is set by showEntHomeFromSouyue before its home screen starts, so later helpers act on that
 * mall until another is opened. Every screen starter goes through start, which adds the new-task
 * flag when the caller is not an Activity. The QR code is drawn with ZXing into a Bitmap and can
 * then be written as a PNG to external storage.
 */
package com.veldania.souyue.ent.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.LoginActivity;
import com.veldania.souyue.ent.activity.CardActivity;
import com.veldania.souyue.ent.activity.EntDescActivity;
import com.veldania.souyue.ent.activity.EntInfoActivity;
import com.veldania.souyue.ent.activity.EntMapLocationActivity;
import com.veldania.souyue.ent.activity.EntNewsActivity;
import com.veldania.souyue.ent.activity.EntPastEventActivity;
import com.veldania.souyue.ent.activity.EntPastEventDetailActivity;
import com.veldania.souyue.ent.activity.MainActivity;
import com.veldania.souyue.ent.activity.NewsActivity;
import com.veldania.souyue.ent.activity.ProductActivity;
import com.veldania.souyue.ent.activity.ProductListActivity;
import com.veldania.souyue.ent.activity.QRCodeActivity;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.model.Card;
import com.veldania.souyue.ent.model.LocationBean;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The enterprise part's helpers: the current mall (keyword and mall id), toasts, the screen
 * starters with the extras their screens read, and the mall's QR code.
 */
public class UIHelper {

	/** Request code of the login a guest is sent to from showCard; the callers then open the card. */
	public static final int REQUEST_LOGIN_CARD = 2;

	/**
	 * Static, so shared by all screens and kept until the process ends; setKeyword keeps it
	 * non-null.
	 */
	private static String keyword = "";
	/**
	 * 0 until setMall_id is called; read by showCompanyDesc, the QR content and the QR file name.
	 */
	private static long mall_id;

	public static String getKeyword() {
		return keyword;
	}

	public static void setKeyword(String word) {
		// Null becomes the empty string, so the share text, the map name and the QR content never
		// contain "null".
		keyword = word == null ? "" : word;
	}

	public static long getMall_id() {
		return mall_id;
	}

	public static void setMall_id(long id) {
		mall_id = id;
	}

	/** The text shared from the mall's home page. */
	public static String getShareCont() {
		// Reads the keyword at call time and puts it between the quotes of a fixed sentence, so it
		// reflects whichever mall was opened last.
		return "我在搜悦发现了商家“" + keyword + "”，快来看看吧！";
	}

	public static void ToastMessage(Context cont, String msg) {
		ToastMessage(cont, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		// A null context skips the toast silently instead of throwing.
		if (cont != null)
			Toast.makeText(cont, msg, time).show();
	}

	/** Opens the mall's mini-site (MainActivity) for this keyword and mall, making it the current mall. */
	public static void showEntHomeFromSouyue(Context context, String word, long mallId, boolean fromPush) {
		// The static mall is set before the screen starts, so helpers called from that screen
		// already see it; the extra gets the raw word, which may be null while the field holds "".
		setKeyword(word);
		setMall_id(mallId);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("keyword", word);
		intent.putExtra("mall_id", mallId);
		intent.putExtra("fromPush", fromPush);
		start(context, intent);
	}

	/** The user's member card of the current mall; a guest logs in first (request code 2). */
	public static void showCard(Context context, Card.CardColor color) {
		// Only a user whose type is "1" counts as logged in; any other user goes to login and no
		// card is opened in this call.
		if (!SouyueAPIManager.isLogin()) {
			Intent login = new Intent(context, LoginActivity.class);
			login.putExtra("Only_Login", true);
			// Only an Activity can receive the result, so only then is the login tied to
			// REQUEST_LOGIN_CARD; from another context the login opens plainly and nothing reopens
			// the card afterwards.
			if (context instanceof Activity)
				((Activity) context).startActivityForResult(login, REQUEST_LOGIN_CARD);
			else
				start(context, login);
			return;
		}
		Intent intent = new Intent(context, CardActivity.class);
		intent.putExtra("color", color);
		start(context, intent);
	}

	public static void showNews(Context context, long news_id) {
		Intent intent = new Intent(context, NewsActivity.class);
		intent.putExtra("news_id", news_id);
		start(context, intent);
	}

	public static void showEntNews(Context context) {
		start(context, new Intent(context, EntNewsActivity.class));
	}

	/**
	 * Unlike the overload without arguments, this one adds the cate_id extra.
	 */
	public static void showEntNews(Context context, long cate_id) {
		Intent intent = new Intent(context, EntNewsActivity.class);
		intent.putExtra("cate_id", cate_id);
		start(context, intent);
	}

	public static void showProductListRedirect(Context context, long cate_id, String cate_name) {
		Intent intent = new Intent(context, ProductListActivity.class);
		intent.putExtra("cate_id", cate_id);
		intent.putExtra("cate_name", cate_name);
		start(context, intent);
	}

	/** The product page: extras gd_id and gd_name (may be empty). */
	public static void showProductRedirect(Context context, long gd_id, String name) {
		Intent intent = new Intent(context, ProductActivity.class);
		intent.putExtra("gd_id", gd_id);
		intent.putExtra("gd_name", name);
		start(context, intent);
	}

	public static void goToEntInfo(Context context) {
		start(context, new Intent(context, EntInfoActivity.class));
	}

	public static void showCompanyDesc(Context context) {
		Intent intent = new Intent(context, EntDescActivity.class);
		// Passes the static mall id, so it is 0 when no mall was opened first.
		intent.putExtra("mall_id", mall_id);
		start(context, intent);
	}

	public static void showCompanyQRCode(Context context) {
		start(context, new Intent(context, QRCodeActivity.class));
	}

	public static void showPastEvent(Context context) {
		start(context, new Intent(context, EntPastEventActivity.class));
	}

	/**
	 * Takes the context last, unlike the other starters; the time arrives already as a string.
	 */
	public static void showPastEventDetail(String title, String time, long push_id, Context context) {
		Intent intent = new Intent(context, EntPastEventDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		intent.putExtra("push_id", push_id);
		start(context, intent);
	}

	/** The map screen at this point (extra location, a LocationBean named after the current mall). */
	public static void goToMapLocation(Context context, double lng, double lat) {
		LocationBean location = new LocationBean();
		// Names the point after the current mall's keyword, not after anything passed in.
		location.setName(keyword);
		location.setLng(lng);
		location.setLat(lat);
		Intent intent = new Intent(context, EntMapLocationActivity.class);
		intent.putExtra("location", location);
		start(context, intent);
	}

	/** The dialler with this number filled in. */
	public static void openTelephone(Context context, String number) {
		// ACTION_DIAL only fills in the dialler and does not place the call; a null number gives
		// "tel:", which opens it empty, and trim drops surrounding spaces.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number.trim()))));
	}

	/** The QR code (size x size, black on white) of the current mall's home page address. */
	public static Bitmap getQRCodeBitmap(int size) {
		// With mall_id 12, the content is API_URL_HOMEPAGE followed by "?mall_id=12&mall_name="
		// and the keyword encoded as UTF-8 by AppRestClient.encode.
		String content = AppRestClient.API_URL_HOMEPAGE + "?mall_id=" + mall_id + "&mall_name="
				+ AppRestClient.encode(keyword, AppRestClient.UTF_8);
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, AppRestClient.UTF_8);
		// A one-module quiet zone, narrower than ZXing's default, so the code fills more of the
		// bitmap.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// The size comes from the matrix, not from size, so the pixel array always matches
			// what was encoded.
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Callers get null on an encoding failure; createQRCodeFile returns null for it in
			// turn.
			return null;
		}
	}

	/** Writes the QR bitmap as a PNG to the SD card's cache folder; null without an SD card. */
	public static File createQRCodeFile(Bitmap bitmap) {
		// Nothing is written without a bitmap or without mounted external storage.
		if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = new File(Environment.getExternalStorageDirectory(), "souyue/qrcode");
		// mkdirs is tried only when the folder is missing; if it fails there is nowhere to write,
		// so null.
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		// One file per mall id, so a new code for the same mall overwrites the old one; with no
		// mall opened the name uses 0.
		File file = new File(dir, "qrcode_" + mall_id + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The finally block still closes the stream before the caller receives the file.
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null)
				try {
					// A failure while closing is ignored and the file is still returned.
					out.close();
				} catch (Exception ignored) {
				}
		}
	}

	/** The title bar of a detail screen: its title, and back that closes it. */
	public static void titleBar(Activity activity, int title) {
		((TextView) activity.findViewById(R.id.main_head_title)).setText(title);
		View back = activity.findViewById(R.id.btn_goback);
		// The back button is shown here, so layouts can keep it hidden until this is called.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(v -> activity.finish());
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
