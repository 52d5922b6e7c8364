package com.dorvotia.videodownbackinaction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.dorvotia.videodownbackinaction.entity.ColorDataManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: paths, file names and types, colours and device state.
 */
public class MyUtil implements Constants {

    // Characters that a file name can't hold
    private static final String BAD_FILE_NAME_CHARS = "\\/:*?\"<>|";

    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "3g2", "webm", "mkv",
            "avi", "mov", "flv", "wmv", "mpg", "mpeg", "ts");
    private static final List<String> MUSIC = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga",
            "flac", "wma", "mid", "midi", "amr", "opus");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp",
            "heic");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "csv", "rtf", "epub");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "lzh", "tar", "gz",
            "bz2", "xz", "apk");

    /**
     * The folder the app downloads into and the file manager shows: the destination folder
     * setting, else the public Download folder, which DownloadManager accepts by name.
     */
    public static String getRootPath(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        return preferences.getString("key_destination_folder", defaultPath);
    }

    /**
     * A copy of the drawable of its own, tinted with the colour of that type.
     */
    public static Drawable getColoredDrawable(Context context, int drawableId, int colorType) {
        Drawable drawable = context.getResources().getDrawable(drawableId, null).mutate();
        String color = ColorDataManager.getColorData(context, colorType);
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * 0 unknown, 1 folder, 2 video, 3 music, 4 image, 5 document, 6 archive
     */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return 1;
        }
        return getFileType(file.getName());
    }

    public static int getFileType(String name) {
        String ext = getExtension(name);
        if (ext == null) {
            return 0;
        }
        ext = ext.toLowerCase(Locale.ROOT);
        if (VIDEO.contains(ext)) {
            return 2;
        } else if (MUSIC.contains(ext)) {
            return 3;
        } else if (IMAGE.contains(ext)) {
            return 4;
        } else if (DOCUMENT.contains(ext)) {
            return 5;
        } else if (ARCHIVE.contains(ext)) {
            return 6;
        }
        return 0;
    }

    /**
     * The last segment of the URL's path, decoded; null where the path ends without one.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    /**
     * The text after the last dot; null where the name has no dot.
     */
    public static String getExtension(String name) {
        int index = name.lastIndexOf('.');
        return index == -1 ? null : name.substring(index + 1);
    }

    public static String replaceLast(String text, String target, String replacement) {
        int index = text.lastIndexOf(target);
        if (index == -1) {
            return text;
        }
        return text.substring(0, index) + replacement + text.substring(index + target.length());
    }

    public static String getFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * The MIME type of the name's extension; null where it is unknown.
     */
    public static String getMimeType(String name) {
        String ext = getExtension(name);
        if (ext == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
    }

    public static boolean isBadFileName(String name) {
        for (char c : name.toCharArray()) {
            if (c < 0x20 || BAD_FILE_NAME_CHARS.indexOf(c) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Half-width characters that a file name can't hold become their full-width forms, so "a/b?"
     * becomes "a／b？".
     */
    public static String toZenCode(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            builder.append(BAD_FILE_NAME_CHARS.indexOf(c) != -1 ? (char) (c + 0xFEE0) : c);
        }
        return builder.toString();
    }

    public static String deleteSurrogateChar(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (!Character.isSurrogate(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Asks the media scanner to index the file, so its thumbnail can be found next time.
     */
    public static void insertThumbnail(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True where the package is installed and not disabled.
     */
    public static boolean isEnabledSetting(Context context, String packageName) {
        try {
            int setting = context.getPackageManager().getApplicationEnabledSetting(packageName);
            return setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
