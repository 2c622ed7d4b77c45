/*
 * Converts dp to pixels by scaling against a 320-unit reference width, using the display's height
 * in landscape and its width otherwise.
 */
package com.gl9.browser.util;

import android.content.Context;
import android.content.res.Configuration;

public class UIHelper {
    public static Integer dpToPixel(Context c, int dp) {
        int width_pixels = c.getResources().getDisplayMetrics().widthPixels;
        if (c.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            width_pixels = c.getResources().getDisplayMetrics().heightPixels;
        }

        // 10 dp on a 1080-pixel-wide portrait screen gives 10 × 3.375 = 33.75, truncated to 33.
        return (int)( dp * (width_pixels /320.0f) );
    }
}
