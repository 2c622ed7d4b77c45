/*
 * Fetches the hot-video list and turns it into VideoItem objects. getData looks up the "hotVideos"
 * URL and hands it to the base class, which calls parseJSONString on the response body and
 * delivers the result. The single instance is created the first time getSharedInstance is called.
 */
package com.gl9.browser.data.dao.imp;

import com.gl9.browser.data.dao.BaseJSONDAO;
import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.entity.VideoItem;
import com.gl9.browser.data.url.URLManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot videos from the "hotVideos" API: a JSON array of {"title", "url", "imgURL", "duration"}.
 */
public class VideoDAO extends BaseJSONDAO<VideoItem> {

    private static VideoDAO _sharedInstance;

    public static VideoDAO getSharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new VideoDAO();

        return _sharedInstance;
    }

    /**
     * Returns null when the text is not such an array or an entry lacks a key.
     */
    @Override
    public List<VideoItem> parseJSONString(String jsonString) {

        // Any failure, even on the last entry, drops the whole list, because the catch returns
        // null and not the items read so far. For example, three entries where the third lacks
        // "duration" give null, not two items.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            List<VideoItem> videoItems = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject videoObj = jsonArray.getJSONObject(i);

                VideoItem item = new VideoItem();
                item.title = videoObj.getString("title");
                item.url = videoObj.getString("url");
                item.imgURL = videoObj.getString("imgURL");
                item.duration = videoObj.getString("duration");
                videoItems.add(item);
            }

            return videoItems;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void getData(JSONDAOCallback<VideoItem> callback) {

        getData(URLManager.sharedInstance().getURLFor("hotVideos"), callback);
    }
}
