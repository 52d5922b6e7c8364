/*
 * Persists bookmarks in the private "bookmark_data" preferences file as one string per bookmark,
 * keyed by its id. Each value joins id, title and URL with the "#&@@&#" separator, and
 * getBookmarkData splits it back and returns the bookmarks sorted by id string.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BookmarkDataManager implements Constants {

    public static List<BookmarkData> getBookmarkData(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("bookmark_data",
                Context.MODE_PRIVATE);

        // Copying into a TreeMap orders entries by key string, so an id "10" sorts before "9".
        TreeMap<String, ?> tree = new TreeMap<>(sharedPrefs.getAll());

        List<BookmarkData> bookmarkDataList = new ArrayList<>();
        for (String key : tree.keySet()) {
            // Every value in this file must be a string, or this cast throws.
            String value = (String) tree.get(key);
            BookmarkData bookmarkData;

            // The -1 limit keeps trailing empty fields, so a value with an empty URL still yields
            // three parts; a title containing the separator would shift the later fields.
            String[] bookmarkDataArray = value.split("#&@@&#", -1);
            bookmarkData = new BookmarkData();
            bookmarkData.id = bookmarkDataArray[0];
            bookmarkData.title = bookmarkDataArray[1];
            bookmarkData.url = bookmarkDataArray[2];
            bookmarkDataList.add(bookmarkData);
        }

        return bookmarkDataList;
    }

    public static void putBookmarkData(Context context, BookmarkData bookmarkData) {
        String data = bookmarkData.id + "#&@@&#"
                + bookmarkData.title + "#&@@&#"
                + bookmarkData.url;
        Logger.d("bookmarkData: " + data);
        SharedPreferences sharedPrefs = context.getSharedPreferences("bookmark_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Saving with an id that already exists replaces that bookmark.
        editor.putString(bookmarkData.id, data);
        editor.apply();
    }

    public static void removeBookmarkData(Context context, String id) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("bookmark_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(id);
        editor.apply();
    }
}
