/*
 * Tests the Lua Common module. Permission requests open TransRequestPermissionsActivity;
 * permissionPage checks and clicks its explanation and button, and the test then feeds back a
 * result. A permission already granted is answered without a page. openGame launches an installed
 * game, or downloads its APK through DownloadManager and starts the install when the download
 * completes; without a network it shows a toast. Error reports go to a loopback crash server.
 * Resource checks and delayed callbacks are checked through seen.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.bugo.sdk.SdkLua;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.util.AppUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the permission page from the intent that Lua's request started. It checks the
     * explanation and button labels, then clicks the button so the page asks for the permissions.
     */
    private ActivityController<TransRequestPermissionsActivity> permissionPage(String explain, String button) {
        ActivityController<TransRequestPermissionsActivity> page = Robolectric.buildActivity(TransRequestPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The content root's first child holds the explanation at index 0 and the button at index
        // 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(explain, ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(button, ((TextView) root.getChildAt(1)).getText().toString());
        root.getChildAt(1).performClick();
        return page;
    }

    @Test
    public void permissionsAreAskedOnTheTransparentPageOrAnsweredAtOnce() throws Exception {
        SdkLua.start();
        // Type 4 is the location pair requested below. It is not granted yet, so
        // isPermissionGranted returns false and a page opens.
        SdkLua.run("rec(Common.isPermissionGranted(4)) Common.requestPermissionAsync(rec, 'loc', 'for the map', 4, false)");
        TransRequestPermissionsActivity page = permissionPage("for the map", "开启定位权限").get();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, asked.requestedPermissions);
        // The shadow app grants the permissions before the result is delivered, so the later
        // isPermissionGranted sees them.
        shadowOf(app).grantPermissions(location);
        page.onRequestPermissionsResult(asked.requestCode, location, new int[]{0, 0});
        // A granted result finishes the page and answers 'loc 0'.
        assertTrue(page.isFinishing());
        // Now granted: the check returns true and 'again' is answered at once, with no page.
        SdkLua.run("rec(Common.isPermissionGranted(4)) Common.requestPermissionAsync(rec, 'again', 'x', 4, false)");

        // Type 2 with the last flag true: on denial the page opens settings instead of answering
        // at once.
        SdkLua.run("Common.requestPermissionAsync(rec, 'files', 'to save', 2, true)");
        ActivityController<TransRequestPermissionsActivity> files = permissionPage("to save", "开启存储权限");
        // Both permissions are denied. The page starts the app-details settings screen, and Lua
        // gets no answer yet, as the next seen check shows.
        files.get().onRequestPermissionsResult(shadowOf(files.get()).getLastRequestedPermission().requestCode, null, new int[]{-1, -1});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper();
        assertEquals("0 nil false\nloc 0\n0 nil true\nagain 0\n", SdkLua.seen());
        // Pausing and resuming the page, as when the user comes back from settings, delivers the
        // denial to Lua.
        files.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(SdkLua.seen(), SdkLua.seen().endsWith("again 0\nfiles -1 permission denied\n"));
    }

    @Test
    public void typeZeroAsksForAllPermissions() throws Exception {
        SdkLua.start();
        SdkLua.run("Common.requestPermissionAsync(rec, 'all', 'for all', 0, false)");
        TransRequestPermissionsActivity page = permissionPage("for all", "开启权限").get();
        // Type 0 requests six permissions. Nothing reaches Lua until the page gets a result.
        assertEquals(6, shadowOf(page).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("", SdkLua.seen());
    }

    @Test
    public void openGameLaunchesTheInstalledGameOrDownloadsItsApk() throws Exception {
        SdkLua.start();
        // com.game resolves as a launcher app. com.other does not, so its APK is downloaded.
        SdkLua.install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game"), "com.game.Main");
        SdkLua.run("Common.openGame('g', '1', 'com.game', 'http://127.0.0.1:9/g.apk', 'g.apk')\n"
                + "rec(Common.openGame('h', '2', 'com.other', 'http://127.0.0.1:9/h.apk', 'h.apk'))");
        // The first openGame starts the installed game's main activity.
        assertEquals("com.game.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The only queued download is the second game's APK.
        Cursor downloads = manager.query(new DownloadManager.Query());
        downloads.moveToFirst();
        long id = downloads.getLong(downloads.getColumnIndex("_id"));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("http://127.0.0.1:9/h.apk", shadowOf(request).getUri().toString());
        // Marking the request successful and broadcasting its id starts the install, an intent
        // with the APK MIME type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // With no active network, opening the missing game again queues no download and shows one
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkLua.run("Common.openGame('h', '2', 'com.other', 'http://127.0.0.1:9/h.apk', 'h.apk')");
        // Still only the one request from before.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void reportErrorDelayAndResources() throws Exception {
        SdkLua.start();
        // The crash reporter is pointed at the server through this system property, and the
        // property is cleared in finally. The server appends each request body to heard.
        System.setProperty("androidcrashhandler.url", SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                SdkLua.heard.append(new String(AppUtil.readBytes(ex.getRequestBody()), "UTF-8"));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        }) + "/");
        try {
            // reportError returns at once, and its report reaches the server later. bugo.config
            // exists as a resource and 'none' does not. delayAsync calls back after 100 ms.
            SdkLua.run("rec(Common.reportError('lua crash key')) rec(Common.resourceIsExist('bugo.config'))\n"
                    + "rec(Common.resourceIsExist('none')) Common.delayAsync(rec, 'late', 100)");
            assertEquals("0 nil\n0 nil true\n0 nil false\n", SdkLua.seen());
            // The delay callback passes only its ctx, so the line is just 'late'.
            SdkLua.waitFor("late\n");
            SdkLua.waitFor("lua crash key");
        } finally {
            System.clearProperty("androidcrashhandler.url");
        }
    }
}
