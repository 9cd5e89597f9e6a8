/*
 * Receives a broadcast and looks up the download whose id UpdateSharedPreference stored. Only if
 * DownloadManager reports that download successful does it open the local file with the APK MIME
 * type in a new activity.
 */
package com.draberen.calculator.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.draberen.calculator.DebugLog;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("DownloadReceiver", intent.getAction());
        // 查询是否下载成功
        DownloadManager.Query query = new DownloadManager.Query();
        // Filters by both the stored id and the successful status, so a failed or running download
        // gives an empty cursor and nothing starts.
        query.setFilterById(UpdateSharedPreference.getInstance().getDownloadId());
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Needed because the receiver's Context is not an activity, so the started
                // activity needs its own task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                i.setDataAndType(Uri.parse(address),
                        UpdateUtils.APK_MIME_TYPE);
                context.startActivity(i);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
    }

}
