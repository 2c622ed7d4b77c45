/*
 * Shows address bar suggestions in one of two 300 dp lists. A RecyclerView of smart suggestions
 * appears when the typed text is empty, and a filtered history ListView appears otherwise;
 * reSearch switches between them. Tapping a history row logs statistics, labelled by whether the
 * list came from typed text, and loads the row's tag as a URL in the MainActivity.
 * setMainActivity, setHomePage and setAddressbar must all be called before use, because taps and
 * touches dereference those fields without null checks.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.adapter.ShadowListAdapter;
import com.gl9.browser.suggestion.data.SmartSuggestionManager;
import com.gl9.browser.suggestion.view.SmartSuggestionAdapter;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.UIHelper;

public class SuggestionView extends LinearLayout {

    private MainActivity mainActivity;
    private HomePage homePage;
    private TextAddressBar addressbar;
    private final ListView listHistory;

    private ShadowListAdapter listHistoryAdapter;

    private RecyclerView smartSuggestionList;
    private SmartSuggestionAdapter smartSuggestionAdapter;
    /**
     * True while the history list reflects typed text and false while it shows the default list;
     * the click handler uses it to pick event labels.
     */
    private boolean hasResearched = false;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * This also gives the RecyclerView its LinearLayoutManager, which it needs before it can lay
     * out any items.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        smartSuggestionList.setLayoutManager(new LinearLayoutManager(mainActivity));
        smartSuggestionAdapter.setMainActivity(this.mainActivity);
    }

    public void setHomePage(HomePage homePage) {
        this.homePage = homePage;
    }

    public HomePage getHomePage() {
        return homePage;
    }

    public void setAddressbar(TextAddressBar addressbar) {
        this.addressbar = addressbar;
    }

    public SuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        listHistory = new ListView(context);
        listHistoryAdapter = new ShadowListAdapter(context);
        listHistory.setAdapter(listHistoryAdapter);
        listHistory.setFadingEdgeLength(0);
        listHistory.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        listHistory.setDividerHeight(3);
        listHistory.setDivider(new ColorDrawable(Color.BLACK));

        listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row's tag holds its URL as a string; that same tag is logged here and then
                // loaded.
                if(SettingManager.getSharedInstance().getFirstAction()){
                    if(hasResearched) {
                        StatisticsHelper.sendEvent("3.0 首次动作","地址栏 Suggestion - 自行搜索",view.getTag().toString());
                    }else {
                        StatisticsHelper.sendEvent("3.0 首次动作","地址栏 Suggestion - 默认列表",view.getTag().toString());
                    }
                    SettingManager.getSharedInstance().setFirstAction(false);
                }
                if(hasResearched) {
                    StatisticsHelper.sendEvent("3.0 链接分布", "地址栏 Suggestion - 自行搜索", view.getTag().toString());
                    StatisticsHelper.sendEvent("3.0 域名分布","地址栏 Suggestion - 自行搜索",StatisticsHelper.getDomain(view.getTag().toString()));
                }else {
                    StatisticsHelper.sendEvent("3.0 链接分布", "地址栏 Suggestion - 默认列表", view.getTag().toString());
                    StatisticsHelper.sendEvent("3.0 域名分布","地址栏 Suggestion - 默认列表",StatisticsHelper.getDomain(view.getTag().toString()));
                }
                mainActivity.loadURL((String) view.getTag(), true);
            }
        });

        this.addView(listHistory,
                new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dpToPixel(context, 300)));

        // Starts hidden so the smart suggestions show first, the same state reSearch sets for
        // empty text.
        listHistory.setVisibility(GONE);

        smartSuggestionList = new RecyclerView(context);
        smartSuggestionList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        this.addView(smartSuggestionList,
                new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dpToPixel(context, 300)));
        smartSuggestionAdapter = new SmartSuggestionAdapter();
        smartSuggestionList.setAdapter(smartSuggestionAdapter);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });

        // Smart suggestion data starts loading through the shared manager as soon as the view is
        // built.
        SmartSuggestionManager.sharedInstance().fetchData(getContext());
    }

    /**
     * Null or empty text shows the smart suggestions again. Any other text, such as "ne", is
     * passed to the history adapter, which is then refreshed while the smart list is hidden.
     */
    public void reSearch(String subString) {
        if (subString == null || subString.length() == 0) {
            hasResearched = false;
            listHistory.setVisibility(GONE);
            smartSuggestionList.setVisibility(VISIBLE);
            return;
        }
        hasResearched = true;
        listHistoryAdapter.changeList(subString);
        listHistoryAdapter.notifyDataSetChanged();
        listHistory.setVisibility(VISIBLE);
        smartSuggestionList.setVisibility(GONE);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (listHistoryAdapter != null) {
            listHistoryAdapter.changeToTopHistories();
            listHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch not consumed by a child dismisses the panel: it becomes invisible, the address
        // bar is unselected and focus moves to the home page. Returning true consumes the event.
        setVisibility(INVISIBLE);
        addressbar.unSelect();
        homePage.requestFocus();
        return true;
    }
}
