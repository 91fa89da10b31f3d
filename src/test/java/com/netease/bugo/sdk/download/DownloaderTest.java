/*
 * Checks Downloader against a loopback server. A Robolectric shadow replaces its native callback,
 * so each report is appended to heard as id, completed flag and JSON info. A download of valid
 * JSON writes the file under the app's files dir and reports progress, then completion. A path the
 * server does not know completes with code 1.
 */
package com.netease.bugo.sdk.download;

import com.netease.bugo.sdk.SdkLua;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.bugo.sdk.download", shadows = DownloaderTest.NativeHost.class)
public class DownloaderTest {

    /** Stands in for the native host that receives Downloader's callbacks. */
    @Implements(Downloader.class)
    public static class NativeHost {
        @Implementation
        protected static void nativeCallback(String id, String jsonInfo, boolean completed) {
            // One line per report, for example 'd1 false {...}'.
            SdkLua.heard.append(id).append(' ').append(completed).append(' ').append(jsonInfo).append('\n');
        }
    }

    /**
     * Parses the JSON from the first '{' on line number line of heard.
     */
    private static JSONObject info(int line) throws Exception {
        String text = SdkLua.heard.toString().split("\n")[line];
        return new JSONObject(text.substring(text.indexOf('{')));
    }

    @Test
    public void theHostsDownloadReportsProgressAndCompletionToTheHost() throws Exception {
        // 20000 bytes: the first progress report is 8192, and three progress reports come before
        // completion.
        final byte[] file = new byte[20000];
        SdkLua.start();
        String url = SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean found = ex.getRequestURI().getPath().equals("/f.bin");
                // Any other path gets 404 with no body.
                ex.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
                ex.getResponseBody().write(found ? file : new byte[0]);
                ex.close();
            }
        });
        // '{url' is not valid JSON, and it adds no line to heard.
        Downloader.download("bad", "{url");
        Downloader.download("d1", "{\"url\":\"" + url + "/f.bin\",\"path\":\"dl/f.bin\"}");
        SdkLua.waitFor("d1 true");
        Downloader.download("d2", "{\"url\":\"" + url + "/none\",\"path\":\"dl/none\"}");
        SdkLua.waitFor("d2 true");
        // Strips each line's JSON, leaving only the id and completed flag to compare.
        assertEquals("d1 false\nd1 false\nd1 false\nd1 true\nd2 true\n", SdkLua.heard.toString().replaceAll(" \\{.*", ""));
        assertEquals(8192, info(0).getInt("size"));
        // The final report has size and total both 20000 and code 0.
        assertEquals("20000 20000 0", info(3).get("size") + " " + info(3).get("total") + " " + info(3).get("code"));
        assertEquals(20000, new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/f.bin").length());
        // The 404 download completes with code 1.
        assertEquals(1, info(4).getInt("code"));
    }
}
