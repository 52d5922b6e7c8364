/*
 * Lists the direct children of a directory path and returns them as one list, with the kept
 * folders first and then the files. Both groups are sorted by the same order, which the user picks
 * in default shared preferences. Folders whose name starts with a dot are left out unless the
 * "key_hidden_folder" preference is true, while files are kept whatever their name. When the path
 * cannot be listed or has no children, an empty list comes back.
 */
package com.dorvotia.videodownbackinaction.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.dorvotia.videodownbackinaction.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchFileManager implements Constants {

    public static List<File> searchFiles(Context context, String fullPath) {
        File file = new File(fullPath);
        // listFiles returns null when the path is not a readable directory, and the check below
        // treats that the same as an empty folder.
        File[] files = file.listFiles();

        List<File> tmpFolders = new ArrayList<>();
        List<File> tmpFiles = new ArrayList<>();

        if (files != null && files.length > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            boolean showHiddenFolders = preferences.getBoolean("key_hidden_folder", false);

            for (File item : files) {
                if (item.isDirectory()) {
                    // Only directories go through the hidden-name rule, so a file such as
                    // ".nomedia" still lands in the file list.
                    if (showHiddenFolders || !item.getName().startsWith(".")) {
                        tmpFolders.add(item);
                    }
                } else {
                    tmpFiles.add(item);
                }
            }

            Comparator<File> comparator = new Comparator<File>() {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference is read once, when the comparator is built, so both sorts below
                // use the same order. Values 0 to 5 pick a case, and any other value falls back to
                // ascending name.
                int sortFiles = preferences.getInt("key_sort_files", 0);

                @Override
                public int compare(File lhs, File rhs) {
                    String l;
                    String r;
                    int returnValue;
                    switch (sortFiles) {
                        case 0:
                            returnValue = lhs.getName().compareToIgnoreCase(rhs.getName());
                            break;
                        case 1:
                            returnValue = rhs.getName().compareToIgnoreCase(lhs.getName());
                            break;
                        case 2:
                            // Times are compared as text formatted to the minute, so two files
                            // changed within the same minute compare equal.
                            l = (String) DateFormat.format("yyyy/MM/dd kk:mm", lhs.lastModified());
                            r = (String) DateFormat.format("yyyy/MM/dd kk:mm", rhs.lastModified());
                            returnValue = l.compareToIgnoreCase(r);
                            break;
                        case 3:
                            l = (String) DateFormat.format("yyyy/MM/dd kk:mm", lhs.lastModified());
                            r = (String) DateFormat.format("yyyy/MM/dd kk:mm", rhs.lastModified());
                            returnValue = r.compareToIgnoreCase(l);
                            break;
                        case 4:
                            // Sizes are compared in whole thousands of bytes. For example, 2500
                            // and 1999 give 2 - 1 = 1, while 1000 and 1999 tie at 0.
                            returnValue = (int) (lhs.length() / 1000 - rhs.length() / 1000);
                            break;
                        case 5:
                            returnValue = (int) (rhs.length() / 1000 - lhs.length() / 1000);
                            break;
                        default:
                            returnValue = lhs.getName().compareToIgnoreCase(rhs.getName());
                            break;
                    }
                    return returnValue;
                }
            };

            Collections.sort(tmpFolders, comparator);
            Collections.sort(tmpFiles, comparator);

            List<File> fileList = new ArrayList<>();
            fileList.addAll(tmpFolders);
            fileList.addAll(tmpFiles);

            return fileList;
        } else {
            // tmpFolders is still empty here, so the caller gets an empty, modifiable list rather
            // than null.
            return tmpFolders;
        }
    }
}
