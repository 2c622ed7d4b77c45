/*
 * Checks the suggestion panel under the address bar. Focusing the field shows the smart list built
 * from smart_suggestion.json, and typing switches to history rows whose URL contains the text. A
 * history row, the hot button, a keyword row and a site row each load their URL, and a touch near
 * the panel's bottom hides the panel and clears the field's focus.
 */
package com.gl9.browser.history;

import static com.gl9.browser.history.Screen.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.SuggestionView;
import com.gl9.browser.suggestion.view.SuggestionHotItemButton;
import com.gl9.cloudBrowser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionPanelTest {

    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test
    public void focusShowsPanelWithSmartListOrHistoryRowsThatOpenAndOutsideTouchHidesIt() {
        MainActivity activity = start();
        SuggestionView panel = activity.findViewById(R.id.shadowView);
        // The panel's first child is the history list and its second the smart list.
        ListView historyRows = (ListView) panel.getChildAt(0);
        RecyclerView smart = (RecyclerView) panel.getChildAt(1);
        EditText field = addressField(activity);

        field.requestFocus();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, smart.getVisibility());
        // smart_suggestion.json: a hot row, three keywords, three sites
        assertEquals(7, smart.getAdapter().getItemCount());

        // text: the history rows whose URL holds it (browser.db's creation seeded five sites)
        field.setText("jd");
        idle();
        assertEquals(View.VISIBLE, historyRows.getVisibility());
        assertEquals(View.GONE, smart.getVisibility());
        // Of the five seeded sites, only one URL contains "jd".
        assertEquals(1, historyRows.getAdapter().getCount());
        tapRow(historyRows, 0);
        assertEquals("https://m.jd.com/", loaded(activity));

        field.requestFocus();
        // Clearing the text brings the smart list back.
        field.setText("");
        idle();
        assertEquals(View.VISIBLE, smart.getVisibility());
        SuggestionHotItemButton hot = smart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_5);
        assertEquals("优酷", hot.getTextTitle().getText().toString());
        hot.performClick();
        assertEquals("https://m.youku.com/", loaded(activity));
        smart.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 is a keyword row; it loads a search URL with the keyword as the wd parameter.
        assertEquals("https://www.baidu.com/s?wd=天气预报", loaded(activity));
        // Position 4 is the first site row, after the hot row and three keywords.
        smart.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("https://m.jd.com/", loaded(activity));

        field.requestFocus();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A down event 5 pixels above the panel's bottom edge hides the panel as INVISIBLE and
        // takes focus from the field.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, panel.getHeight() - 5, 0));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(field.hasFocus());
    }
}
