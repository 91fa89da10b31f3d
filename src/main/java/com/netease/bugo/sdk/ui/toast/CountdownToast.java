/*
 * Shows a two-line countdown banner drawn over an Activity's window rather than as a system toast.
 * The constructor attaches the inflated layout to the decor view. setTitle, setDetail or showJson
 * fill its two text views, and dismiss detaches it. The caller decides when it goes away, since
 * nothing removes it automatically.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CountdownToast {

    private Activity activity;
    private View view;
    private TextView descView, timeView;

    public CountdownToast(Activity activity) {
        this.activity = activity;
        if (view == null) {
            view = View.inflate(this.activity, R.layout.bugo_countdown_toast, null);
            FrameLayout frameLayout = (FrameLayout) this.activity.getWindow().getDecorView();
            // The view is added before its layout params are read because a view inflated with no
            // parent has none. addView gives it the decor FrameLayout's default params, so the
            // cast below holds.
            frameLayout.addView(view);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = DisplayUtils.dpToPx(this.activity,64);

            view.setLayoutParams(lp);
        }
        descView = view.findViewById(R.id.tv_desc);
        timeView = view.findViewById(R.id.tv_time);
    }

    public void dismiss() {
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        frameLayout.removeView(view);
        view = null;
    }

    public void setTitle(String desc) {
        descView.setText(desc);
    }

    public void setDetail(String time) {
        timeView.setText(time);
    }

    public void showJson(String messageJson) {
        try {
            // Both keys are read before either text is set. A missing "title" or "detail"
            // therefore throws before any change, and both views keep their previous text.
            JSONObject jo = new JSONObject(messageJson);
            String desc = jo.getString("title");
            String detail = jo.getString("detail");
            setTitle(desc);
            setDetail(detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
