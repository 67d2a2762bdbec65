/*
 * Singleton sharer for WeChat. The first share creates the SDK API on the application context and
 * registers APP_ID. Each call wraps the content as a web page or, when there is a picture file, as
 * an image, then adds a title, a description and an optional thumbnail. It sends the request to a
 * friend chat or the moments and returns whether the SDK accepted it.
 */
package com.veldania.souyue.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.content.ShareContent;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat through its SDK: a web page (or the QR picture) to a friend or to the moments.
 */
public class ShareByWeixin {
	public static final String APP_ID = "wx_sy_app_id";
	private static ShareByWeixin instance;
	private IWXAPI api;

	public static synchronized ShareByWeixin getInstance() {
		if (instance == null)
			instance = new ShareByWeixin();
		return instance;
	}

	/** isTimeline: to the moments, else to a friend. */
	public boolean share(ShareContent content, boolean isTimeline) {
		// The API is created once and reused; using the application context means no activity is
		// held.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), APP_ID);
			api.registerApp(APP_ID);
		}
		WXMediaMessage.IMediaObject object;
		if (content.getDimenImg() != null) {
			WXImageObject image = new WXImageObject();
			image.imagePath = content.getDimenImg().getAbsolutePath();
			object = image;
		} else {
			object = new WXWebpageObject(content.getUrl());
		}
		WXMediaMessage msg = new WXMediaMessage(object);
		// An empty title falls back to the keyword.
		msg.title = TextUtils.isEmpty(content.getTitle()) ? content.getKeyword() : content.getTitle();
		msg.description = content.getContent();
		if (content.getImage() != null) {
			// The thumbnail is always squeezed to 100x100 whatever the source's aspect, then
			// stored as JPEG at quality 85 to keep thumbData small.
			Bitmap thumb = Bitmap.createScaledBitmap(content.getImage(), 100, 100, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond suffix gives each request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
