package com.gl9.browser;

import android.app.Activity;

/**
 * Base of the app's activities; each names its screen for statistics.
 */
public abstract class BaseActivity extends Activity {

    protected abstract String getScreenName();
}
