/*
 * Builds a share link for a keyword from UrlConfig.srpShare with the URL-encoded keyword and the
 * srpId. The link is drawn as a 400-pixel QR bitmap by qrCode, and the keyword picture from the
 * url extra is loaded into the logo view over it. Any exception while building or encoding leaves
 * the code image unset.
 */
package com.veldania.souyue.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.net.UrlConfig;

import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR code of a keyword page (extras "k" keyword, "id" srpId), with the keyword's picture
 * (extra "url") over its middle.
 */
public class DimensionalCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimensional_code);
		String keyword = getIntent().getStringExtra("k");
		String srpId = getIntent().getStringExtra("id");
		String url = getIntent().getStringExtra("url");
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.qr_title);
		((TextView) findView(R.id.tv_qr_keyword)).setText(getString(R.string.qr_hint, keyword));
		findView(R.id.goBack).setOnClickListener(v -> finish());
		try {
			// A null srpId becomes an empty value rather than the text "null".
			String content = UrlConfig.srpShare + "?keyword=" + URLEncoder.encode(keyword, "utf-8")
					+ "&srpId=" + (srpId == null ? "" : srpId);
			((ImageView) findView(R.id.iv_qr_code)).setImageBitmap(qrCode(content, 400));
		} catch (Exception e) {
		}
		ImageView logo = (ImageView) findView(R.id.iv_qr_logo);
		// With no picture url the logo view is hidden, so nothing covers the code.
		if (TextUtils.isEmpty(url)) {
			logo.setVisibility(View.GONE);
		} else {
			new AQuery(this).id(logo).image(url, true, true);
		}
	}

	/** A size x size black-on-white QR code of the text (high error correction, so the logo over its middle is allowed). */
	static Bitmap qrCode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Level H lets a reader recover the data with roughly 30% of the symbol obscured.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// Row-major: pixel (x, y) is at y*size + x, so (3, 2) in a 400-wide code is index 803.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A stride of size makes each run of size ints one bitmap row.
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}
}
