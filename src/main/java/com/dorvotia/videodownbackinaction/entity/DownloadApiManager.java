/*
 * Fetches a JSON document over HTTP and stores per-host title and URL scripts from it through
 * ScriptManager. The response must be an object whose "scripts" array holds entries with "host",
 * "title_script" and "url_script" strings, and each entry overwrites the stored scripts for its
 * host. The call blocks on the network, so on Android it must run off the main thread.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;

import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApiManager implements Constants {

    public static void getDownloadScripts(Context context) {
        String request = "https://www.google.com";
        Logger.d("request: " + request);

        try {
            URL url = new URL(request);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Any status other than 200 is only logged, and nothing is stored.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder responseJSON = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;

                // readLine drops line breaks, so the lines are joined without them before parsing.
                while ((line = reader.readLine()) != null) {
                    responseJSON.append(line);
                }
                reader.close();

                JSONObject jsonObject = new JSONObject(responseJSON.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("scripts");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject result = jsonArray.getJSONObject(i);
                    String host = result.getString("host");
                    String titleScript = result.getString("title_script");
                    String urlScript = result.getString("url_script");
                    Logger.d("host: " + host);
                    Logger.d("title_script: " + titleScript);
                    Logger.d("url_script: " + urlScript);

                    // Entries are saved one at a time, so an entry that fails to parse later still
                    // leaves the earlier ones saved.
                    ScriptManager.putTitleScript(context, host, titleScript);
                    ScriptManager.putUrlScript(context, host, urlScript);
                }
            } else {
                Logger.d("status code: " + urlConnection.getResponseCode());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
