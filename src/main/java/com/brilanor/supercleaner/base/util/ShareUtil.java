package com.brilanor.supercleaner.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.brilanor.supercleaner.base.App;
import com.calbevex.simpletools.memoryoptimize.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a web page link to WeChat, either to a chat or to Moments, through a dialog. share first
 * logs a click event and then opens the dialog. Each share button sends the request, logs the
 * destination event and closes the dialog, while the cancel button logs nothing more.
 */
public class ShareUtil {

    private static void reportShareDestination(int way, boolean sharedToWechatMoments) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("way", way);
        // 2 marks Moments and 1 marks a chat. way is passed through unchanged from share.
        attrs.put("destination", sharedToWechatMoments ? 2 : 1);
        MobclickAgent.onEventObject(App.getContext(),
                "sc_click_share_destination",  attrs);
    }

    public static void share(Activity activity, int way) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("way", way);
        // This attribute is always true.
        attrs.put("IS_CHINA", true);
        MobclickAgent.onEventObject(App.getContext(),
                "sc_click_share", attrs);
        showShareDialog(activity, way);
    }

    private static void sendWebpage(IWXAPI api, boolean sharedToWechatMoments) {
        Context context = App.getContext();
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = "http://info.appstore.vivo.com.cn/detail/1972322";
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = context.getString(R.string.share_wx_title);
        msg.description = context.getString(R.string.share_wx_content);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.thumbData = BitmapUtil.toPngBytes(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        long timestamp = System.currentTimeMillis();
        if (sharedToWechatMoments) {
            // The send time in milliseconds plus a scene tag makes each request's id distinct and
            // labelled, for example "<millis>moments".
            req.transaction = timestamp + "moments";
        } else {
            req.transaction = timestamp + "wechat";
        }
        req.message = msg;

        // The timeline scene posts to Moments, and the session scene sends to a chat.
        req.scene = sharedToWechatMoments ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static void showShareDialog(Activity activity, int way) {
        // A new API object is created and registered on every dialog, and registration happens
        // before any button can send a request.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // A null root is used because the dialog's setView supplies the parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_wx_share_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        view.findViewById(R.id.share_button_cancel)
                .setOnClickListener(v -> dialog.cancel());
        view.findViewById(R.id.rl_root_share_wechat)
                .setOnClickListener(v -> {
                    sendWebpage(api, false);
                    reportShareDestination(way, false);
                    dialog.dismiss();
                });
        view.findViewById(R.id.rl_root_share_wechat_moments)
                .setOnClickListener(v -> {
                    sendWebpage(api, true);
                    reportShareDestination(way, true);
                    dialog.dismiss();
                });

        dialog.show();
    }
}
