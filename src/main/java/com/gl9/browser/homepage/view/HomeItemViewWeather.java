/*
 * Weather card view that adds no behaviour, only passing both constructors through to
 * HomeItemView.
 */
package com.gl9.browser.homepage.view;

import android.content.Context;
import android.util.AttributeSet;

public class HomeItemViewWeather extends HomeItemView {
    public HomeItemViewWeather(Context context) {
        super(context);
    }

    public HomeItemViewWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
