/*
 * Holder for the weather card. It looks up its icon, temperature and status views once, then on
 * bind fetches weather data until a response has arrived. The first result fills the views, and an
 * empty or null result shows a fixed error message.
 */
package com.gl9.browser.homepage.itemholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.dao.imp.WeatherDAO;
import com.gl9.browser.data.entity.EntityWeather;
import com.gl9.browser.homepage.item.HomeListItem;
import com.gl9.cloudBrowser.R;

import java.util.List;

public class HomeItemHolderWeather extends HomeItemHolderBase {

    private TextView textStatus;
    private TextView textTemp;
    private ImageView imageWeather;
    /**
     * Set only inside the callback, so binds that happen before the first response each start
     * another request.
     */
    private boolean inited = false;

    public HomeItemHolderWeather(View itemView) {
        super(itemView);

        this.imageWeather = (ImageView) itemView.findViewById(R.id.ic_weather);
        this.textTemp = (TextView) itemView.findViewById(R.id.textTemp);
        this.textStatus = (TextView) itemView.findViewById(R.id.textStatus);
    }

    @Override
    public void bindItem(HomeListItem item) {
        super.bindItem(item);

        if (!inited) {
            new WeatherDAO().getData(new JSONDAOCallback<EntityWeather>() {
                @Override
                public void onSuccess(List<EntityWeather> result) {
                    // Set even for an empty result, so a failed fetch is not retried on later
                    // binds.
                    inited = true;

                    if (result != null && result.size() > 0) {
                        // Only the first entry is shown.
                        EntityWeather entity = result.get(0);

                        imageWeather.setImageResource(entity.statusImageResID());
                        textTemp.setText(entity.temp + "\u2103");
                        textStatus.setText(entity.statusText + " | " + entity.city);
                    }
                    else {
                        // Fixed text saying the weather data could not be fetched.
                        textStatus.setText("天气数据获取异常");
                    }
                }
            });
        }
        Log.e("bind item", "bind");
    }
}
