/*
 * Runs a stack of settings pages, each a RecyclerView whose SettingListAdapter is built from a
 * page key string. pushNext appends a page to settingsList and to the container, then slides it in
 * from the right while the previous page shifts half a width left. goBack reverses that for the
 * top page, and on the root page it hides the whole view instead. The title is the string resource
 * named by the page key, cross-faded on each push and pop. show and hide slide the entire view in
 * and out from the right.
 */
package com.gl9.browser.settings.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.settings.adapter.SettingListAdapter;
import com.gl9.cloudBrowser.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsView extends RelativeLayout {

    public static final int SETTING_TYPE_MAIN = 1;
    public static final int SETTING_TYPE_FEEDBACK = 2;
    public static final int SETTING_TYPE_BROWSE_MODE = 3;

    /**
     * Passed to each page's adapter when that page is pushed, so it reaches only pages pushed
     * after setMainActivity; the root page is pushed during construction.
     */
    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private TextView navText;
    private RelativeLayout listContainer;
    /**
     * Pages in push order with the top page last; adapterList is appended to in the same order.
     */
    private List<View> settingsList;
    private List<SettingListAdapter> adapterList;

    public SettingsView(Context context) {
        super(context);
        setupView();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // Inflating with no parent returns the layout's own root, which is then added as a child
        // of this view.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.setting_view, null));

        navText = findViewById(R.id.nav_text);
        listContainer = findViewById(R.id.list_container);

        settingsList = new ArrayList<>();
        adapterList = new ArrayList<>();

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The root page is pushed before the view has been laid out, so getWidth() is 0 and its
        // slide-in starts and ends at 0.
        pushNext("settings_main", false);

    }

    public void pushNext(String settings, boolean animated) {
        if (listContainer == null) {
            return;
        }
        View lastView = null;
        // On an empty stack this is -1, so lastView stays null and no page slides out.
        int lastViewPosition = settingsList.size() - 1;
        if (lastViewPosition >= 0 && lastViewPosition < settingsList.size()) {
            lastView = settingsList.get(lastViewPosition);
        }

        RecyclerView recyclerView = new RecyclerView(getContext());

        SettingListAdapter adapter = new SettingListAdapter(this, settings);
        adapter.setMainActivity(mainActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.rgb(240, 240, 240));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        settingsList.add(recyclerView);
        adapterList.add(adapter);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        listContainer.addView(recyclerView, params);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The key is kept on the page so that goBack can find the title of the page it returns to.
        recyclerView.setTag(settings);

        if (lastView != null) {
            // The page below parks half a width to the left, e.g. -540 at width 1080, and goBack
            // brings it back to 0.
            lastView.animate().setDuration(200).translationX(-getWidth()/2);
        }

        recyclerView.setTranslationX(getWidth());
        recyclerView.animate().setDuration(200).translationX(0);

        // getIdentifier returns 0 when no string resource has this name, and the title then keeps
        // its current text.
        final int resId = getContext().getResources().getIdentifier(settings,
                "string", getContext().getPackageName());
        if (resId != 0) {
            // Fades out for 100 ms, swaps the text, then fades in. The listener stays on navText's
            // single animator, so it is cleared for the fade-in; otherwise the end of the fade-in
            // would run this callback again and loop.
            navText.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    navText.setText(resId);
                    navText.animate().alpha(1).setDuration(100).setListener(null);
                }
            });
        }


    }

    public void goBack() {

        // The root page is never popped: with one page left, back hides the settings view.
        if (settingsList == null || settingsList.size() == 1) {
            hide();
            return;
        }

        int lastViewPosition = settingsList.size() - 2;
        View currentView = settingsList.get(settingsList.size() - 1);
        RecyclerView lastView = null;

        if (lastViewPosition >= 0 && lastViewPosition < settingsList.size()) {
            lastView = (RecyclerView) settingsList.get(lastViewPosition);
        }

        if (lastView != null) {
            // The page being returned to is refreshed so its rows reflect anything changed on the
            // page above.
            lastView.getAdapter().notifyDataSetChanged();
            lastView.animate().setDuration(200).translationX(0);

            final int resId = getContext().getResources().getIdentifier((String) lastView.getTag(),
                    "string", getContext().getPackageName());
            if (resId != 0) {
                navText.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        navText.setText(resId);
                        navText.animate().alpha(1).setDuration(100).setListener(null);
                    }
                });
            }

        }
        // The entry leaves settingsList only when the slide-out ends. Until then the outgoing page
        // is still counted as the top, so a second back in that time slides the same page out and
        // its entry is removed once.
        currentView.animate().setDuration(200).translationX(getWidth()).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        listContainer.removeView(currentView);
                        settingsList.remove(currentView);
                    }
                });

    }

    /**
     * Starts one width to the right and slides to 0 in 200 ms; before the first layout the width
     * is 0, so the view simply appears.
     */
    public void show() {
        this.setVisibility(VISIBLE);
        setTranslationX(getWidth());
        this.animate().translationX(0).setDuration(200).start();
    }

    public void hide() {
        setTranslationX(0);
        // Visibility becomes GONE only after the slide ends, so the view stays drawn while it
        // moves out.
        this.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }

    /**
     * Unlike View.isShown, this reports only this view's own visibility and ignores its ancestors.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

}
