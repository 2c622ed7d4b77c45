package com.gl9.browser.data.dao;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the DAOs that turn a JSON text into a list of entities.
 */
public abstract class BaseJSONDAO<T> {

    private static OkHttpClient httpClient = new OkHttpClient();

    public abstract List<T> parseJSONString(String jsonString);

    public abstract void getData(JSONDAOCallback<T> callback);

    /**
     * GETs the URL and parses the body off the main thread, then hands the list to the callback on
     * the main thread. A failed request or an error status gives null.
     */
    public void getData(String url, final JSONDAOCallback<T> callback) {

        Request request = new Request.Builder().url(url).get().build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<T> result = null;
                if (response.isSuccessful()) {
                    result = parseJSONString(response.body().string());
                }
                response.close();
                deliver(callback, result);
            }
        });
    }

    private void deliver(final JSONDAOCallback<T> callback, final List<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
