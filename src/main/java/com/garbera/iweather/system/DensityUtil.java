/*
 * Converts dp to pixels with the display density and sp with the scaled (font) density, rounding
 * to the nearest pixel.
 */
package com.garbera.iweather.system;

import android.content.Context;

/**
 * Converts dp and sp values to pixels for the context's display.
 */
public class DensityUtil {

    public static int dip2pix(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, giving 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
