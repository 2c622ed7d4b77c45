/*
 * Posts form-encoded requests through one shared OkHttpClient. post copies every map entry into a
 * form body, builds a POST to the given URL and enqueues it. The call therefore returns at once,
 * and OkHttp runs the request and the callback on its own worker threads.
 */
package com.gl9.browser.network;

import com.gl9.browser.util.LogHelper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts to the app's servers, off the calling thread.
 */
public class CommonNetwork {

    private static CommonNetwork _sharedInstance;

    private final OkHttpClient client = new OkHttpClient();

    public static CommonNetwork getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new CommonNetwork();
        }
        return _sharedInstance;
    }

    /**
     * A null callback only logs a failure.
     */
    public void post(String url, Hashtable<String, String> params, Callback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        // Hashtable iteration order is unspecified, so the field order in the body can differ
        // between calls.
        for (Map.Entry<String, String> param : params.entrySet()) {
            formBody.add(param.getKey(), param.getValue());
        }

        Request request = new Request.Builder().url(url).post(formBody.build()).build();

        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.log("post failed: " + call.request().url());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the body releases the connection back to the client's pool even
                    // though the response is ignored.
                    response.close();
                }
            };
        }
        client.newCall(request).enqueue(callback);
    }
}
