/*
 * Keeps update state in a private preferences file through a lazily created singleton: last check
 * time, the need-update flag, the download id and per-version show-dialog flags. Most keys are
 * prefixed with the installed version code, so values written by an older version are ignored
 * after an upgrade and fall back to defaults. A preference change listener forwards changes to the
 * current need-update key to the one registered OnUpdateChangeListener.
 */
package com.draberen.calculator.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.draberen.calculator.CalculatorApp;
import com.draberen.calculator.DebugLog;

public class UpdateSharedPreference {

    public static final String PREF_NAME = "app_update";

    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_SHOW_DIALOG = "show_dialog";
    public static final String KEY_NEED_UPDATE = "need_update";
    public static final String KEY_DOWNLOAD_ID = "download_id";
    /**
     * 24 hours in milliseconds, 86,400,000, which fits in an int, so the multiplication doesn't
     * overflow.
     */
    public static final long UPDATE_CHECK_GAP = 24 * 60 * 60 * 1000;

    private static UpdateSharedPreference instance;

    private SharedPreferences mSharedPreferences;
    /**
     * Installed version code, read once at construction and used as the key prefix; for example,
     * code 12 gives 12_need_update.
     */
    private int code = 0;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only by weak reference.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;
    private OnUpdateChangeListener mOnUpdateChangeListener;

    public interface OnUpdateChangeListener {
        void onUpdateChange(boolean update);
    }

    private UpdateSharedPreference() {
        mSharedPreferences = CalculatorApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        code = UpdateUtils.getVersionCode(CalculatorApp.getInstance());
        DebugLog.log("UpdateSharedPreference", "read code:" + code);
        mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the current version's need-update key is forwarded, with false if the key
                // was removed.
                if (key.equals(code + "_" + KEY_NEED_UPDATE) && mOnUpdateChangeListener != null) {
                    mOnUpdateChangeListener.onUpdateChange(sharedPreferences.getBoolean(key, false));
                }
            }
        };

        mSharedPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    public static UpdateSharedPreference getInstance() {
        if (instance == null) {
            instance = new UpdateSharedPreference();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public boolean needCheckUpdate() {
        long lastUpdate = getSharedPreferences().getLong(code + "_" + KEY_UPDATE_TIME, 0);
        long checkGap = System.currentTimeMillis() - lastUpdate;
        // A negative gap means the clock moved back past the stored time, which also forces a
        // check. With no stored time the default 0 makes the gap large, so this returns true.
        return checkGap < 0 || checkGap >= UPDATE_CHECK_GAP;
    }

    public void setLastCheckTime(long time) {
        getSharedPreferences().edit().putLong(code + "_" + KEY_UPDATE_TIME, time).commit();
    }

    /**
     * Keyed by the given version rather than the installed code. It defaults to true, so the
     * dialog shows for each version until showDialog stores false.
     */
    public boolean needShowDialog(int version) {
        return getSharedPreferences().getBoolean(version + "_" + KEY_SHOW_DIALOG, true);
    }

    public void showDialog(int version, boolean show) {
        getSharedPreferences().edit().putBoolean(version + "_" + KEY_SHOW_DIALOG, show).commit();
    }

    public boolean needUpdate() {
        return getSharedPreferences().getBoolean(code + "_" + KEY_NEED_UPDATE, false);
    }

    public void update(boolean update) {
        getSharedPreferences().edit().putBoolean(code + "_" + KEY_NEED_UPDATE, update).commit();
    }

    public void setDownloadId(long id) {
        getSharedPreferences().edit().putLong(code + "_" + KEY_DOWNLOAD_ID, id).commit();
    }

    public long getDownloadId() {
        // Returns -1 when no download has been recorded for this version.
        return getSharedPreferences().getLong(code + "_" + KEY_DOWNLOAD_ID, -1L);
    }

    /**
     * Replaces any earlier listener; pass null to stop notifications.
     */
    public void setOnUpdateChangeListener(OnUpdateChangeListener onUpdateChangeListener) {
        mOnUpdateChangeListener = onUpdateChangeListener;
    }

}
