/*
 * Supplies recommended sites by reading a JSON file from assets or internal storage and passing
 * the parsed RecommendSite list to the callback. A separate static routine posts encoded device
 * info to the recommend-site endpoint. On response it overwrites the internal file of the same
 * name that getData reads.
 */
package com.gl9.browser.data.dao.imp;

import android.content.Context;

import com.gl9.browser.data.dao.BaseJSONDAO;
import com.gl9.browser.data.dao.JSONDAOCallback;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.data.url.URLManager;
import com.gl9.browser.util.AssetsHelper;
import com.gl9.browser.util.CryptoHelper;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.StatisticsHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecommendSiteDAO extends BaseJSONDAO<RecommendSite> {

    @Override
    public List<RecommendSite> parseJSONString(String jsonString) {

        // Any parse failure yields null instead of an exception, so the callback can receive a
        // null list.
        try {
            return RecommendSite.parseFromJSON(jsonString);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void getData(JSONDAOCallback<RecommendSite> callback) {

        String jsonData =
                AssetsHelper.sharedInstance().loadStringFromAssetOrInternal("recommend_sites.json");

        // When no file content is found the callback is never invoked, so neither success nor
        // failure is reported.
        if(jsonData != null) callback.onSuccess(parseJSONString(jsonData));
    }

    private static void downloadJSON(final Context context) {

        OkHttpClient httpClient = new OkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("dinfo", CryptoHelper.sharedInstance().encodeJSONObj(DeviceInfo.jsonObject()))
                .build();

        String api = URLManager.sharedInstance().getURLFor(URLManager.API_RECOMMEND_SITE);

        Request request = new Request.Builder()
                .url(api)
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);

        // The request runs asynchronously; a network failure is only sent as a statistics event
        // and leaves the stored file untouched.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsHelper.sendEvent("错误统计", "错误", "更新推荐站点失败。");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // MODE_PRIVATE replaces any existing contents, and the response body is written
                // as-is without checking the HTTP status.
                FileOutputStream fos = context.openFileOutput("recommend_sites.json", Context.MODE_PRIVATE);
                fos.write(response.body().string().getBytes());
                fos.close();
            }
        });
    }
}
