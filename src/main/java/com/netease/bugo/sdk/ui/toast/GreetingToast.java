/*
 * Builds a centred system Toast that greets a user by name, with the name shown in the SDK's main
 * colour. The VIP variant also draws an icon in front of the name. create wraps the constructor,
 * which only prepares the Toast and its view. show(isVip) then formats the message, applies the
 * spans and displays it.
 */
package com.netease.bugo.sdk.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.util.DisplayUtils;

import java.util.Locale;

public class GreetingToast {
	private ToastView view;
	private Toast toast;
	private String text;

	@SuppressLint("InflateParams") private GreetingToast(Context context, CharSequence content, int length) {

		view = new ToastView(context, R.layout.bugo_greeting_toast);
		text = content.toString();
		toast = new Toast(context);
		toast.setDuration(length);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);

	}

	/**
	 * An ImageSpan whose drawable is resized in getSize to a square as tall as the text line, with
	 * padding on both sides. draw relies on those bounds, so getSize must run before it.
	 */
	class IconImageSpan extends ImageSpan {
		private int padding;
		private Drawable drawable;

		public IconImageSpan(Context context, int resourceId, int verticalAlignment) {
			super(context, resourceId, verticalAlignment);
			padding = DisplayUtils.dpToPx(context, 6);
			drawable = getDrawable();

		}

		@Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
				int bottom, Paint paint) {
			canvas.save();
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			Log.e("rect", "lert" + drawable.getBounds().left + " top " + drawable.getBounds().top);

			// By default the icon's bottom sits on the line bottom, and baseline alignment raises
			// it by the descent. Centre alignment puts the icon's middle at the text's middle, (y
			// + descent + y + ascent) / 2. For example, with y = 40, ascent = -30, descent = 8 and
			// a 38px icon, transY = 29 - 19 = 10.
			int transY = (bottom - drawable.getBounds().bottom);

			if (mVerticalAlignment == ALIGN_BASELINE) {
				transY -= fm.descent;
			} else if (mVerticalAlignment == ALIGN_CENTER) {
				transY = (fm.descent + y +
						(y + fm.ascent)) /
						2 -
						drawable.getBounds().bottom /
								2;
			}

			canvas.translate(x + padding, transY);

			drawable.draw(canvas);
			canvas.restore();
		}

		@Override public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {

			if (fm != null) {
				int lineHeight = fm.bottom - fm.top;
				drawable.setBounds(0, 0, lineHeight, lineHeight);
			}

			// The width reported to layout is the icon plus padding on both sides, while draw
			// shifts by only one padding. With a 40px line and 12px padding, the span takes 64px.
			return drawable.getBounds().right + padding * 2;
		}
	}

	/**
	 * make a toast
	 *
	 * @param context
	 * @param user
	 *            username
	 * @param length
	 *            toast duration
	 */
	public static GreetingToast create(Context context, CharSequence user, int length) {

		return new GreetingToast(context, user, length);
	}

	private void showVip() {

		String content = String.format(Locale.CHINA, "嗨，尊贵的<icon>%s，欢迎进入东东龙世界", text);
		SpannableString spannableString = new SpannableString(content);
		IconImageSpan imageSpan = new IconImageSpan(view.getContext(), R.drawable.bugo_icon_96_vip, ImageSpan.ALIGN_CENTER);

		// Offsets 5 to 11 cover the six-character "<icon>" placeholder, which the image span
		// replaces on screen. The name starts at 11 and is coloured for its length.
		spannableString.setSpan(imageSpan, 5, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.BugoColorMain)), 11, 11 + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		view.setText(spannableString);
		toast.show();
	}

	private void showPlain() {
		String content = String.format(Locale.CHINA, "嗨，%s，欢迎进入东东龙世界", text);
		SpannableString spannableString = new SpannableString(content);
		// Here the name starts right after the two-character prefix, at offset 2.
		spannableString.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.BugoColorMain)), 2, 2+ text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		view.setText(spannableString);

		toast.show();
	}

	/**
	 * show a greetingToast
	 *
	 * @param isVip
	 */
	public void show(boolean isVip) {

		if (isVip) {
			showVip();
		} else {
			showPlain();
		}
	}
}
