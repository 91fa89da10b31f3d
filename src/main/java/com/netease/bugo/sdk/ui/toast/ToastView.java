/*
 * Toast content view: a rounded, translucent pill holding a line of text and an optional leading
 * icon. The layout it inflates must contain textView1 and imageView1. onMeasure caps the width and
 * picks a height from the number of text lines. onSizeChanged sets the corner radius to half the
 * final height. setImageResource shows or hides the icon and realigns the text to match.
 */
package com.netease.bugo.sdk.ui.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontHelper;
import com.netease.bugo.sdk.util.DisplayUtils;

public class ToastView extends LinearLayout {
    private TextView textView;
    private ImageView icon;
    /**
     * Default layout; the two-argument constructor replaces it before initViews inflates it.
     */
    private int layoutId = R.layout.bugo_toast;
    private ShapeDrawable background;

    public ToastView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ToastView(@NonNull Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(layoutId, this, true);
        textView = v.findViewById(R.id.textView1);
        icon = v.findViewById(R.id.imageView1);
        textView.setGravity(Gravity.CENTER);
        icon.setVisibility(GONE);
        FontHelper.getInstance().applyFont(textView);
        background = new ShapeDrawable();
        // ARGB colour: black at alpha 0x99, about 60% opaque.
        background.getPaint().setColor(Color.parseColor("#99000000"));
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setAntiAlias(true);
        setBackground(background);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Two passes are needed because the line count is only known after the text has been measured.
     * The first pass allows up to 285dp of width, 48dp of height and 4dp of left padding. If the
     * text fits on one line, it is measured again with no left padding and a height of 30dp.
     * Tablets scale these sizes by 1.5, so 285dp becomes 427.5dp.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = 1;
        if (DisplayUtils.isTablet(getContext()))
        {
            scale = 1.5f;
        }
        int width = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(getContext(), 285*scale), MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(getContext(), 48*scale), MeasureSpec.EXACTLY);
        setPadding(DisplayUtils.dpToPx(getContext(), 4), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        super.onMeasure(width, height);
        if (textView.getLineCount() <= 1) {
            setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            Log.e("paddingRight: ", "" + getPaddingRight());
            super.onMeasure(width, MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(getContext(), 30*scale), MeasureSpec.EXACTLY));
        }


    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height gives semicircular ends, so a view 60px tall gets 30px for all eight
        // corner radius values.
        float radii = h / 2f;
        background.setShape(new RoundRectShape(new float[] { radii, radii, radii, radii, radii, radii, radii, radii },
                null, null));
    }

    public void setImageResource(int iconRes) {
        // An id of zero or less means no icon: the icon is hidden and the text centred. Otherwise
        // the icon is shown and the text aligns left beside it.
        if (iconRes <= 0) {
            icon.setVisibility(GONE);
            textView.setGravity(Gravity.CENTER);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(iconRes);
            textView.setGravity(Gravity.LEFT);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
