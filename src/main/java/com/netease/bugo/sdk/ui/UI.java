/*
 * Implements the Lua UI calls on top of a key-to-PageView map. Several show methods build a
 * dialog, toast, loading view or web page on the current activity and register it under the
 * caller's key; closeView, sendViewEvent, closeLoading, goBack and the web calls later find it by
 * that key. Overlays report TYPE_DISPLAY and get onMessage and onRemove, pages get dispatchEvent
 * and closeView. The Lua-facing methods return arrays: {0, nil} on success, {-101, ...} without an
 * activity, {-1, ...} for a missing view or failed open.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.ui.toast.CountdownToast;
import com.netease.bugo.sdk.ui.toast.DisplayCallback;
import com.netease.bugo.sdk.ui.toast.GreetingToast;
import com.netease.bugo.sdk.ui.toast.IconToast;
import com.netease.bugo.sdk.ui.toast.LuaSnackbar;
import com.netease.bugo.sdk.ui.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

/**
 * Lua调用的界面接口. 界面按key登记(addView/removeView), 通过PageView驱动.
 */
public class UI implements IUI {
    /**
     * One view per key: adding under a taken key replaces the old entry without closing it.
     */
    private final Map<String, PageView> views = new HashMap<>();
    /**
     * The dim overlay added by enableMask; enableMask detaches the previous one before adding
     * another.
     */
    private View mask;

    public void addView(String key, PageView view) {
        views.put(key, view);
    }

    public void removeView(String key, PageView view) {
        // Removing only when the stored view is the caller keeps a newer view under the same key
        // from being dropped when an older one closes.
        if (views.get(key) == view) {
            views.remove(key);
        }
    }

    private static Activity activity() {
        return BugoSDK.getInstance().getCurrentActivity();
    }

    private static Context context() {
        Activity activity = activity();
        // Toasts fall back to the application context when no activity is in front; methods that
        // attach views or dialogs use activity() and fail without one.
        return activity != null ? activity : BugoSDK.getInstance().getContext();
    }

    private static Object[] noActivity() {
        return new Object[]{-101, "no activity existed"};
    }

    private static Object[] noView(String viewId) {
        return new Object[]{-1, "view not found: " + viewId};
    }

    private static void invoke(LuaObject cb, Object ctx, Object[] params) {
        // A null callback is skipped, so Lua may pass none.
        if (cb != null) {
            BugoManager.getInstance().invokeOnMainThread(cb, ctx, params);
        }
    }

    /** 弹窗登记为浮层, closeView(viewId)关闭它 */
    private PageView register(final String viewId, final DialogInterface dialog) {
        // The dialog's own button and cancel handlers pass this page to removeView, so closing a
        // dialog unregisters only its own entry.
        PageView page = new PageView() {
            @Override
            public int getType() {
                return TYPE_DISPLAY;
            }

            @Override
            public void onRemove() {
                removeView(viewId, this);
                dialog.dismiss();
            }
        };
        // A null viewId leaves the dialog unregistered, so closeView cannot reach it.
        if (viewId != null) {
            addView(viewId, page);
        }
        return page;
    }

    @Override
    public Object[] showLoading(String msg, String viewId) {
        // An existing view under viewId is reused, so repeated calls update one spinner; otherwise
        // a LoadingView is centered on the activity's decor view and registered.
        PageView view = views.get(viewId);
        if (view == null) {
            Activity activity = activity();
            if (activity == null) {
                return noActivity();
            }
            LoadingView loading = new LoadingView(activity, viewId);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(loading, lp);
            addView(viewId, loading);
            view = loading;
        }
        view.showLoading(msg);
        return new Object[]{0, null};
    }

    @Override
    public Object[] closeLoading(String viewId) {
        PageView view = views.get(viewId);
        if (view == null) {
            return noView(viewId);
        }
        view.hideLoading();
        return new Object[]{0, null};
    }

