/*
 * Tests Share.shareLinkAsync from Lua. Types 1 and 2 send a WeChat link message to chat or
 * timeline, with title, description, URL and a thumbnail made from a PNG in the files dir.
 * WeChat's answers come back through WXEntryActivity. Type 3 runs through QQShareActivity and type
 * 4 through WeiboShareActivity, each answering Lua when its activity gets a result. An unknown
 * type fails at once.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.netease.bugo.sdk.SdkLua;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shares title T, content C, a fixed URL and share.png from the files dir with the given ctx
     * and type. It records the synchronous return and gives back the whole of seen.
     */
    private String share(String ctx, String type) throws Exception {
        String img = new File(app.getFilesDir(), "share.png").getPath();
        return String.valueOf(SdkLua.run("rec(Share.shareLinkAsync(rec, '" + ctx + "', 'T', 'C', 'http://127.0.0.1:9/u', '" + img + "', '" + type + "')) return seen")[0]);
    }

    private static SendMessageToWX.Resp answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void weChatChatAndTimelineShareTheLinkWithItsThumbAndAnswerThroughWXEntryActivity() throws Exception {
        SdkLua.start();
        FileOutputStream png = new FileOutputStream(new File(app.getFilesDir(), "share.png"));
        // A 300x200 PNG, so there is an image to make the thumbnail from.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        // Type 9 is unknown. Before recordWeChat, a WeChat share returns -2 because the real API
        // does not take it.
        share("none", "9");
        assertEquals("-1 unknown share type 9\n-2 wechat share not sent\n", share("unsent", "1"));
        // From here on, WeChat requests are recorded and reported as taken.
        List<BaseReq> sent = SdkLua.recordWeChat();
        share("chat", "1");
        // Each answer reaches the pending share: OK gives 'chat 0 nil', and a send failure gives
        // 'moments -1 share failed'.
        SdkLua.answerFromWeChat(answer(BaseResp.ErrCode.ERR_OK));
        share("moments", "2");
        SdkLua.answerFromWeChat(answer(BaseResp.ErrCode.ERR_SENT_FAILED));
        assertTrue(SdkLua.seen(), SdkLua.seen().endsWith("sent\n0 nil\nchat 0 nil\n0 nil\nmoments -1 share failed\n"));
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("T C http://127.0.0.1:9/u", chat.message.title + " " + chat.message.description + " "
                + ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        // The thumbnail was built from the PNG, so its bytes are not empty.
        assertTrue(chat.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
    }

    @Test
    public void qqAndWeiboAnswerThroughTheirActivities() throws Exception {
        SdkLua.start();
        // QQ is not installed, so the QQ share activity answers 'noqq -1 share failed' once it is
        // set up.
        share("noqq", "3");
        Robolectric.buildActivity(QQShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        // Makes QQ's send intent resolvable, so QQShareActivity stays open and starts QQ for a
        // result.
        SdkLua.install(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq"), "com.tencent.mobileqq.Share");
        share("qq", "3");
        QQShareActivity page = Robolectric.buildActivity(QQShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(page.isFinishing());
        Intent toQQ = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:9/u", toQQ.getStringExtra("targetUrl"));
        // RESULT_OK from QQ answers 'qq 0 nil'.
        shadowOf(page).receiveResult(toQQ, Activity.RESULT_OK, new Intent());

        share("weibo", "4");
        // Weibo's answer arrives as a new intent carrying error code 0, which answers 'weibo 0
        // nil'.
        Robolectric.buildActivity(WeiboShareActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                .newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("0 nil\nnoqq -1 share failed\n0 nil\nqq 0 nil\n0 nil\nweibo 0 nil\n", SdkLua.seen());
    }
}
