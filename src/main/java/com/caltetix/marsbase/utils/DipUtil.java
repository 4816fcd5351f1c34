/*
 * Turns dp into pixels by screen density, rounding half up for non-negative sizes.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;

public class DipUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
