/*
 * Runs two asynchronous URS calls, SDK init and then mail login, against a local HTTP server and
 * prints what NEConfig holds afterwards. The server answers /sdk/init with an id and key and every
 * other path with an ssn, username and token. Each call goes through URSHttp.async with a result
 * handler and a wanted response class. The test then pumps Robolectric's main looper until the
 * login handler sets a flag, so the handlers' work is done before NEConfig is read. Both requests
 * are posted back to back, and nothing here forces init to finish before login.
 */
package com.netease.loginapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.LoginCallback;
import com.netease.loginapi.impl.callback.SdkInitCallback;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * URS login API example: two async URS calls (init, then login), each with its result handler as
 * the callback, against a loopback server standing in for the URS server; prints what NEConfig holds.
 *
 * mvn -B test -Dtest=UrsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UrsExample {

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // Only the exact path /sdk/init gets the id and key; /login and any other path get
                // the login reply.
                String body = path.equals("/sdk/init")
                        ? "{\"id\":\"farm-id-1\",\"key\":\"farm-key-1\"}"
                        : "{\"ssn\":\"ssn-42\",\"username\":\"farmer@site.example\",\"token\":\"tok-42\"}";
                System.out.println("server: " + ex.getRequestMethod() + " " + path);
                // Content-Length is taken from the UTF-8 byte count rather than the String length,
                // so it matches the bytes written.
                byte[] b = body.getBytes("utf-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        try {
            // The application context is attached before the hosts are changed and before any
            // URSHttp request is built.
            URSdk.attach(RuntimeEnvironment.getApplication());
            // the URS hosts are settings: point them at the loopback server
            NEConfig.HOST = NEConfig.HTTPS_HOST = "http://127.0.0.1:" + server.getAddress().getPort();

            // A one-element array lets the anonymous handler set a flag that the loop below reads,
            // since a local boolean could not be assigned from inside the inner class.
            final boolean[] done = {false};
            ((AsyncHttpComms) URSHttp.async(URSAPI.SDK_INIT, new SdkInitCallback()).want(RSdkInit.class))
                    .post("/sdk/init", null);
            List<NameValuePair> params = Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("username", "farmer@site.example"),
                    new BasicNameValuePair("password", "secret"));
            ((AsyncHttpComms) URSHttp.async(URSAPI.MAIL_LOGIN, new LoginCallback() {
                @Override
                public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                    // super.onSuccess runs LoginCallback's own handling before the flag is set, so
                    // whatever it records is in place when the loop ends.
                    super.onSuccess(result, builder, from, tag);
                    System.out.println("login answered: " + URSAPI.from(from));
                    done[0] = true;
                }

                @Override
                public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
                    // super is not called here, so LoginCallback's own error handling does not
                    // run; the flag is still set so the wait ends early.
                    System.out.println("login failed: " + e);
                    done[0] = true;
                }
            }).want(RLogin.class)).post("/login", params);

            // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds.
            // idle() runs the tasks posted to the main looper, which Robolectric otherwise holds
            // back, so without it the flag might never be set.
            for (int i = 0; i < 500 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // These reads run whether login succeeded, failed or the wait ran out, so they show
            // whatever state the handlers left.
            System.out.println("NEConfig.getId()         = " + NEConfig.getId());
            System.out.println("NEConfig.getKey()        = " + NEConfig.getKey());
            System.out.println("NEConfig.isNewInitDone() = " + NEConfig.isNewInitDone());
            System.out.println("NEConfig.getUserName()   = " + NEConfig.getUserName());
            System.out.println("NEConfig.getSSN()        = " + NEConfig.getSSN());
            System.out.println("NEConfig.getToken()      = " + NEConfig.getToken());
            System.out.println("NEConfig.getFlagPass()   = " + NEConfig.getFlagPass());
            System.out.println("NEConfig.getAccountType() = " + NEConfig.getAccountType());
        } finally {
            server.stop(0);
        }
    }
}
