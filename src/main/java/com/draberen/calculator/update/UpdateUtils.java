/*
 * Helpers for an update check: they read the installed app's version from the package manager,
 * compare an offered version code with it, test for a Wi-Fi connection, and enqueue and poll an
 * APK download through the system DownloadManager. The id that download returns is the one
 * isDownloadProcessing takes to look that download up again.
 */
package com.draberen.calculator.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.draberen.calculator.DebugLog;

public class UpdateUtils {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The app's own package info, or null when the package manager does not know it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log("UpdateUtils", "package info", e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unknown package yields an empty name rather than null.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Zero when the package is unknown, so isNeedUpdate then treats any positive offered code
        // as newer; with code 2 installed, an offer of 3 is true and an offer of 2 is false.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * True when the offered version code is newer than the installed one.
     */
    public static boolean isNeedUpdate(Context context, int code) {
        return code > getVersionCode(context);
    }

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network counts, so a device on mobile data alone reports false.
        return wifi != null && wifi.isConnected();
    }

    /**
     * True while the DownloadManager download with this id is pending, running or paused.
     */
    public static boolean isDownloadProcessing(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
        // No cursor, or no row for the id, counts as not processing, as do the successful and
        // failed statuses.
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        } finally {
            // Closes the cursor on every path past the null check, including the early false
            // return for an empty result.
            cursor.close();
        }
    }

    /**
     * Enqueues the APK at url into the public Download folder and returns the download's id.
     */
    public static long download(Context context, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(APK_MIME_TYPE);
        // The saved file takes the URL's last path segment as its name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
