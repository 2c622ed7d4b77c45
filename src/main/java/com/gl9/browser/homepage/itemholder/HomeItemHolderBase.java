/*
 * Base RecyclerView holder for home cards. It exposes its view as a HomeItemView and has a no-op
 * bind hook that subclasses override to fill the view.
 */
package com.gl9.browser.homepage.itemholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gl9.browser.MainActivity;
import com.gl9.browser.homepage.item.HomeListItem;
import com.gl9.browser.homepage.view.HomeItemView;

public class HomeItemHolderBase extends RecyclerView.ViewHolder {
    private MainActivity mainActivity;

    public void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    public HomeItemHolderBase(View itemView) {
        super(itemView);
    }

    public HomeItemView getItemView() {
        // Returns null when the holder's view is not a HomeItemView.
        if (this.itemView instanceof HomeItemView) {
            return (HomeItemView)this.itemView;
        }
        return null;
    }

    /**
     * Does nothing here, so subclasses calling super are unaffected.
     */
    public void bindItem(HomeListItem item) {
    }
}
