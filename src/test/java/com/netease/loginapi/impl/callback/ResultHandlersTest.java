/*
 * Drives SDK result handlers through a real async POST to a local stub server and checks what each
 * handler writes into the static NEConfig. setUp attaches the SDK and points both host settings at
 * the stub. call() registers the JSON reply, posts to "/api" with the handler as callback and the
 * expected value-object class, then idles until the progress listener reports done. NEConfig is
 * global, so each assertion depends on the calls made before it in the same test.
 */
package com.netease.loginapi.impl.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.UrsServer;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.vo.*;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.SdkLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlersTest {
    /**
     * Minimal login reply with ssn "s", username "u" and token "t", reused as the response for
     * several handlers.
     */
    private static final String USER = "{\"ssn\":\"s\",\"username\":\"u\",\"token\":\"t\"}";
    private UrsServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        URSdk.attach(RuntimeEnvironment.getApplication());
        server = new UrsServer();
        // Both the plain and the secure host point at the stub, so every request in these tests
        // reaches it.
        NEConfig.HOST = NEConfig.HTTPS_HOST = server.base;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The URS call whose callback is the handler: POST /api answered with json. */
    private void call(ApiResultHandler h, Class<?> vo, String json, String... headers) throws Exception {
        // Extra headers are name/value pairs attached to the stub's reply; the config test uses
        // them to set a flag.
        server.reply("/api", 200, json, headers);
        final boolean[] done = {false};
        ((AsyncHttpComms) URSHttp.async(h).setProgress(new Progress() {
            public void onProgress() {
            }

            public void onDone(boolean success) {
                done[0] = true;
            }
        }).want(vo)).post("/api", null);
        // Blocks until onDone sets the flag, so the handler has finished before the caller
        // asserts.
        UrsServer.idleUntil(done);
    }

    @Test
    public void loginInitAndClearHandlersStoreInNEConfig() throws Exception {
        call(new LoginCallback(), RLogin.class, USER);
        assertEquals("s", NEConfig.getSSN());
        assertEquals("u", NEConfig.getUserName());
        assertEquals("t", NEConfig.getToken());
        // Login also sets the pass flag to "1" and the account type to EMAIL, although the reply
        // carries neither.
        assertEquals("1", NEConfig.getFlagPass());
        assertEquals(LoginOptions.AccountType.EMAIL, NEConfig.getAccountType());

        call(new SdkInitCallback(), RSdkInit.class, "{\"id\":\"i\",\"key\":\"k\"}");
        assertEquals("i", NEConfig.getId());
        assertEquals("k", NEConfig.getKey());
        assertTrue(NEConfig.isNewInitDone());
        // Only the new-init flag is set; the old-init callback sets its own flag and overwrites id
        // and key.
        assertFalse(NEConfig.isOldInitDone());
        call(new OldSdkInitCallback(), RSdkOldInit.class, "{\"id\":\"i2\",\"key\":\"k2\"}");
        assertEquals("i2", NEConfig.getId());
        assertTrue(NEConfig.isOldInitDone());
        call(new UpdateTokenCallback(), RUpdateToken.class, "{\"id\":\"i3\",\"key\":\"k3\",\"token\":\"t3\"}");
        assertEquals("k3", NEConfig.getKey());
        assertEquals("t3", NEConfig.getToken());
        // An empty update reply changes nothing, so the id from the previous call is still "i3".
        call(new UpdateTokenCallback(), RUpdateToken.class, "{}");
        assertEquals("i3", NEConfig.getId());

        // Clearing login data removes token, user name and account type but keeps the id set by
        // init.
        call(new ClearLoginDataCallback(), RLogin.class, USER);
        assertNull(NEConfig.getToken());
        assertNull(NEConfig.getUserName());
        assertNull(NEConfig.getAccountType());
        assertEquals("i3", NEConfig.getId());
    }

    @Test
    public void tokenAndAccountHandlersStoreUserAndToken() throws Exception {
        Object[][] cases = {{new OauthTokenCallback(null), RExchangeOauthToken.class},
                {new SsoTokenCallback(), RExchangeToken.class}, {new MailUserCallback(), RRegisterMailUser.class},
                {new MobileAccountCallback(), RMobileAccountWrap.class},
                {new SmsFreeLoginCallback(), RSmsFreeLogin.class},
                {new CrossAppTicketCallback(), RExchangeTokenByCrossAppTicket.class}};
        for (Object[] c : cases) {
            // Cleared before each case, so the user name and token asserted must come from that
            // case's handler.
            NEConfig.clearLoginData();
            call((ApiResultHandler) c[0], (Class<?>) c[1], USER);
            assertEquals(c[0].getClass().getSimpleName(), "u", NEConfig.getUserName());
            assertEquals("t", NEConfig.getToken());
        }
        NEConfig.clearLoginData();
        // With no username in the reply, this handler uses the ssn as the user name and marks the
        // account as email.
        call(new MailUserCallback(), RRegisterMailUser.class, "{\"ssn\":\"s9\",\"token\":\"t9\"}");
        assertEquals("s9", NEConfig.getUserName());
        assertEquals(LoginOptions.AccountType.EMAIL, NEConfig.getAccountType());
    }

    @Test
    public void urlHandlersBuildTheTicketsAuthorizedUrl() throws Exception {
        // The anonymous subclass captures the built URL after the handler's own onSuccess has run.
        call(new AuthorizedUrlCallback(null, "http://e/err", "d.example") {
            public void onSuccess(Object r, URSHttp.AsyncCommsBuilder b, int from, Object tag) {
                super.onSuccess(r, b, from, tag);
                url = ((RToken2Ticket) r).getAuthorizedUrl();
            }
        }, RToken2Ticket.class, "{\"ticket\":\"T1\"}");
        // The ticket, the URL-encoded error URL and the domain are appended as query parameters.
        assertEquals("http://reg.site.example/Main.jsp?ticket=T1&errorUrl=http%3A%2F%2Fe%2Ferr&domain=d.example", url);
        NEConfig.setId("i");
        NEConfig.setKey("k");
        // The config's pattern receives id and key through its two %s slots from NEConfig; ticket,
        // errorUrl and domain are then appended without encoding.
        call(new MascAuthUrlCallback(new MobileSecureCenterUrlConfig("http://m/in?id=%s&key=%s", "e", "m")) {
            public void onSuccess(Object r, URSHttp.AsyncCommsBuilder b, int from, Object tag) {
                super.onSuccess(r, b, from, tag);
                url = ((RToken2Ticket4Masc) r).getAuthorizedUrl();
            }
        }, RToken2Ticket4Masc.class, "{\"ticket\":\"T2\"}");
        assertEquals("http://m/in?id=i&key=k&ticket=T2&errorUrl=e&domain=m", url);
    }

    @Test
    public void configUpdateFetchesSavesAndAppliesSdkConfigOnlyWhenFlagged() throws Exception {
        // Reply for the follow-up config fetch; it turns logging off.
        server.reply("/interfaces/updateConfig.do", 200, "{\"logEnabled\":false}");
        SdkLogger.e("T", 1, "m");
        // Logging works before the update, which sets the baseline the final assertion compares
        // against.
        assertFalse(ShadowLog.getLogsForTag("URS_SDK").isEmpty());
        NEConfig.setId("i");
        // The "isUpdateConfig" response header decides: "false" causes no fetch, and "true" makes
        // the handler POST the id to the config endpoint.
        call(new ConfigUpdateCallback(), RLogin.class, USER, "isUpdateConfig", "false");
        call(new ConfigUpdateCallback(), RLogin.class, USER, "isUpdateConfig", "true");
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_config");
        // The config is saved in the background, so this polls up to about five seconds for the
        // file to appear.
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Three requests in all: the two "/api" calls and one config fetch.
        assertEquals(3, server.requests.size());
        assertEquals("/interfaces/updateConfig.do", server.requests.get(2).path);
        assertEquals("id=i", server.requests.get(2).body);
        Object config = Files.ObjectStore.load(RuntimeEnvironment.getApplication(), "local_config");
        assertFalse(((SdkConfig) config).isLogEnabled());
        ShadowLog.clear();
        SdkLogger.e("T", 1, "m");
        // The fetched config is applied as well as saved: the same error call no longer logs.
        assertTrue(ShadowLog.getLogsForTag("URS_SDK").isEmpty());
    }
}
