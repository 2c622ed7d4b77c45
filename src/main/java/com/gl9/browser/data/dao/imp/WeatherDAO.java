/*
 * Fetches current weather for the device's location and turns the JSON reply into a single-entry
 * list. getData builds the request URL from LocationHelper coordinates and hands it to the
 * inherited URL-based getData. It keeps the first delivered list in memory, so later calls answer
 * from that cache without another request.
 */
package com.gl9.browser.data.dao.imp;

import com.gl9.browser.data.dao.BaseJSONDAO;
import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.entity.EntityWeather;
import com.gl9.browser.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDAO extends BaseJSONDAO<EntityWeather> {

    /**
     * Null until the first delivery; once set, even to an empty list, it is returned on every
     * later call.
     */
    private List<EntityWeather> cachedDataList;

    @Override
    public List<EntityWeather> parseJSONString(String jsonString) {

        // Always returns a list: empty when results are missing, when the first entry is absent or
        // when the JSON is malformed, otherwise one entry.
        List<EntityWeather> tempList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.optJSONArray("results");

            if(jsonArray == null || jsonArray.length() == 0 ) return tempList;

            JSONObject weatherObj = jsonArray.optJSONObject(0);

            if(weatherObj == null) return tempList;

            JSONObject locationObj = weatherObj.optJSONObject("location");

            JSONObject statusObj = weatherObj.optJSONObject("now");

            EntityWeather weather = new EntityWeather();

            // A missing location or now object just leaves the matching fields at their defaults,
            // e.g. statusCode stays 0.
            if(locationObj != null) weather.city = locationObj.optString("name");

            if(statusObj != null) {
                weather.statusCode = statusObj.optInt("code");
                weather.statusText = statusObj.optString("text");
                weather.temp = statusObj.optString("temperature");
            }

            tempList.add(weather);

        } catch (Exception e){}

        return tempList;
    }

    @Override
    public void getData(final JSONDAOCallback callback) {

        if(cachedDataList == null) {

            String url = "https://api.seniverse.com/v3/weather/now.json" +
                    "?key=" + "YOUR_SENIVERSE_API_KEY" +
                    "&location=" + LocationHelper.sharedInstance().getLatitude()
                    + ":" + LocationHelper.sharedInstance().getLongitude() +
                    "&language=zh-Hans" +
                    "&unit=c";

            getData(url, new JSONDAOCallback<EntityWeather>(){
                @Override
                public void onSuccess(List<EntityWeather> dataList) {
                    // The cache is set only here, so if the request never reports success the next
                    // call tries again.
                    cachedDataList = dataList;
                    callback.onSuccess(dataList);
                }
            });

        } else {
            callback.onSuccess(cachedDataList);
        }
    }
}
