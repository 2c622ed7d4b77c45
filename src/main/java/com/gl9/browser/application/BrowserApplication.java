/*
 * Runs once at process start and gives the application context to each shared helper before any
 * activity uses them. Preferences are initialised before their local data is preloaded, and each
 * helper gets its context before any load or update call made on it here.
 */
package com.gl9.browser.application;

import android.app.Application;

import com.gl9.browser.database.BrowserDatabaseOpenHelper;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.util.AssetsHelper;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.LocationHelper;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;

import io.realm.Realm;

/**
 * Readies the shared helpers before the first activity starts.
 */
public class BrowserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        StatisticsHelper.setApplication(this);

        PreferenceManager.getSharedInstance().initWithContext(this);
        PreferenceManager.getSharedInstance().preloadLocalData();

        AssetsHelper.sharedInstance().setContext(this);
        // Realm must be initialised before any Realm instance is obtained.
        Realm.init(this);
        BrowserDatabaseOpenHelper.init(this);
        DeviceInfo.init(this);

        // The cached configuration applies at once; the fresh one is cached for the next start.
        SettingManager.getSharedInstance().setContext(this);
        SettingManager.getSharedInstance().loadSettingFile();
        SettingManager.getSharedInstance().updateSetting();

        LocationHelper.sharedInstance().setContext(this);
        LocationHelper.sharedInstance().updateLocation();

        BrowserDownloadManager.getSharedInstance().setContext(this);
    }
}
