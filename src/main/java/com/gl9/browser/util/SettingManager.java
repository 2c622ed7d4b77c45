/*
 * Holds remote configuration in one shared instance: the ad network choice, home-page native ad
 * entries, an apk link template and a first-action flag. updateSetting posts encrypted device info
 * to a config endpoint and stores the answer in settings.json once it parses. loadSettingFile
 * reads that file back through the same parser, so a saved config can be applied before the
 * network answers. Both methods need setContext for file access. When parsing runs from the
 * network callback, it replaces the shared fields from OkHttp's background thread.
 */
package com.gl9.browser.util;

import android.content.Context;
import android.util.Log;

import com.gl9.browser.homepage.HomePageNativeAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingManager {
    private static SettingManager sharedInstance;
    /**
     * Stays -1 until a parsed config carries a recognised adType value.
     */
    private Integer adType = -1;  // 0 - ADMOB  1 - In Mobi, -1 - None.
    public static Integer AD_ADMOB  = 0;
    public static Integer AD_INMOBI = 1;
    public static Integer NO_AD = -1;
    /**
     * Replaced by a new list on each parse that gets past the adType read. It stays null before
     * that.
     */
    public List<HomePageNativeAd> nativeAdList;
    private Context context;

    //First Action
    private Boolean firstAction = true;
    /**
     * RateHelper replaces "$$" with a package id.
     */
    private String apkLink = "https://www.androidpit.com/app/$$";

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getFirstAction() {
        return firstAction;
    }

    public void setFirstAction(Boolean firstAction) {
        this.firstAction = firstAction;
    }

    public String getApkLink() {
        return apkLink;
    }

    public void setApkLink(String apkLink) {
        this.apkLink = apkLink;
    }

    public Integer getAdType() {
        return adType;
    }

    public static SettingManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SettingManager();
        }
        return sharedInstance;
    }

    public void updateSetting() {
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("dinfo", CryptoHelper.sharedInstance().encodeJSONObj( DeviceInfo.jsonObject()) )
                .build();
        Request req = new Request.Builder().url("https://config-host.example/config").post(formBody).build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception is swallowed. A body that throws while parsing is not saved, but
                // valid JSON that is not an object passes the parser unchanged and is saved.
                String configStr = response.body().string();
                try {
                    parseJSON(configStr);
                    // Without a context the parsed values still apply, but nothing is persisted.
                    if (context != null) {
                        try (FileOutputStream outStream = context.openFileOutput("settings.json", Context.MODE_PRIVATE)) {
                            outStream.write(configStr.getBytes());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void loadSettingFile() {
        if (context != null) {
            try (FileInputStream inputStream = context.openFileInput("settings.json")) {
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                InputStreamReader inputStreamReader = new InputStreamReader(bis);
                //字符流
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // Lines are joined with no separator between them.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                // Every exception, including a missing file, is swallowed, and the current values
                // stay.
                Log.e("config", result);
                parseJSON(result);
            }catch (Exception e) {
            }
        }
    }

    private void parseJSON(String configJSON) throws Exception{
        JSONTokener jsTokener = new JSONTokener(configJSON);
        // A top-level value that is not an object, such as an array, leaves every field unchanged.
        Object configObj = jsTokener.nextValue();
        if (configObj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)configObj;
            // getString throws when adType is missing, so nothing after it is parsed and the list
            // keeps its old value. A numeric 1 becomes "1". An unrecognised value such as "2"
            // leaves adType as it was.
            String adTypeStr = jsonObj.getString("adType");

            if (adTypeStr != null) {
                if (adTypeStr.equals("1")) {
                    adType = AD_INMOBI;
                } else if(adTypeStr.equals("0")) {
                    adType = AD_ADMOB;
                } else if(adTypeStr.equals("-1")) {
                    adType = NO_AD;
                }
            }

            // The list is assigned before the loop. An entry lacking any of pos, title, desc, link
            // or icon throws partway, leaving a partly filled list in place.
            nativeAdList = new ArrayList<>();
            JSONArray jsonArray = jsonObj.optJSONArray("nativeAD");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nativeAdObj = jsonArray.getJSONObject(i);
                    if (nativeAdObj != null) {
                        HomePageNativeAd nativeAd = new HomePageNativeAd();
                        nativeAd.position = nativeAdObj.getInt("pos");
                        nativeAd.title = nativeAdObj.getString("title");
                        nativeAd.desc = nativeAdObj.getString("desc");
                        nativeAd.link = nativeAdObj.getString("link");
                        nativeAd.icon = nativeAdObj.getString("icon");
                        nativeAdList.add(nativeAd);
                    }

                }
            } else {
                // When no nativeAD array is present, one built-in entry at position 2 is used, and
                // its link is left unset.
                HomePageNativeAd rec = new HomePageNativeAd();
                rec.position = 2;
                rec.title = "Shortcut Cycle";
                rec.desc = "Let your easily create shortcuts for Reddit, Yahoo, Amazon, and more.";
                rec.icon = "http://config-host.example/images/reddit.png";
                nativeAdList.add(rec);
            }


        }
    }
}
