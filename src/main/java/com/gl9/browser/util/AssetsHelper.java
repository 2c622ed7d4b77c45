/*
 * Reads a named text file from the app's private internal storage and, when no such file exists
 * there, from the bundled assets. The one shared instance holds the Context that both reads use,
 * so setContext must be called before either load method. Both methods return null when reading
 * fails.
 */
package com.gl9.browser.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class AssetsHelper {

    private Context context;
    private static AssetsHelper _sharedInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssetsHelper sharedInstance()
    {
        if (_sharedInstance == null) {
            _sharedInstance = new AssetsHelper();
        }
        return _sharedInstance;

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Nullable
    public String loadStringFromAssetOrInternal(String assetName) {
        // Without a context the method logs an error and returns null rather than throwing.
        if (context != null) {
            try (FileInputStream inputStream = context.openFileInput(assetName)) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                //字符流
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // readLine drops line terminators, so lines are joined with no separator: a file
                // holding "a", a newline and "b" comes back as "ab".
                while((line=bufferedReader.readLine())!=null){
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            } catch (FileNotFoundException e) {
                // Only a missing internal file falls back to the assets; any other read error
                // returns null.
                return loadStringFromAssets(assetName);
            } catch (IOException e) {
                return null;
            }
        } else {
            Log.e("Asset Helper", "Context can not be null!!!");
        }
        return null;
    }

    @Nullable
    public String loadStringFromAssets(String assetName) {
        // Needs setContext first. The stream is copied as it is, so line breaks are kept, unlike
        // the internal-storage read.
        try (InputStream inputStream = context.getAssets().open(assetName)) {
            StringWriter writer = new StringWriter();
            IOUtils.copy(inputStream, writer);
            return writer.toString();
        } catch (IOException e) {
            return null;
        }
    }

}
