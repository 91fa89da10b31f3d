package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.ui.activity.WebSystemLandActivity;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UITest {
    private UI ui;

    @Before
    public void setUp() throws Exception {
        Field instance = BugoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BundleManager.setUpdateUrl(null);
        BugoUnityAdapter.init(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLooper.idleMainLooper();
        ui = BugoManager.getInstance().getUI();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webPageIsKeptByItsIdAndDrivenThroughIt() {
        assertEquals(0, ui.showFullScreenWeb("{\"orientation\":1}", "http://127.0.0.1:9/p", "p1")[0]);
        Intent intent = nextStarted();
        assertEquals(WebSystemPortActivity.class.getName(), intent.getComponent().getClassName());
        WebSystemPortActivity page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup().get();

        ui.sendWebEvent("change_web_extra", "p1", "{\"btn_style\":2}");
        assertEquals(View.GONE, page.findViewById(R.id.btn_close).getVisibility());
        ui.sendWebCallback("p1", "cb7", "{}");
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
                .getLastEvaluatedJavascript().startsWith("javascript:WVJBCallbacks['cb7']"));

        assertEquals(0, ui.closeView("p1")[0]);
        assertTrue(page.isFinishing());
        assertEquals(-1, ui.closeView("nothing")[0]);
        assertEquals(-1, ui.showFullScreenWeb("", "", "p2")[0]);
    }

    @Test
    public void loginPageOpensAndBackThroughLuaClosesItAndCancelsTheLogin() {
        final List<String> answers = new ArrayList<>();
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                answers.add(message);
            }
        });
        Intent intent = nextStarted();
        assertEquals("login", intent.getStringExtra("param_page_id"));
        ActivityController<WebSystemLandActivity> page = Robolectric.buildActivity(WebSystemLandActivity.class, intent).setup();

        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"code\":1"));
        assertEquals(-1, ui.closeView("login")[0]);
    }
}
