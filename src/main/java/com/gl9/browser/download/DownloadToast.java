package com.gl9.browser.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The short notice above the toolbar that a download has started.
 */
public class DownloadToast extends TextView {

    private static final long SHOW_MILLIS = 2000;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public DownloadToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the notice for two seconds; showing it again starts the two seconds over.
     */
    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
        postDelayed(hideRunnable, SHOW_MILLIS);
    }
}
