/*
 * Reads settings once, in the constructor, from raw/default.json through ResourceLoader. The file
 * may be flat, or wrapped as {"high":{"data":{...}}}, which is unwrapped when "high" or "groups"
 * is at the top. Parse failures are only printed and leave the field defaults.
 */
package com.android.client;

import com.android.common.ResourceLoader;

import org.json.JSONObject;

public class AppConfig {
    String apiVersion = "0";
    String appId = "0";
    String leaderBoardUrl = "http://www.baidu.com";
    String data = "{}";

    JSONObject remoteConfig;

    public AppConfig() {
        String jsonData = ResourceLoader.getInstance().readText("raw/default.json", true, false);
        try {
            JSONObject root = new JSONObject(jsonData);
            if (root.has("high") || root.has("groups")) {
                root = root.optJSONObject("high").optJSONObject("data");
            }

            // optInt yields 0 for a missing key, so apiVersion and appId become "0".
            apiVersion = String.valueOf(root.optInt("v_api"));
            appId = String.valueOf(root.optInt("appid"));
            leaderBoardUrl = root.optString("leader_board_url");
            JSONObject dataObject = root.optJSONObject("data");
            if (dataObject != null) {
                data = dataObject.toString();
            }
            remoteConfig = root.optJSONObject("remoteconfig");
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject getRemoteConfig() {
        if (remoteConfig == null) {
            throw new RuntimeException("please set remoteconfig in file assets/raw/default.json");
        }
        return remoteConfig;
    }
}
