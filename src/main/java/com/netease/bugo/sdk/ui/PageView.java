/*
 * Lets UI drive every registered view through one interface whose methods all have empty or fixed
 * defaults, so an implementation overrides only its own group; getType defaults to TYPE_PAGE and
 * getNavigationMode to 0.
 */
package com.netease.bugo.sdk.ui;

/**
 * UI按key管理的界面. 两类实现: 浮层(toast/snackbar等, getType() == TYPE_DISPLAY)用onXxx方法,
 * 网页(BaseWebActivity, TYPE_PAGE)用closeView/dispatchEvent等方法. UI按getType()选择调用哪一组.
 */
public interface PageView {
    int TYPE_PAGE = 0;
    int TYPE_DISPLAY = 1;

    default int getType() {
        return TYPE_PAGE;
    }

    default void onPrepare(String s) {
    }

    default void onMessage(String event, String param) {
    }

    default void onShow() {
    }

    default void onRemove() {
    }

    default void onHide() {
    }

    default void closeView() {
    }

    default void showLoading(String msg) {
    }

    default void hideLoading() {
    }

    default int getNavigationMode() {
        return 0;
    }

    default void dispatchEvent(String type, String param) {
    }

    default void handleBack() {
    }
}
