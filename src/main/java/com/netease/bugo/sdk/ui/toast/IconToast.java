/*
 * Shows a centred system Toast with the given text and an optional status icon: warning, wrong or
 * right, chosen by show(iconType). The constructor prepares the Toast with ToastView's default
 * layout. Each show path sets the icon, which also sets the text alignment, and then displays the
 * toast.
 */
package com.netease.bugo.sdk.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.bugo.sdk.R;

public class IconToast {
	private ToastView contentView;
	private Toast toast;

	@SuppressLint("InflateParams") private IconToast(Context ctx, CharSequence content, int length) {
		contentView = new ToastView(ctx);
		contentView.setText(content);
		toast = new Toast(ctx);
		toast.setDuration(length);
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}


	/**
	 * make a toast
	 *
	 * @param context
	 * @param content
	 * @param length
	 *            toast duration
	 */
	public static IconToast create(Context context, CharSequence content, int length) {
		return new IconToast(context, content, length);
	}

	private void showPlain() {
		// Resource id 0 makes ToastView hide the icon and centre the text.
		contentView.setImageResource(0);
		toast.show();
	}

	private void showWarning() {
		contentView.setImageResource(R.drawable.bugo_icon_96_warn);
		toast.show();
	}

	private void showWrong() {
		contentView.setImageResource(R.drawable.bugo_icon_96_wrong);
		toast.show();

	}

	private void showRight() {
		contentView.setImageResource(R.drawable.bugo_icon_96_right);
		toast.show();

	}

	/**
	 * show a iconToast
	 *
	 * @param iconType
	 *            0:none 1:warn 2:wrong 3:right
	 */
	public void show(int iconType) {

		switch (iconType) {
		case 0:
			showPlain();
			break;
		case 1:
			showWarning();
			break;
		case 2:
			showWrong();
			break;
		case 3:
			showRight();
			break;

		// Any code outside 0 to 3 falls back to the plain toast with no icon.
		default:
			showPlain();
			break;
		}

	}
}
