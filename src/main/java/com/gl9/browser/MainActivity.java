/*
 * Hosts a single-window browser: it wires the address bar, bottom toolbar, home page, menu, tab
 * manager, history, settings and suggestion views to this activity and to the current MainWebView.
 * Navigation runs through loadURL and loadTab, which create a web view with createWebView, bind it
 * to the toolbar, address bar and home page, and switch between the home page and web content. The
 * shared TabManager holds the tabs, and this class updates the current tab's home-page flag,
 * title, URL and screenshot. setupUI assigns the view fields and must run before the other
 * methods, and the first tab load waits for the home page's first layout pass.
 */
package com.gl9.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gl9.browser.component.BottomToolBar;
import com.gl9.browser.component.CommonAdView;
import com.gl9.browser.component.CommonAdViewListener;
import com.gl9.browser.component.CommonDialog;
import com.gl9.browser.component.HomePage;
import com.gl9.browser.component.MainWebView;
import com.gl9.browser.component.MenuView;
import com.gl9.browser.component.SiteHistoryView;
import com.gl9.browser.component.SuggestionView;
import com.gl9.browser.component.TabManagerView;
import com.gl9.browser.component.TextAddressBar;
import com.gl9.browser.download.DownloadToast;
import com.gl9.browser.settings.view.SettingsView;
import com.gl9.browser.tabs.BrowserTab;
import com.gl9.browser.tabs.TabManager;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.browser.util.RateHelper;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.ShortcutHelper;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Null until the first tab or URL load, which is why the lifecycle callbacks check it;
     * createWebView replaces it rather than reusing it.
     */
    private MainWebView webView;
    private FrameLayout webContainer;
    /**
     * Handed to every new web view for full-screen video playback.
     */
    private FrameLayout videoContainer;

    private ImageButton closeAdButton;
    private CommonAdView commonAdView;

    /**
     * Slides left off screen to reveal the tab manager view and slides back to hide it.
     */
    private RelativeLayout browserContainer;
    private TextAddressBar textUrl;
    private BottomToolBar toolbar;
    private HomePage homePage;

    private MenuView menuView;
    private TabManagerView tabManagerView;
    private SiteHistoryView historyView;
    private SettingsView settingsView;
    private SuggestionView suggestionView;

    public MainActivity(){
        // Runs in the constructor so the shared PreferenceManager has a context before onCreate
        // calls preloadLocalData.
        PreferenceManager.getSharedInstance().initWithContext(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Fabric.with(this, new Crashlytics());

        PreferenceManager.getSharedInstance().preloadLocalData();
        setupUI();

        // Launch counter, read with a default of 0, so the first launch stores 1.
        int appOpenedCount = PreferenceManager.getSharedInstance().getInt("appOpenedCount", 0);
        appOpenedCount++;

        PreferenceManager.getSharedInstance().putInt("appOpenedCount", appOpenedCount);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not only on the first launch.
        ShortcutHelper.create(this,R.drawable.icon,R.string.app_name);
    }

    @Override
    protected void onResume() {
        StatisticsHelper.sendEvent("Menu打开率","应用启动",null,null);
        super.onResume();

        if (webView != null) {
            this.webView.onResume();
        }

        if(homePage != null) {
            // Home page data is reloaded on every resume, not only at creation.
            homePage.loadData(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null){
            this.webView.onPause();
        }
    }

    private void setupUI(){
        videoContainer = (FrameLayout)findViewById(R.id.videoContainer);
        closeAdButton = (ImageButton)findViewById(R.id.adCloseButton);
        // The ad implementation is picked from the ad type in settings.
        commonAdView = CommonAdView.createByAdType(SettingManager.getSharedInstance().getAdType(),this);
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.adContainer);
        adContainer.addView(commonAdView);
        commonAdView.onLoadFinished(new CommonAdViewListener() {
            @Override
            public void adLoaded() {
                // The close button appears only after a load and only while the ad view is still
                // visible, so a closed ad never brings it back.
                if(commonAdView.getVisibility() == View.VISIBLE) {
                    StatisticsHelper.sendEvent("2.7 页内广告", "展现");
                    closeAdButton.setVisibility(View.VISIBLE);
                }
            }
        });

        browserContainer = (RelativeLayout)findViewById(R.id.browserContainer);
        menuView = (MenuView)findViewById(R.id.menuView);
        menuView.setMainActivity(this);
        tabManagerView = (TabManagerView)findViewById(R.id.tabManagerView);
        tabManagerView.setMainActivity(this);
        historyView = (SiteHistoryView)findViewById(R.id.historyView);
        historyView.setMainActivity(this);
        settingsView = (SettingsView)findViewById(R.id.settingsView);
        settingsView.setMainActivity(this);
        suggestionView = (SuggestionView)findViewById(R.id.shadowView);
        suggestionView.setMainActivity(this);

        homePage = (HomePage)findViewById(R.id.homepage);
        homePage.requestFocus();
        homePage.setMainActivity(this);
        // The first tab load waits until the home page has been laid out; the listener removes
        // itself first so this block runs only once.
        homePage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homePage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // refreshTab leaves a web view in place, so a launch URI below is loaded with
                // createWebView false and reuses that view.
                refreshTab();


                Intent intent = getIntent();
                if(intent != null){
                    Uri uri = intent.getData();
                    if(uri != null){
                        StatisticsHelper.sendEvent("3.0 启动来源","快捷打开",uri.toString(),null);
                        loadURL(uri.toString(),false);
                    }else{
                        StatisticsHelper.sendEvent("3.0 启动来源", "直接启动");
                    }
                }else{
                    StatisticsHelper.sendEvent("3.0 启动来源", "直接启动");
                }
            }
        });

        textUrl = (TextAddressBar)findViewById(R.id.txtAddressBar);
        // The address bar and suggestion view hold references to each other, and both know the
        // home page.
        textUrl.bindShadowView(suggestionView);
        textUrl.setHomePage(homePage);
        textUrl.setMainActivity(this);
        webContainer = (FrameLayout)findViewById(R.id.frameLayout);

        suggestionView.setAddressbar(this.textUrl);
        suggestionView.setHomePage(this.homePage);

        textUrl.setSuggestionView(this.suggestionView);

        toolbar = (BottomToolBar)findViewById(R.id.toolbar);
        toolbar.setMainActivity(this);
        toolbar.setHomePage(homePage);
        toolbar.setMenuView(menuView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: full-screen video, history view, settings, hidden
        // bars, focused address bar, menu, web history, then the home page, then the exit dialog.
        // Every branch consumes the event. For example, on the home page with nothing open and no
        // web history, exitApp shows the quit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView != null && webView.isFullScreenVideoPlaying()) {
                webView.hideFullScreenVideo();
                return true;
            }

            if (historyView != null && historyView.isShown()) {
                historyView.hide();
                return true;
            }

            if (settingsView != null && settingsView.isShown()) {
                settingsView.goBack();
                return true;
            }

            if(isAddressOrToolHidden()){
                showAddressAndTool();
                return true;
            }

            if(textUrl.isFocused()){
                textUrl.unSelect();
                return true;
            }

            if (menuView.isShown()) {
                menuView.hide();
                return true;
            }

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // hideHomePage sets INVISIBLE, so this means web content is showing and Back
                // returns to the home page instead of exiting.
                if(homePage.getVisibility() == View.INVISIBLE){
                    showHomePage();
                    toolbar.updateToolbarStatus();
                }else{
                    exitApp();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    public void showDownloadToast(){
        DownloadToast toast = (DownloadToast)findViewById(R.id.downloadToast);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public Bitmap getScreenShot(){
        // Decodes a bundled drawable rather than capturing the screen; it serves as the thumbnail
        // for new tabs and for tabs on the home page.
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_cast_dark);
    }

    public void updateUA(){
        if (this.webView != null){
            // updateDefaultUA is static, but it is only called once a web view exists.
            MainWebView.updateDefaultUA();
        }
    }

    public void refreshTab(){
        // Guarantees at least one tab, so getCurrentTab has a tab to return on first launch.
        if(TabManager.getSharedInstance().getTabCount() == 0){
            TabManager.getSharedInstance().createNewTab(getScreenShot());
        }

        BrowserTab currentTab = TabManager.getSharedInstance().getCurrentTab();
        if(currentTab != null){
            loadTab(currentTab,false);
        }
    }

    public void loadTab(BrowserTab tab){
        loadTab(tab,true);
    }

    /**
     * A tab with a page loads its saved URL into a newly created web view; a home-page tab also
     * gets a fresh empty web view. Either way, switching tabs discards the previous view's back
     * history.
     */
    public void loadTab(BrowserTab tab,boolean animated){
        hideTabManager(animated);
        if(!tab.isHomePage()){
            loadURL(tab.getUrl(),true);
        }else{
            homePage.scrollToTop();
            showHomePage();
            createWebView();
            textUrl.updateUIStatus();
            toolbar.updateToolbarStatus();
        }
    }

    public void hideTabManager(){
        hideTabManager(true);
    }

    public void hideTabManager(boolean animated){
        browserContainer.setVisibility(View.VISIBLE);
        if(animated){
            // Animated: the container starts one width to the left and slides to 0 over 200 ms;
            // with a width of 1080 it starts at -1080.
            browserContainer.setTranslationX(-browserContainer.getWidth());
            browserContainer.animate().translationX(0).setDuration(200).start();
        }else{
            browserContainer.setTranslationX(0);
        }
    }

    public void showTabManager(){
        showTabManager(false);
    }

    public void showTabManager(boolean animated){

        // Before the tab list is shown, the current tab is snapshotted: a visible page supplies
        // its screenshot, title and URL, while the home page only supplies the bundled drawable.
        if(!homePage.isShown()){
            Bitmap screenShot = webView.getScreenshot(webView);
            TabManager.getSharedInstance().getCurrentTab().setTitle(webView.getTitle());
            TabManager.getSharedInstance().getCurrentTab().setUrl(webView.getUrl());
            TabManager.getSharedInstance().getCurrentTab().setScreenShot(screenShot);
        }else{
            TabManager.getSharedInstance().getCurrentTab().setScreenShot(getScreenShot());
        }

        tabManagerView.updateTabs();

        StatisticsHelper.sendEvent("2.7 打开标签管理界面时候的标签数量",""+ TabManager.getSharedInstance().getTabCount());

        if(animated){
            browserContainer.setTranslationX(0);
            browserContainer.animate()
                    .translationX(-browserContainer.getWidth())
                    .setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE is set only after the slide ends, so the animation stays
                            // visible while it runs.
                            browserContainer.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }else{
            browserContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showHomePage(){
        // The web view is only paused, not destroyed, so hideHomePage can resume the same page.
        TabManager.getSharedInstance().getCurrentTab().setIsHomePage(true);
        textUrl.clearAddressText();
        if(webView != null){
            webView.onPause();
        }
        showAddressAndTool();
        homePage.setVisibility(View.VISIBLE);
        homePage.requestFocus();
    }

    public void reloadHomePage(){
        homePage.loadData(this);
    }

    public void hideHomePage(){
        TabManager.getSharedInstance().getCurrentTab().setIsHomePage(false);
        homePage.setVisibility(View.INVISIBLE);
        textUrl.restoreAddressText();
        // Focus moves to the web view before its onResume call.
        webView.requestFocus();
        if(webView != null){
            webView.onResume();
        }
        // An ad is requested each time web content is shown, until closeAd sets the ad view to
        // GONE.
        if(commonAdView.getVisibility() == View.VISIBLE){
            StatisticsHelper.sendEvent("2.7 页内广告", "请求");
            commonAdView.loadAd();
        }
    }

    public List<String> getCurrentUrlAndTitle(){
        // Returns the URL at index 0 and the title at index 1, or null when there is no web view
        // or either value is null.
        if(webView == null){
            return null;
        }

        List<String> urlAndTitle = new ArrayList<>();
        if(webView.getTitle() == null || webView.getUrl() == null){
            return null;
        }

        urlAndTitle.add(webView.getUrl());
        urlAndTitle.add(webView.getTitle());
        return urlAndTitle;
    }

    public void showMenu(){
        menuView.show();
    }

    public void hideMenu(){
        menuView.hide();
    }

    public boolean isAddressOrToolHidden() {
        // True when either bar is GONE or INVISIBLE.
        return textUrl.getVisibility() != View.VISIBLE ||
                toolbar.getVisibility() != View.VISIBLE;
    }

    public void showAddressAndTool(){
        // Only the address bar's visibility changes here; the toolbar's is left as it is.
        textUrl.setVisibility(View.VISIBLE);
    }

    public void hideAddressAndTool(){
        // GONE rather than INVISIBLE, so the bar takes no layout space.
        textUrl.setVisibility(View.GONE);
    }

    public void showBookmarkView() { historyView.showBookmarks(); }

    public void showHistoryView(){
        historyView.show();
    }

    public void showSettings(){
        if(settingsView != null){
            settingsView.show();
        }
    }

    public void exitApp(){
        // Only the OK button finishes the activity; cancel just dismisses the dialog.
        CommonDialog.showClearDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },R.string.cancel,R.string.ok,R.string.confirmQuit);
    }

    public void cleanCache() {
        // Passing true also deletes cached files on disk, not just the in-memory cache.
        webView.clearCache(true);
        Toast.makeText(this, R.string.cacheCleaned, Toast.LENGTH_SHORT).show();
    }

    public void createWebView(){
        if(webView != null){
            // The old view is removed and destroyed before a new one is inflated, so the container
            // never holds two web views.
            webContainer.removeView(webView);
            webView.destroy();
        }

        // Inflated with no parent, then added at index 0 so it sits beneath the other children of
        // the container.
        webView = (MainWebView)View.inflate(MainActivity.this,R.layout.main_webview,null);
        toolbar.setWebView(webView);
        textUrl.bindWebView(webView);
        homePage.setWebView(webView);
        webView.setMainActivity(this);
        webView.setVideoContainer(videoContainer);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView,0,layoutParams);
    }

    public void loadURL(String url,boolean createWebView){
        // Store URLs are handed to RateHelper and never load in the web view.
        if(RateHelper.getSharedInstance().isMarketURL(url)){
            RateHelper.getSharedInstance().openMarketURL(url,this);
        }else{
            // A web view must exist before hideHomePage and loadUrl, because both dereference it.
            if(createWebView || webView == null) {
                createWebView();
            }
            hideHomePage();
            webView.loadUrl(url);
            toolbar.updateToolbarStatus();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    public void updateAddressBar(){
        textUrl.updateUIStatus();
    }

    public void closeAd(View view){
        // Both the ad and its button go GONE for the rest of this activity's life, which also
        // stops later ad requests in hideHomePage.
        StatisticsHelper.sendEvent("2.7 页内广告","关闭");
        commonAdView.setVisibility(View.GONE);
        closeAdButton.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        // Screen name supplied to BaseActivity.
        return "主界面";
    }
}
