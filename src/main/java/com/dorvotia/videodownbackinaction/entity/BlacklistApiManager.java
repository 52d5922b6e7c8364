/*
 * Downloads the blacklist with one GET request and saves each listed host through
 * BlacklistManager.putBlacklist with the value true. The body is read line by line into one
 * string, parsed as a JSON object and walked item by item. A status other than 200 is only logged.
 * Network and JSON errors are caught and printed, so the caller gets no sign of failure, and hosts
 * saved before an error stay saved.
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

/**
 * Fetches the blacklisted hosts and stores them through BlacklistManager.
 */
public class BlacklistApiManager implements Constants {

    /**
     * Performs blocking network I/O, so Android requires it to run off the main thread.
     */
    public static void getBlacklist(Context context) {
        String request = "https://www.google.com";
        Logger.d("request: " + request);

        try {
            URL url = new URL(request);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // getResponseCode below would open the connection itself if it were not already open,
            // and calling it a second time in the else branch returns the stored code.
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder responseJSON = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;

                // readLine drops the line breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    responseJSON.append(line);
                }
                reader.close();

                // Expects an object with a "blacklist" array whose items carry "host".
                JSONObject jsonObject = new JSONObject(responseJSON.toString());
                // getJSONArray throws when the key is missing or is not an array, which ends the
                // import before any host is saved.
                JSONArray jsonArray = jsonObject.getJSONArray("blacklist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject and getString throw on an item that is not an object or has no
                    // "host", which stops the loop after the hosts saved so far.
                    String host = jsonArray.getJSONObject(i).getString("host");
                    Logger.d("blacklist host: " + host);
                    BlacklistManager.putBlacklist(context, host, true);
                }
            } else {
                Logger.d("status code: " + urlConnection.getResponseCode());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
