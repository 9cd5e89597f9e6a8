/*
 * Checks a remote JSON endpoint for a newer build in the background and records the outcome in
 * UpdateSharedPreference. On the UI thread it then either asks the user through a dialog or starts
 * the download directly. The static entry points checkUpdate and download each create and run a
 * task. That task, and any dialog it opens, sit in shared static fields, so cancelUpdate can stop
 * the most recent one. doInBackground returns null when a download is already running, the fetch
 * fails or parsing throws, and onPostExecute then does nothing.
 */
package com.draberen.calculator.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draberen.calculator.DebugLog;
import com.draberen.calculator.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * The static task and dialog are shared by all instances, so each new start overwrites the
 * reference to the previous task.
 */
public class UpdateTask extends AsyncTask<Void, Void, UpdateVersion> {
    private Context context;
    /**
     * When true, the task skips the prompt and starts downloading as soon as a newer version is
     * found.
     */
    private boolean download;
    private static UpdateTask mInstance;
    private static Dialog mDialog;
    private final String updateUrl="https://update.vendor.example/calculator/update_info";

    public UpdateTask(Context context, boolean download) {
        super();
        this.context = context;
        this.download = download;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UpdateVersion doInBackground(Void... params) {
        UpdateVersion result = null;
        // A stored download id that is still in progress short-circuits the whole check, so no
        // second download can be started while one is running.
        if (UpdateUtils.isDownloadProcessing(context,
                UpdateSharedPreference.getInstance().getDownloadId())) {
            return null;
        }
        HttpGetData httpdata = new HttpGetData();
        InputStream inputStream = null;
        try {
            inputStream = httpdata.executeHttpGetWithRetry(updateUrl);
            // A null stream is recorded as no update, but unlike the other outcomes the last check
            // time is left unchanged here.
            if(inputStream==null){
                UpdateSharedPreference.getInstance().update(false);
                return null;
            }
            StringBuffer stringBuffer = new StringBuffer();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            char[] bs = new char[10240];
            int count;
            // read returns -1 at end of stream, so the loop appends chunks of up to 10240 chars
            // until then.
            while ((count = inputStreamReader.read(bs)) > 0) {
                stringBuffer.append(bs, 0, count);
            }
            String data = stringBuffer.toString();
            DebugLog.log("UpdateTask", "data:" + data);
            JSONObject jsonObject = new JSONObject(data);
            result = UpdateVersion.parse(context, jsonObject);
            DebugLog.log("UpdateTask", "result:" + result.toString());
            // The stored flag mirrors the parsed result, and the check time is stamped only after
            // parsing succeeds.
            UpdateSharedPreference.getInstance().update(result.isNeedUpdate());
            UpdateSharedPreference.getInstance().setLastCheckTime(System.currentTimeMillis());
        } catch (Exception e) {
            DebugLog.log("UpdateTask", "update error", e);
            UpdateSharedPreference.getInstance().update(false);
            UpdateSharedPreference.getInstance().setLastCheckTime(System.currentTimeMillis());
            return null;
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final UpdateVersion result) {
        super.onPostExecute(result);
        // A dialog is shown against this context, so nothing happens unless it is an Activity that
        // is not finishing.
        if (result != null && result.isNeedUpdate()
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (!download
                    && UpdateSharedPreference.getInstance().needShowDialog(result.getCode())) {
                // Prevents a second dialog from stacking over one still visible from an earlier
                // run.
                if (mDialog == null || !mDialog.isShowing()) {
                    String message = String.format(context.getString(R.string.check_update_message), result.getName());
                    mDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.check_update)
                            .setMessage(message)
                            .setPositiveButton(R.string.update_download,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Storing the id lets later runs detect the running
                                            // download through isDownloadProcessing in
                                            // doInBackground.
                                            long downloadId = UpdateUtils.download(context,
                                                    result.getUpdateUrl());
                                            UpdateSharedPreference.getInstance().setDownloadId(
                                                    downloadId);
                                        }
                                    }).setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Records a decline against this version code, which
                                    // needShowDialog consults on later checks.
                                    UpdateSharedPreference.getInstance().showDialog(result.getCode(), false);
                                }
                            }).setCancelable(true).show();
                }
            } else if (download) {
                long downloadId = UpdateUtils.download(context, result.getUpdateUrl());
                UpdateSharedPreference.getInstance().setDownloadId(downloadId);
            }
        }
    }

    /**
     * Returns true only when WiFi is active and the preference allows a check; true means a check
     * was started, not that an update exists.
     */
    public static boolean checkUpdate(Context context) {
        boolean ret = false;
        if (UpdateUtils.isWiFiActive(context) && UpdateSharedPreference.getInstance().needCheckUpdate()) {
            ret = true;
            mInstance = new UpdateTask(context, false);
            mInstance.execute();
        }
        return ret;
    }

    /**
     * Unlike checkUpdate, this runs with no WiFi or check-interval condition.
     */
    public static void download(Context context) {
        mInstance = new UpdateTask(context, true);
        mInstance.execute();
    }

    /**
     * After cancel, AsyncTask does not call onPostExecute, so a cancelled check neither prompts
     * nor downloads; both statics are then cleared.
     */
    public static void cancelUpdate() {
        if (mInstance != null) {
            mInstance.cancel(true);
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mInstance = null;
        mDialog = null;
    }

}
