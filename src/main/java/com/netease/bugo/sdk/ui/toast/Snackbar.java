/*
 * Overlays a bar with text and a button at the bottom centre of an Activity's decor view, and
 * removes it after a delay or on request. The constructor inflates and attaches the bar and starts
 * an RxJava timer. dismiss detaches the bar, cancels any pending timer and notifies the listener,
 * which also hears about button clicks. The timer fires on the Android main thread because its
 * callback touches views.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontHelper;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class Snackbar  {
    private TextView button;
    private TextView content;
    private View root;
    private Activity activity;
    private SnackbarListener listener;
    /**
     * Pending auto-dismiss timer, set to null once it has fired.
     */
    private Disposable timerSubscription;
    public interface SnackbarListener{
        void onClick();
        void onDismiss(Snackbar sb);
    }
    public Snackbar(Activity activity, String text, String actionText, final int length, final SnackbarListener listener){
        root = LayoutInflater.from(activity).inflate(R.layout.bugo_snackbar, null, false);
        content = root.findViewById(R.id.snack_content);
        button = root.findViewById(R.id.snack_btn);
        FontHelper.getInstance().applyFont(button);
        content.setText(text);
        button.setText(actionText);
        this.listener = listener;
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onClick();
                }
            }
        });
        this.activity = activity;

        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        // The root is added first so it gets default FrameLayout params. These are then adjusted
        // to wrap content, sit at the bottom centre and keep 24dp from the bottom edge.
        frameLayout.addView(root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = DisplayUtils.dpToPx(activity, 24);

        root.setLayoutParams(lp);

        // length is in milliseconds, so 3000 keeps the bar on screen for three seconds.
        timerSubscription = Observable.timer(length, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // Cleared before dismiss so that dismiss does not dispose the subscription
                        // currently running this callback.
                        timerSubscription = null;
                        dismiss();

                    }
                });
    }

    public void dismiss(){
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        frameLayout.removeView(root);

        // A manual dismiss cancels the timer so it cannot remove the view and notify the listener
        // a second time.
        if(timerSubscription != null) {
            timerSubscription.dispose();
        }
        if(listener != null) {
            listener.onDismiss(this);
        }
    }

}
