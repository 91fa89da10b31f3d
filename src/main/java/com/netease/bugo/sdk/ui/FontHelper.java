/*
 * Lazily loads the optional bundled font and applies it to each TextView passed to applyFont. The
 * singleton caches both the Typeface and the fact that loading was tried, so a missing asset is
 * looked for once and later calls leave text in the system font.
 */
package com.netease.bugo.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * SDK界面字体: assets中有fonts/bugo.ttf时使用它, 否则保持系统字体
 */
public class FontHelper {
    private static final String FONT_PATH = "fonts/bugo.ttf";
    private static FontHelper instance;

    private Typeface typeface;
    private boolean loaded;

    public static FontHelper getInstance() {
        if (instance == null) {
            instance = new FontHelper();
        }
        return instance;
    }

    private Typeface load(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                // Opening and closing the asset first checks that it exists; any failure leaves
                // typeface null for good, since loaded is already true.
                context.getAssets().open(FONT_PATH).close();
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (Exception e) {
                typeface = null;
            }
        }
        return typeface;
    }

    public void applyFont(TextView textView) {
        Typeface font = load(textView.getContext());
        if (font != null) {
            textView.setTypeface(font);
        }
    }
}
