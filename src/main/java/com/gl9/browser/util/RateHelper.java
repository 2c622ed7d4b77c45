/*
 * Opens app store pages for a package ID and pulls package IDs out of store URLs. goMarketPage
 * tries a market: intent first and falls back to the https Play page when no activity handles it.
 * openMarketURL sends a URL through getPackageNameFromURL to that path, or opens it unchanged.
 * getPackageURL fills the SettingManager apk link template with the id taken from a URL.
 */
package com.gl9.browser.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

public class RateHelper {
    private static RateHelper sharedInstance;
    public static RateHelper getSharedInstance() {
        if (sharedInstance == null){
            sharedInstance = new RateHelper();
        }
        return sharedInstance;
    }

    /**
     * The fallback startActivity is not inside the try, so an ActivityNotFoundException from it
     * reaches the caller.
     */
    public void goMarketPage(String packageID, Context context) {
        try {
            //直接请求Google Play
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + packageID)));
        }catch(ActivityNotFoundException e) {
            //否则浏览器请求
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageID)));
        }
    }

    public void openMarketURL(String url, Context context) {
        String packageID = getPackageNameFromURL(url);
        if (packageID != null) {
            goMarketPage(packageID, context);
        } else {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse(url)));
        }

    }

    public String getPackageNameFromURL(String url) {
        String packageName = null;
        try {
            URL urlObj = new URL(url);
            String query = urlObj.getQuery();
            if (query == null) return null;
            // The last id pair wins. Pairs that do not split into exactly two parts are skipped,
            // such as "id=" or "id=a=b". A query of "hl=en&id=com.x" yields "com.x".
            String[] querys = query.split("&");
            if (querys.length > 0){
                for (String aQuery : querys) {
                    String[] values = aQuery.split("=");
                    if ( values.length == 2 ){
                        if (values[0].equals("id")){
                            packageName = values[1];
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            return null;
        }
        return packageName;
    }

    /**
     * Only the three prefixes are checked; the rest of the URL is not parsed.
     */
    public boolean isMarketURL(String url) {
        if (url == null) return false;
        else return url.startsWith("market://details?id=") ||
                url.startsWith("http://play.google.com/store/apps/details?id=") ||
                url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    /**
     * The id is taken only when the URL splits on "?" into exactly two parts. Otherwise, or when
     * no id pair is found, the result is an empty string rather than null.
     */
    private String getPackageID(String url){
        String packageName = "";
        String[] urlParts = url.split("\\?");
        if (urlParts.length == 2){
            String[] querys = urlParts[1].split("&");
            for (String aQuery : querys) {
                String[] values = aQuery.split("=");
                if ( values.length == 2 ){
                    if (values[0].equals("id")){
                        packageName = values[1];
                    }
                }
            }
        }
        return packageName;
    }

    public String getPackageURL(String originURL){
        // Every "$$" in the template is replaced, so with the default template a URL carrying
        // id=com.x gives a link ending in "/app/com.x".
        return SettingManager.getSharedInstance().getApkLink().replace("$$", getPackageID(originURL));
    }
}
