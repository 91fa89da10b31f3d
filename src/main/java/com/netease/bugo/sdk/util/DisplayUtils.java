/*
 * Converts density-independent pixels to pixels and treats a device as a tablet by its screen-size
 * class.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 13 dp at density 1.5 is 19.5, plus 0.5 gives 20.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge layouts both count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
