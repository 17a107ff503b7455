/*
 * Shares a web link to a WeChat chat. It creates the API object for APP_ID, stops with a toast if
 * WeChat is not installed, and otherwise sends a webpage message built from url, title,
 * description and the app logo as thumbnail.
 */
package com.soldetra.jiaojiao.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.util.CustomToast;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享
 */
public class WxShareUtils {
    /**
     * 微信分享
     * @param APP_ID 微信的appId
     */
    public static void shareWeb(Context context, String APP_ID,String url, String title, String description, Bitmap bitmap) {
        // 通过 WXAPIFactory 工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        // The check runs before any message is built, so nothing is sent when WeChat is missing.
        if (!api.isWXAppInstalled()) {
            CustomToast.showToast(context,"你还没有安装微信");
            return;
        }
        //初始化一个 WXWebpageObject 并填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //构造一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        //缩略图
        msg.setThumbImage(((BitmapDrawable) BaseApplication.mContext.getResources().getDrawable(R.drawable.jj_logo)).getBitmap());
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is returned in WeChat's response, so the reply can be matched to
        // this request.
        req.transaction = "webpage";
        req.message = msg;
        //发送到微信 0是发送给好友列表、1是发送到朋友圈、2是收藏
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Sending only hands the request to the WeChat app; the share result is not returned by
        // this method.
        api.sendReq(req);
    }
}
