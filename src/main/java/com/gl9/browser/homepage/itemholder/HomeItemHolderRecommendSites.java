/*
 * Holder for the recommended-sites card. Each bind asks the DAO for site data, and the success
 * callback rebuilds the site grid on the holder's view.
 */
package com.gl9.browser.homepage.itemholder;

import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.dao.imp.RecommendSiteDAO;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.homepage.item.HomeListItem;
import com.gl9.browser.homepage.view.HomeItemViewRecommendSites;

import java.util.List;

public class HomeItemHolderRecommendSites extends HomeItemHolderBase {
    /**
     * One DAO per holder, reused across binds.
     */
    RecommendSiteDAO dao = new RecommendSiteDAO();

    public HomeItemHolderRecommendSites(HomeItemViewRecommendSites itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(HomeListItem item) {
        super.bindItem(item);

        // The check ensures the cast in the callback holds.
        if (this.itemView instanceof HomeItemViewRecommendSites){
            dao.getData(new JSONDAOCallback<RecommendSite>() {
                // The callback reads itemView when it runs, so it updates whatever view this
                // holder owns at that time.
                @Override
                public void onSuccess(List<RecommendSite> result) {
                    ((HomeItemViewRecommendSites)itemView).rebuildSites(result);
                }
            });
        }
    }
}
