package com.gl9.browser.suggestion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.util.UIHelper;

/**
 * One button of the hot row: an icon with its title under it. The whole view takes the click,
 * so the icon and the title are not clickable themselves.
 */
public class SuggestionHotItemButton extends LinearLayout {

    private final ImageView btnHot;
    private final TextView textTitle;

    public SuggestionHotItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);

        btnHot = new ImageView(context);
        btnHot.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = UIHelper.dpToPixel(context, 40);
        addView(btnHot, new LayoutParams(size, size));

        textTitle = new TextView(context);
        textTitle.setTextSize(12);
        textTitle.setSingleLine();
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.topMargin = UIHelper.dpToPixel(context, 4);
        addView(textTitle, titleLP);
    }

    public ImageView getBtnHot() {
        return btnHot;
    }

    public TextView getTextTitle() {
        return textTitle;
    }
}
