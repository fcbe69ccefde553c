/*
 * Builds a WeChat image message from a picture URI and sends it through the WeChat SDK, either as
 * the reply to a WeChat request or as a new share to a chat or Moments. Both public methods return
 * false when the URI is null or the picture can't be loaded. Otherwise they return what the SDK's
 * send call returns.
 */
package com.ixtanex.hz.selfportrait.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Sends pictures to WeChat: back to a WeChat request, or to a chat or Moments.
 */
public class WXUtil {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;

	private static WXMediaMessage message(Context context, Uri uri) {
		// Loads the picture within 1024 pixels each way; the message carries it as JPEG bytes.
		Bitmap bmp = BitmapUtil.getBitmap(uri, context, 1024, 1024);
		if (bmp == null) {
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(
				BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG)));
		// The thumbnail is 150 pixels wide and keeps the picture's aspect ratio, so 1024x768 gives
		// 150x112.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * bmp.getHeight()
				/ bmp.getWidth(), true);
		msg.thumbData = BitmapUtil.SaveBitmapToMemory(thumb, Bitmap.CompressFormat.JPEG);
		return msg;
	}

	/** Answers WeChat's request (its transaction) with the picture. */
	public static boolean WXplugin2Pic(Context context, Uri uri, String transaction) {
		WXMediaMessage msg = uri == null ? null : message(context, uri);
		if (msg == null) {
			return false;
		}
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = transaction;
		resp.message = msg;
		return api(context).sendResp(resp);
	}

	/** Sends the picture to a chat, or to Moments. */
	public static boolean sharePic(Context context, Uri uri, boolean timeline) {
		WXMediaMessage msg = uri == null ? null : message(context, uri);
		if (msg == null) {
			return false;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A new transaction from the current time, so each share request carries its own id.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api(context).sendReq(req);
	}

	private static IWXAPI api(Context context) {
		return WXAPIFactory.createWXAPI(context, APP_ID, false);
	}
}
