/*
 * A centred text view with white text on a translucent black background that shows a loading
 * message and can be removed from its page as a PageView. show and hide only change visibility.
 * hideLoading goes through onRemove, which hides the view, detaches it from any ViewGroup parent
 * and, if it was built with a key, unregisters it from the UI manager under that key.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.PageView;
import com.netease.bugo.sdk.util.DisplayUtils;

/**
 * 加载中提示: 网页里的loading_view, 也可由UI.showLoading挂在当前页面上(按viewId管理)
 */
public class LoadingView extends TextView implements PageView {
    /**
     * Key under which the UI manager tracks this view. It is null for views inflated from a layout
     * or built without a key, and then onRemove skips unregistering.
     */
    private String key;

    public LoadingView(Context context) {
        this(context, (AttributeSet) null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#99000000"));
        int padding = DisplayUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
    }

    public LoadingView(Context context, String key) {
        this(context, (AttributeSet) null);
        this.key = key;
    }

    public void show(String msg) {
        setText(msg);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public int getType() {
        return TYPE_DISPLAY;
    }

    @Override
    public void showLoading(String msg) {
        show(msg);
    }

    @Override
    public void hideLoading() {
        onRemove();
    }

    @Override
    public void onRemove() {
        hide();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (key != null) {
            BugoManager.getInstance().getUI().removeView(key, this);
        }
    }
}