    /**
     * 倒计时浮层. 宿主交来IMain(BugoManager.setErrorCallback)时由宿主显示(DisplayCallback转交setName),
     * 否则在当前页面上显示CountdownToast. 之后sendViewEvent("updateDisplay", viewId, json)更新, closeView关闭.
     */
    @Override
    public Object[] showCountDown(String json, final String viewId) {
        PageView view = views.get(viewId);
        // With a host error callback set, a DisplayCallback relays the countdown and is not added
        // to the map here; otherwise a CountdownToast is wrapped in a registered overlay page.
        // Neither branch runs when viewId already has a view, which just receives the new JSON.
        if (view == null && BugoManager.getInstance().getErrorCallback() != null) {
            view = new DisplayCallback(viewId);
        } else if (view == null) {
            Activity activity = activity();
            if (activity == null) {
                return noActivity();
            }
            final CountdownToast toast = new CountdownToast(activity);
            view = new PageView() {
                @Override
                public int getType() {
                    return TYPE_DISPLAY;
                }

                @Override
                public void onMessage(String event, String param) {
                    toast.showJson(param);
                }

                @Override
                public void onRemove() {
                    removeView(viewId, this);
                    toast.dismiss();
                }
            };
            addView(viewId, view);
        }
        // The first show and later updates both arrive as the same updateDisplay message.
        view.onMessage("updateDisplay", json);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showGreeting(String msg, String viewId, boolean isVip) {
        Context context = context();
        if (context == null) {
            return noActivity();
        }
        // Greetings are not registered under viewId, so closeView cannot dismiss one.
        GreetingToast.create(context, msg, Toast.LENGTH_LONG).show(isVip);
        return new Object[]{0, null};
    }

    /**
     * @param iconType 图标 0:无 1:警告 2:错误 3:正确 (null为无)
     * @param time     显示时长, 秒; 2秒及以上为长提示
     */
    @Override
    public Object[] showTip(String iconType, String msg, int time) {
        Context context = context();
        if (context == null) {
            return noActivity();
        }
        int icon = iconType == null ? 0 : Integer.parseInt(iconType);
        // Only the 2-second threshold matters: time 1 shows a short toast and time 5 a long one.
        IconToast.create(context, msg, time >= 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show(icon);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showDialog(final LuaObject cb, final Object ctx, String title, String subtitle, String buttonText,
                               boolean allowCancel, final String viewId, String cancelText, final LuaObject failureCallBack) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        // A one-element array lets listeners built before the dialog exists reach the page
        // registered after show().
        final PageView[] page = new PageView[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(subtitle)
                .setCancelable(allowCancel)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button dismisses the dialog on its own; unregistering here
                        // keeps a later closeView from reaching a closed dialog.
                        removeView(viewId, page[0]);
                        invoke(cb, ctx, new Object[]{0, null});
                    }
                });
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling sends the negative button through the cancel listener, so that
                // button, and back presses when allowCancel is true, all end in failureCallBack.
                dialog.cancel();
            }
        };
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeView(viewId, page[0]);
                invoke(failureCallBack, ctx, new Object[]{-1, "cancel"});
            }
        });
        AlertDialog dialog = builder.show();
        page[0] = register(viewId, dialog);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showResumeOrder(final LuaObject cb, final Object ctx, final String resouceId, String tips, String subtitle,
                                    String cancelText, final String url) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        final PageView[] page = new PageView[1];
        // Not cancelable, so only the two buttons or closeView end it; closeView dismisses without
        // calling cb.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(tips)
                .setMessage(subtitle)
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeView(resouceId, page[0]);
                        // Continue passes the url back as a third value, {0, nil, url}; the cancel
                        // button reports {-1, "cancel"} through the same cb.
                        invoke(cb, ctx, new Object[]{0, null, url});
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeView(resouceId, page[0]);
                        invoke(cb, ctx, new Object[]{-1, "cancel"});
                    }
                })
                .show();
        page[0] = register(resouceId, dialog);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showSnackbar(LuaObject cb, Object ctx, String msg, String buttonText, String viewId, int time) {
        // relay is true when the host registered an error callback, and then no activity is
        // required; the LuaSnackbar is constructed but not stored here.
        boolean relay = BugoManager.getInstance().getErrorCallback() != null;
        if (!relay && activity() == null) {
            return noActivity();
        }
        new LuaSnackbar(cb, ctx, viewId, msg, buttonText, time, relay);
        return new Object[]{0, null};
    }

    @Override
    public Object[] sendWebCallback(String viewId, String methodName, String param) {
        PageView view = views.get(viewId);
        // Only a BaseWebActivity takes a web callback; any other view under the key counts as not
        // found.
        if (!(view instanceof BaseWebActivity)) {
            return noView(viewId);
        }
        ((BaseWebActivity) view).callbackToWeb(methodName, param);
        return new Object[]{0, null};
    }

    @Override
    public Object[] closeView(String viewId) {
        PageView view = views.get(viewId);
        if (view == null) {
            return noView(viewId);
        }
        // Overlays close through onRemove and pages through closeView, following the getType
        // split.
        if (view.getType() == PageView.TYPE_DISPLAY) {
            view.onRemove();
        } else {
            view.closeView();
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] sendViewEvent(String event, String viewId, String param) {
        PageView view = views.get(viewId);
        if (view == null) {
            return noView(viewId);
        }
        if (view.getType() == PageView.TYPE_DISPLAY) {
            view.onMessage(event, param);
        } else {
            view.dispatchEvent(event, param);
        }
        return new Object[]{0, null};
    }

    /**
     * @param extra 页面配置JSON(orientation, android_webview_core, btn_style, android_close_by_back)
     */
    @Override
    public Object[] showFullScreenWeb(String extra, String url, String webId) {
        Context context = context();
        if (context == null) {
            return noActivity();
        }
        PageView view = views.get(webId);
        // A web page already registered under webId is reloaded in place instead of launching a
        // second one.
        if (view instanceof BaseWebActivity) {
            ((BaseWebActivity) view).reloadWith(url, extra);
            return new Object[]{0, null};
        }
        if (!BaseWebActivity.launch(context, url, true, webId, extra)) {
            return new Object[]{-1, "cannot open url: " + url};
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] sendWebEvent(String method, String webId, String param) {
        PageView view = views.get(webId);
        if (view == null) {
            return noView(webId);
        }
        // Unlike sendViewEvent, this calls dispatchEvent whatever the view's type, so the
        // anonymous overlay pages in this class, which keep the empty default, ignore it.
        view.dispatchEvent(method, param);
        return new Object[]{0, null};
    }

    /**
     * 视频: 播放time秒后关闭并回调cb(0), 中途取消回调cb(-1, "cancel")
     */
    @Override
    public Object[] showVideo(final LuaObject cb, final Object ctx, String title, String tips, int time) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(tips)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .show();
        // After time seconds, for example 3000 ms for time 3, played closes the dialog and reports
        // success.
        final Runnable played = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                invoke(cb, ctx, new Object[]{0, null});
            }
        };
        final Handler handler = new Handler(Looper.getMainLooper());
        // Setting the button's click listener after show() removes the automatic dismiss, so
        // dismiss is called here, after removing the timer so played cannot also report success.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(played);
                dialog.dismiss();
                invoke(cb, ctx, new Object[]{-1, "cancel"});
            }
        });
        // Multiplying by a long keeps large time values from overflowing int milliseconds.
        handler.postDelayed(played, time * 1000L);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showVisionControl(String viewId) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("休息一下，保护视力")
                .setCancelable(false)
                .show();
        // No buttons and not cancelable, so only closeView(viewId) removes it; with a null viewId
        // nothing in this class can.
        register(viewId, dialog);
        return new Object[]{0, null};
    }

    @Override
    public Object[] goBack(String alias) {
        PageView view = views.get(alias);
        if (view == null) {
            return noView(alias);
        }
        view.handleBack();
        return new Object[]{0, null};
    }

    @Override
    public Object[] showAnswerQuestion(Object context, String title, String content, final String contentID) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        final PageView[] page = new PageView[1];
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button dismisses the dialog itself; this only drops the
                        // registration.
                        removeView(contentID, page[0]);
                    }
                })
                .show();
        page[0] = register(contentID, dialog);
        return new Object[]{0, null};
    }

    /**
     * @param alpha 遮罩不透明度 0-255
     */
    @Override
    public Object[] enableMask(boolean show, int alpha) {
        Activity activity = activity();
        if (activity == null) {
            return noActivity();
        }
        // Any earlier mask is detached first, so repeated calls never stack masks and show=false
        // just removes it.
        if (mask != null && mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        mask = null;
        if (show) {
            mask = new View(activity);
            // alpha sets only the black overlay's opacity; 128, for example, darkens the screen by
            // about half.
            mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            // Clickable so the mask consumes touches instead of passing them to the views beneath
            // it.
            mask.setClickable(true);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new Object[]{0, null};
    }
}
