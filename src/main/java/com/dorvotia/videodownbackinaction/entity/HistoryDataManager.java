/*
 * Persists browsing history in the private "history_data" preferences file, in the same id-keyed,
 * "#&@@&#"-joined format as bookmarks, and returns entries sorted by id string. putHistoryData
 * drops the first-sorted entry when the file is full, and clearHistoryData removes every entry.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HistoryDataManager implements Constants {

    public static List<HistoryData> getHistoryData(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("history_data",
                Context.MODE_PRIVATE);

        TreeMap<String, ?> tree = new TreeMap<>(sharedPrefs.getAll());

        List<HistoryData> historyDataList = new ArrayList<>();
        for (String key : tree.keySet()) {
            String value = (String) tree.get(key);
            HistoryData historyData;

            // The -1 limit keeps an empty URL as a third field, so every stored value must contain
            // the separator twice.
            String[] historyDataArray = value.split("#&@@&#", -1);
            historyData = new HistoryData();
            historyData.id = historyDataArray[0];
            historyData.title = historyDataArray[1];
            historyData.url = historyDataArray[2];
            historyDataList.add(historyData);
        }

        return historyDataList;
    }

    public static void putHistoryData(Context context, HistoryData historyData) {
        String data = historyData.id + "#&@@&#"
                + historyData.title + "#&@@&#"
                + historyData.url;
        Logger.d("historyData: " + data);

        // The list is read before editing so that its size and its first-sorted id decide whether
        // an entry is dropped.
        List<HistoryData> historyDataList = getHistoryData(context);
        SharedPreferences sharedPrefs = context.getSharedPreferences("history_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Keep at most 100 entries by dropping the oldest one
        if (historyDataList.size() >= 100) {
            // "Oldest" here means the smallest id in string order, so the cap depends on ids
            // sorting by age. With 100 stored, one is removed and a new id is added, leaving 100.
            // If the new id replaces some other existing entry, the count drops to 99.
            editor.remove(historyDataList.get(0).id);
        }

        editor.putString(historyData.id, data);
        editor.apply();
    }

    public static void clearHistoryData(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("history_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.apply();
    }
}
