/*
 * Scales a tab thumbnail to cover its padded content area whenever the frame changes. It writes
 * one uniform scale into the image matrix before ImageView applies the frame, and with no
 * translation any overflow is cropped at the right or bottom.
 */
package com.gl9.browser.component.tabs;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TabImageView extends ImageView {

    public TabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = this.getImageMatrix();

        int originalWidth = this.getDrawable().getIntrinsicWidth();
        int originalHeight = this.getDrawable().getIntrinsicHeight();

        // The new frame's size; getWidth() and getHeight() still give the previous one here.
        int width = (r - l) - this.getPaddingLeft() - this.getPaddingRight();
        int height = (b - t) - this.getPaddingTop() - this.getPaddingBottom();

        // The aspect ratios are compared by cross-multiplying: an image relatively wider than the
        // area fits its height, otherwise its width. Example: a 100x200 image in a 300x300 area
        // gives 30000 < 60000, so the scale is 3 and it draws at 300x600.
        float scale = originalWidth * height > originalHeight * width ?
                (float) height / (float) originalHeight :
                (float)width /(float) originalWidth;

        matrix.setScale(scale, scale);

        this.setImageMatrix(matrix);

        //Scaling done, now we call super's method.
        return super.setFrame(l, t, r, b);
    }
}
