/*
 * Builds the home page grid of recommended sites. The site list is read once from internal
 * storage, and one RecommendSiteButton is made per entry. relayout arranges those same buttons
 * into rows for the current orientation, and again on each configuration change. A tap logs
 * statistics and behaviour events and, when a MainActivity has been set, opens the site's URL in
 * it. Sites are read only in initView, so the set of buttons stays fixed for the life of the view.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.util.BehaveHelper;
import com.gl9.browser.util.HomePageRecommendsHelper;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.StringHelper;
import com.gl9.browser.util.UIHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecommendSitesView extends LinearLayout{


    /**
     * These lists run in parallel: siteButtonLayouts.get(i) is the button for sites.get(i), which
     * relayout relies on when it places buttons by index.
     */
    List<RecommendSite> sites;
    List<LinearLayout> siteButtonLayouts;
    /**
     * Holds the row containers currently attached to this view; relayout empties and rebuilds them
     * on every call.
     */
    List<LinearLayout> lines = new ArrayList<>();
    /**
     * Read at tap time, so it can be set after construction; while it is null, taps still send
     * events but open nothing.
     */
    private MainActivity mainActivity;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void initView(Context context){
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // The helper may return null, in which case no buttons are made and relayout returns
        // early.
        sites = HomePageRecommendsHelper.openRecommendFromInternalStorage(getContext().getApplicationContext());

        siteButtonLayouts = new ArrayList<>();

        if(sites != null) {
            for (int i = 0; i < sites.size(); i++) {
                final RecommendSite site = sites.get(i);

                final RecommendSiteButton button = new RecommendSiteButton(getContext());

                button.bindSite(site);

                button.setListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // The first-action flag lets only the first qualifying tap send the
                        // first-action event. Clearing it here stops later taps from sending it
                        // again, including taps in the suggestion list, which checks the same
                        // flag.
                        if(SettingManager.getSharedInstance().getFirstAction()) {
                            StatisticsHelper.sendEvent("3.0 首次动作", "首页推荐站点", site.getUrl());
                            SettingManager.getSharedInstance().setFirstAction(false);
                        }
                        StatisticsHelper.sendEvent("3.0 链接分布", "首页推荐站点", site.getUrl());
                        StatisticsHelper.sendEvent("3.0 域名分布", "首页推荐站点", StatisticsHelper.getDomain(site.getUrl()));
                        StatisticsHelper.sendEvent("2.4:First Page Load", "Home Page Recommend Item", site.getUrl());
                        // Add behave helper event sending
                        BehaveHelper.sharedInstance().sendEvent(BehaveHelper.BH_RECOMMEND_SITE, "url", site.getUrl(), "title", site.getTitle());

                        if(mainActivity != null) {
                            mainActivity.loadURL(site.getUrl(), true);
                        }
                    }
                });
                siteButtonLayouts.add(button);
            }
        }

        // Needed here for the starting orientation, since onConfigurationChanged only covers later
        // changes.
        this.relayout(this.getResources().getConfiguration().orientation);

        HomePageRecommendsHelper.startUpdate(context);
    }

    private void relayout(int orientation){

        if(lines == null || sites == null){
            return;
        }

        // Buttons must be detached from their old rows before they are added to new ones, because
        // a view that still has a parent cannot be added to another. Removing only the rows from
        // this view would leave the buttons attached.
        for(LinearLayout line : lines){
            line.removeAllViews();
        }
        this.removeAllViews();
        lines.clear();

        // Landscape puts every site in one horizontal row, with 10 dp left and 8 dp bottom padding
        // and an 11 dp gap after each button, however many sites there are.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向

            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsAllRecommend = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsAllRecommend.setMargins(0, 0, 0, 0);
            line.setLayoutParams(paramsAllRecommend);
            line.setPadding(UIHelper.dpToPixel(getContext(), 10), 0, 0, UIHelper.dpToPixel(getContext(), 8));
            lines.add(line);
            this.addView(line);

            if(sites != null) {
                for (int i = 0; i < sites.size(); i++) {
                    LinearLayout siteLayout = siteButtonLayouts.get(i);
                    // Each button slot is 45 by 60 dp; the top margin spaces it from the row above
                    // or from the view's top padding.
                    LinearLayout.LayoutParams siteLayoutParams = new LinearLayout.LayoutParams(UIHelper.dpToPixel(getContext(), 45), UIHelper.dpToPixel(getContext(), 60));
                    siteLayoutParams.setMargins(
                            UIHelper.dpToPixel(getContext(), 0),
                            UIHelper.dpToPixel(getContext(), 5),
                            UIHelper.dpToPixel(getContext(), 11),
                            UIHelper.dpToPixel(getContext(), 0));
                    siteLayout.setLayoutParams(siteLayoutParams);
                    line.addView(siteLayout);
                }
            }
        } else {
            LinearLayout line = null;
            if(sites != null) {
                for (int i = 0; i < sites.size(); i++) {

                    // Five sites per row
                    if (i % 5 == 0) {

                        // A new row starts at indices 0, 5, 10 and so on, so 12 sites give rows of
                        // 5, 5 and 2. Index 0 always creates a row, so line is never null when a
                        // button is added.
                        line = new LinearLayout(getContext());
                        line.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams paramsAllRecommend = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        paramsAllRecommend.setMargins(0, 0, 0, 0);
                        line.setLayoutParams(paramsAllRecommend);
                        lines.add(line);
                        this.addView(line);
                    }

                    LinearLayout siteLayout = siteButtonLayouts.get(i);
                    LinearLayout.LayoutParams siteLayoutParams = new LinearLayout.LayoutParams(UIHelper.dpToPixel(getContext(), 45), UIHelper.dpToPixel(getContext(), 60));
                    siteLayoutParams.setMargins(
                            UIHelper.dpToPixel(getContext(), 0),
                            UIHelper.dpToPixel(getContext(), 8),
                            UIHelper.dpToPixel(getContext(), 14),
                            UIHelper.dpToPixel(getContext(), 0));

                    // Only the last button gets a 10 dp bottom margin, which leaves space below
                    // the final row.
                    if (i == sites.size() - 1) {
                        siteLayoutParams.setMargins(
                                UIHelper.dpToPixel(getContext(), 0),
                                UIHelper.dpToPixel(getContext(), 8),
                                UIHelper.dpToPixel(getContext(), 14),
                                UIHelper.dpToPixel(getContext(), 10));
                    }

                    siteLayout.setLayoutParams(siteLayoutParams);
                    // This runs for each button, setting the same 20 dp left inset on its row
                    // again.
                    line.setPadding(UIHelper.dpToPixel(getContext(), 20), 0, 0, 0);
                    line.addView(siteLayout);
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the rows for the new orientation, reusing the existing buttons so their
        // listeners and loaded logos are kept.
        relayout(newConfig.orientation);
    }

    private void setButtonImageFromIndex(RecommendSite site, ImageButton button){

        Drawable drawable;
        if(site.getLogo().startsWith("asset://")){
            drawable = readImageFromAssets("homesites/" +
                    site.getLogo().substring(8));
        }else{
            drawable = readImageFromInternal(site.getLogo());
        }

        if(drawable != null){
            button.setBackgroundDrawable(drawable);
        }
    }

    private Drawable readImageFromAssets(String path){
        Drawable d = null;
        // try-with-resources closes the stream; an IOException, such as a missing asset, is
        // printed and null is returned.
        try (InputStream stream = getContext().getAssets().open(path)) {
            d = Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;

    }

    private Drawable readImageFromInternal(String path){

        // Only the last path component is used, so a logo URL or path maps to a file of that name
        // in the app's private files directory; a missing or unreadable file gives null.
        String fileName = StringHelper.getLastPathComponent(path);
        try (FileInputStream fileInputStream = getContext().openFileInput(fileName)) {
            return Drawable.createFromStream(fileInputStream, null);
        } catch (IOException e) {
            return null;
        }
    }


    public RecommendSitesView(Context context) {
        // Orientation must be vertical before initView runs, so that the rows relayout adds stack
        // one under another.
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        initView(context);
        this.setPadding(0, UIHelper.dpToPixel(this.getContext(), 8), 0, 0);
    }
}
