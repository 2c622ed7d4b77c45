package com.gl9.browser.homepage.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Base view of every home card: a vertical column as wide as the home list.
 */
public class HomeItemView extends LinearLayout {

    public HomeItemView(Context context) {
        super(context);
        setupBase();
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBase();
    }

    private void setupBase() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
