/*
 * Turns the smart_suggestion.json document into typed suggestion items and refreshes that document
 * from a server. getItems reads the file through AssetsHelper on every call and parses it into
 * hot, keyword and site items. fetchData posts encoded device info and writes a successful answer
 * to the app's private file of the same name. The two methods share nothing but that file, so new
 * data appears the next time getItems is called.
 */
package com.gl9.browser.suggestion.data;

import android.content.Context;
import android.util.Log;

import com.gl9.browser.suggestion.view.HotSuggestionItem;
import com.gl9.browser.suggestion.view.HotSuggestionNodeItem;
import com.gl9.browser.suggestion.view.SearchSuggestionItem;
import com.gl9.browser.suggestion.view.SiteSuggestionItem;
import com.gl9.browser.suggestion.view.SuggestionItem;
import com.gl9.browser.util.AssetsHelper;
import com.gl9.browser.util.CryptoHelper;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.StatisticsHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SmartSuggestionManager {
    private static SmartSuggestionManager _sharedInstance;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static SmartSuggestionManager sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new SmartSuggestionManager();
        }
        return _sharedInstance;
    }

    /**
     * Expects an object with an items array; anything else yields an empty list. Entries that are
     * not objects or have an unknown type are skipped. A JSON error is logged, and the items
     * parsed before it are still returned.
     */
    public List<SuggestionItem> getItems() {
        String str = AssetsHelper.sharedInstance().loadStringFromAssetOrInternal("smart_suggestion.json");

        List<SuggestionItem> list = new ArrayList<>();

        try {
            JSONTokener tokener = new JSONTokener(str);
            Object value = tokener.nextValue();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                JSONArray array = object.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObject = array.optJSONObject(i);
                        if (itemObject == null) {
                            continue;
                        }

                        String type = itemObject.optString("type");
                        // optString returns an empty string, not null, for a missing key, so an
                        // entry without a type falls through every branch below and is skipped.
                        if (type == null) {
                            continue;
                        }

                        if (type.equals("hot")) {
                            HotSuggestionItem item = new HotSuggestionItem();
                            // A hot entry is added even when its content array is missing or
                            // empty, and then it holds no nodes; non-object nodes are skipped.
                            JSONArray contentArray = itemObject.optJSONArray("content");
                            if (contentArray != null) {
                                for (int j = 0; j < contentArray.length(); j++) {
                                    JSONObject nodeObject = contentArray.optJSONObject(j);
                                    if (nodeObject != null) {
                                        HotSuggestionNodeItem nodeItem = new HotSuggestionNodeItem();
                                        nodeItem.title = nodeObject.optString("title");
                                        nodeItem.icon = nodeObject.optString("icon");
                                        nodeItem.url = nodeObject.optString("url");
                                        item.list.add(nodeItem);
                                    }
                                }
                            }
                            list.add(item);
                        } else if (type.equals("keyword")) {
                            SearchSuggestionItem item = new SearchSuggestionItem();
                            // For keyword entries, content is a plain string rather than the node
                            // array used by hot entries.
                            item.keyword = itemObject.optString("content");
                            list.add(item);
                        } else if (type.equals("site")) {
                            SiteSuggestionItem item = new SiteSuggestionItem();
                            // A missing title or url becomes an empty string.
                            item.title = itemObject.optString("title");
                            item.url = itemObject.optString("url");
                            list.add(item);
                        }

                    }
                }
            }
        } catch (JSONException ex) {
            Log.e("ex", ex.getMessage());
        }

        return list;
    }


    /**
     * Posts encoded device info and writes a successful response body over
     * smart_suggestion.json. The new data shows only after the next getItems call. The callbacks
     * run on an OkHttp background thread.
     */
    public void fetchData(final Context context) {

        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBody = new FormBody.Builder();
        // The dinfo field carries the device info JSON as encoded by CryptoHelper.
        formBody.add("dinfo", CryptoHelper.sharedInstance().encodeJSONObj(DeviceInfo.jsonObject()));

        Request request = new Request.Builder()
                .url("https://suggest.example/smartSuggestion")
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only records a statistics event; the existing file is left as
                // it was.
                StatisticsHelper.sendEvent("错误统计", "错误", "更新 Smart Suggestion 失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // MODE_PRIVATE replaces any existing file contents, so the body is read in full
                // first, and an error answer keeps the existing file.
                byte[] body = response.body().string().getBytes();
                if (!response.isSuccessful()) return;
                // try-with-resources closes the stream; an IOException from the write is thrown
                // out of the callback to OkHttp.
                try (FileOutputStream fileOutputStream = context.openFileOutput("smart_suggestion.json", Context.MODE_PRIVATE)) {
                    fileOutputStream.write(body);
                }
            }
        });

    }
}
