/*
 * Describes one remote version: its name, its code, its apk URL and whether it is newer than the
 * installed build. parse builds it from the JSON keys version_name, version_code and url, and asks
 * UpdateUtils.isNeedUpdate to compare the code. newJsonString writes a fixed entry using the same
 * keys, so its output can be fed back through parse.
 */
package com.draberen.calculator.update;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersion {

    // Downloadable version name
    private String name;

    // Downloadable version code
    private int code;

    // URL of the apk to download
    private String updateUrl;

    // true for new version matched, false for no need to update
    private boolean needUpdate;

    public UpdateVersion(boolean needUpdate, String name, int code, String updateUrl) {
        super();
        this.needUpdate = needUpdate;
        this.name = name;
        this.code = code;
        this.updateUrl = updateUrl;
    }

    public UpdateVersion() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Returns null for a null or JSONObject.NULL input; missing keys yield "" and 0 through the
     * opt getters instead of throwing.
     */
    public static UpdateVersion parse(Context context, JSONObject jsonObject) {
        UpdateVersion result = null;
        if (jsonObject != null && jsonObject != JSONObject.NULL) {
            result = new UpdateVersion();
            result.name = jsonObject.optString("version_name");
            result.code = jsonObject.optInt("version_code");
            result.updateUrl = jsonObject.optString("url");
            // needUpdate is computed here from the code, not read from the JSON.
            result.needUpdate = UpdateUtils.isNeedUpdate(context, result.code);
        }
        return result;
    }

    /**
     * A JSONException from put is only printed, and whatever keys were added before it are still
     * returned.
     */
    public static String newJsonString(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("version_name", "v1.2");
            jsonObject.put("version_code", 20131215);
            jsonObject.put("url", "http://cdn.example/mobile/20131205/20/56/sample_mobile_1.5.0_web.apk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * UpdateTask writes this string to its debug log after parsing.
     */
    @Override
    public String toString() {
        return "UpdateVersion [needUpdate=" + needUpdate + ", name=" + name + ", code=" + code
                + ", updateUrl=" + updateUrl + "]";
    }
}
