/*
 * Keeps the list of recommended sites in a JSON file named recommend_sites.json. startUpdate sends
 * a background POST with encrypted device info to the "recommendSites" URL. When the answer
 * succeeds and parses, it overwrites the file in internal storage. Reads go through AssetsHelper,
 * which prefers that downloaded copy and falls back to the bundled asset of the same name. Reads
 * therefore depend on AssetsHelper already holding a context.
 */
package com.gl9.browser.util;

import android.content.Context;

import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.data.url.URLManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class HomePageRecommendsHelper {

    public static void startUpdate(Context context) {
        downloadJSON(context);
    }

    /**
     * The text is read with the context held by the shared AssetsHelper. The method returns null
     * both when no text could be read and when the text fails to parse.
     */
    public static List<RecommendSite> openRecommendFromInternalStorage(Context context) {
        String recommendStr = AssetsHelper.sharedInstance()
            .loadStringFromAssetOrInternal("recommend_sites.json");
        if (recommendStr != null) {
            try {
                return RecommendSite.parseFromJSON(recommendStr);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads only the bundled copy. A read failure and a parse failure are reported as separate
     * analytics events before null is returned.
     */
    private static List<RecommendSite> openRecommendFromAsset(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("recommend_sites.json");
            StringWriter writer = new StringWriter();
            IOUtils.copy(inputStream, writer);
            return RecommendSite.parseFromJSON(writer.toString());
        } catch (IOException e) {
            StatisticsHelper.sendEvent("错误统计", "异常", "读取预存 JSON 失败。");
        } catch (JSONException e) {
            StatisticsHelper.sendEvent("错误统计", "异常", "解析预存 JSON 失败。");
        }
        return null;
    }

    /**
     * The call is enqueued, so this returns at once and the callbacks run later on OkHttp's
     * background thread. A failed request only sends an analytics event.
     */
    private static void downloadJSON(final Context ctx) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
            .add("dinfo", CryptoHelper.sharedInstance().encodeJSONObj(DeviceInfo.jsonObject()))
            .build();
        String recommendURL = URLManager.sharedInstance().getURLFor("recommendSites");

        okHttpClient.newCall(new Request.Builder().url(recommendURL).post(formBody).build())
            .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    StatisticsHelper.sendEvent("错误统计", "错误", "更新推荐站点失败。");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // MODE_PRIVATE replaces the previous file, so the body is read in full first,
                    // and an error answer or a body that does not parse keeps the stored copy.
                    String body = response.body().string();
                    if (!response.isSuccessful()) return;
                    try {
                        // The result is discarded. Parsing here only checks the body, and only
                        // success lets it be written.
                        RecommendSite.parseFromJSON(body);
                    } catch (JSONException e) {
                        return;
                    }
                    try (FileOutputStream outStream = ctx
                        .openFileOutput("recommend_sites.json", Context.MODE_PRIVATE)) {
                        // getBytes encodes with the platform default charset.
                        outStream.write(body.getBytes());
                    }
                }
            });
    }

}
