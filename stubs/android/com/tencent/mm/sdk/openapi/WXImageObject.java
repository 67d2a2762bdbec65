/*
 * Stand-in for the WeChat SDK's WXImageObject: a shared picture file.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
}
