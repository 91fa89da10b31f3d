package com.netease.bugo.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.activity.BaseActivity;

/**
 * 透明页面: 显示申请说明和按钮, 点按钮后申请权限(被拒且goSetting时打开应用设置), 结果经CallbackHolder回给Lua:
 * 全部授予为(0), 否则为(-1, "permission denied")
 */
public class TransRequestPermissionsActivity extends BaseActivity {
    private static final String PARAM_PERMISSIONS = "param_permissions";
    private static final String PARAM_EXPLAIN = "param_explain";
    private static final String PARAM_BUTTON = "param_button";
    private static final String PARAM_GO_SETTING = "param_go_setting";
    private static final int REQUEST_CODE = 1001;

    /**
     * Hands the callback from start to onCreate. Only one can be pending: a second start before
     * onCreate replaces the first.
     */
    private static BugoManager.CallbackHolder pendingCallback;

    private BugoManager.CallbackHolder callback;
    private String[] permissions;
    private boolean goSetting;
    private boolean inSetting;
    private boolean settingOpened;

    public static void start(Context context, BugoManager.CallbackHolder callback, String[] permissions,
                             String explain, String buttonText, boolean goSetting) {
        pendingCallback = callback;
        Intent intent = new Intent(context, TransRequestPermissionsActivity.class);
        // Needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_PERMISSIONS, permissions);
        intent.putExtra(PARAM_EXPLAIN, explain);
        intent.putExtra(PARAM_BUTTON, buttonText);
        intent.putExtra(PARAM_GO_SETTING, goSetting);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pendingCallback;
        pendingCallback = null;
        permissions = getIntent().getStringArrayExtra(PARAM_PERMISSIONS);
        goSetting = getIntent().getBooleanExtra(PARAM_GO_SETTING, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView explain = new TextView(this);
        explain.setText(getIntent().getStringExtra(PARAM_EXPLAIN));
        Button button = new Button(this);
        button.setText(getIntent().getStringExtra(PARAM_BUTTON));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        });
        root.addView(explain);
        root.addView(button);
        setContentView(root);
    }

    private boolean allGranted() {
        // An empty array counts as all granted.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The current state is checked here; grantResults is not used.
        if (!allGranted() && goSetting) {
            // onPause copies this into inSetting, so the onResume after leaving settings answers.
            // The permission dialog's pause leaves it false and answers nothing.
            settingOpened = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            return;
        }
        answer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inSetting = settingOpened;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inSetting) {
            inSetting = false;
            answer();
        }
    }

    private void answer() {
        // The callback is invoked at most once; it is cleared after use.
        if (callback != null) {
            callback.invoke(allGranted() ? new Object[]{0} : new Object[]{-1, "permission denied"});
            callback = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back answers with the current permission state, and answer's finish() closes the page.
        answer();
    }
}
