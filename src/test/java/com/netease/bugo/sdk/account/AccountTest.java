package com.netease.bugo.sdk.account;


import com.netease.bugo.sdk.SdkLua;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.loginapi.NEConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void smsCodeAndSmsLoginGoThroughUrs() throws Exception {
        SdkLua.start();
        // HTTPS_HOST is a static field shared by every test in the JVM. It is saved here and
        // restored in finally.
        String host = NEConfig.HTTPS_HOST;
        NEConfig.HTTPS_HOST = SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(AppUtil.readBytes(ex.getRequestBody()), "UTF-8");
                String path = ex.getRequestURI().getPath();
                // Each request is logged as path?body, so the order and content of what was sent
                // can be checked.
                SdkLua.heard.append(path).append('?').append(body).append('\n');
                // App init gets an id and key, and sending a code gets {}. A login whose body has
                // code=1234 gets a token. Anything else gets an empty body, which the next line
                // turns into status 412.
                byte[] reply = (path.endsWith("initMobApp.do") ? "{\"id\":\"i1\",\"key\":\"k1\"}"
                        : path.endsWith("sendSmsCode.do") ? "{}"
                        : body.contains("code=1234") ? "{\"username\":\"u\",\"token\":\"t9\"}" : "").getBytes();
                // A length of -1 tells HttpServer there is no response body.
                ex.sendResponseHeaders(reply.length > 0 ? 200 : 412, reply.length > 0 ? reply.length : -1);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        try {
            // A missing phone or code fails at once. The first three calls return -1 and a message
            // and never call back, so those three lines come before any async answer.
            SdkLua.run("rec(Account.requestVerifyCodeAsync(rec, 'sms', nil))\n"
                    + "rec(Account.ursLoginPhoneAsync(rec, 'login', nil, '1'))\n"
                    + "rec(Account.ursLoginPhoneAsync(rec, 'login', '1', nil))\n"
                    + "Account.requestVerifyCodeAsync(rec, 'sms', '13800000000')");
            SdkLua.waitFor("sms 0 nil\n");
            SdkLua.run("Account.ursLoginPhoneAsync(rec, 'login', '13800000000', '1234')");
            // The login answer carries the token t9 from login and the id i1 from app init.
            SdkLua.waitFor("login 0 nil t9 i1\n");
            // Code 0000 gets 412, which Lua receives as code 2016 with the status text.
            SdkLua.run("Account.ursLoginPhoneAsync(rec, 'wrong', '13800000000', '0000')");
            assertEquals("-1 手机号码不能为空\n-1 手机号码不能为空\n-1 验证码不能为空\nsms 0 nil\nlogin 0 nil t9 i1\nwrong 2016 [412]Precondition Failed",
                    SdkLua.waitFor("wrong 2016").trim());
            String seen = SdkLua.heard.toString();
            // App init is the first request sent, before the SMS request.
            assertTrue(seen, seen.startsWith("/interfaces/initMobApp.do?product=differencesfarm&pkey="));
            // The login body carries the id i1 returned by app init, along with phone and code.
            assertTrue(seen, seen.contains("smsLogin.do?product=differencesfarm&id=i1&mobile=13800000000&code=1234\n"));
        } finally {
            NEConfig.HTTPS_HOST = host;
        }
    }

    @Test
    public void weChatLoginSendsTheKeyAsStateAndEachAnswerReachesLua() throws Exception {
        SdkLua.start();
        // Recording starts before the logins, so all three requests land in sent in order.
        List<BaseReq> sent = SdkLua.recordWeChat();
        // The third value of wxAvailable is false, yet the logins below still send, because
        // recordWeChat reports each request as taken.
        assertEquals(false, SdkLua.run("return select(3, Account.wxAvailable())")[0]);
        // Only the first login's synchronous return is recorded, giving the leading '0 nil'.
        SdkLua.run("rec(Account.wxLoginAsync(rec, 'ok')) Account.wxLoginAsync(rec, 'cancel') Account.wxLoginAsync(rec, 'failed')");
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        // Answers go out in reverse order, each with the state of its own request. Each one
        // reaches the callback for its own ctx, so seen lists failed, cancel, ok. Only the OK
        // answer passes the code, and only the denied one passes errStr.
        for (int i = 2; i >= 0; i--) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.state = ((SendAuth.Req) sent.get(i)).state;
            resp.errCode = codes[i];
            resp.code = "wxcode";
            resp.errStr = "denied";
            SdkLua.answerFromWeChat(resp);
        }
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        assertEquals("0 nil\nfailed -4 denied nil\ncancel -2 nil nil\nok 0 nil wxcode\n", SdkLua.seen());
    }

    @Test
    public void withNoWeChatAppIdWeChatIsUnavailable() throws Exception {
        // Built directly, without start(). The WeChat app id is nulled by reflection before init
        // reads the config.
        BugoConfig config = new BugoConfig(RuntimeEnvironment.getApplication());
        Field id = BugoConfig.class.getDeclaredField("mWechatAppId");
        id.setAccessible(true);
        id.set(config, null);
        Account account = new Account();
        account.init(config);
        assertEquals(false, account.wxAvailable()[2]);
        // Login with no app id returns -1 at once, so a null callback is never used.
        assertEquals(-1, account.wxLoginAsync(null, null)[0]);
    }

    @Test
    public void sharedUsersAreKeptInTheDeviceRoot() throws Exception {
        SdkLua.start();
        // The second save replaces the first, so the file holds only the last JSON.
        SdkLua.run("Account.saveSharedUsers('{\"name\":\"ann\",\"token\":\"t1\"}') rec(Account.saveSharedUsers('{\"name\":\"bo\"}'))");
        assertEquals("{\"name\":\"bo\"}", new String(AppUtil.readBytes(new FileInputStream(FileUtils.getDeviceWritableRootPath() + "/users"))));
        assertEquals("0 nil {\"name\":\"bo\"}", SdkLua.run("rec(Account.sharedUsers()) return seen")[0].toString().split("\n")[1]);
    }
}
