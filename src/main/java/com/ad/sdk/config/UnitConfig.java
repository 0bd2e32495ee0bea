/*
 * Turns two JSON configuration strings into lookups: each maps an ad name to a list of unit ids,
 * and the player JSON also gives banner or native parameters for each unit id. The constructor
 * only stores the strings, so parseLoaderJson and parsePlayerJson must run before the getters
 * return anything. Each parse adds to the maps, and a later entry for the same key replaces an
 * earlier one.
 */
package com.ad.sdk.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitConfig {

    private String playerJson;
    private String loaderJson;

    private HashMap<String, List<String>> loaderMap = new HashMap<>();
    private HashMap<String, List<String>> playerMap = new HashMap<>();

    /**
     * Keyed by unit id across all ad names, so a unit listed under several names keeps the
     * parameters of whichever name is parsed last.
     */
    private HashMap<String, BaseParams> paramsByUnit = new HashMap<>();

    public UnitConfig(String loaderJson, String playerJson) {
        this.loaderJson = loaderJson;
        this.playerJson = playerJson;
    }

    public HashMap<String, List<String>> getLoaderMap() {
        return loaderMap;
    }

    public HashMap<String, List<String>> getPlayerMap() {
        return playerMap;
    }

    /**
     * The result is an AdParams, a NativeParams or null; null also comes back for a unit whose
     * native ad_show_type was not recognized.
     */
    public BaseParams getParams(String unitId) {
        if (paramsByUnit.containsKey(unitId))
            return paramsByUnit.get(unitId);
        return null;
    }

    public boolean parseLoaderJson() {
        JSONObject root;

        try {
            root = new JSONObject(loaderJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // Each top-level key is an ad name whose object holds a unitIdList array; other values are
        // skipped.
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String adName = keys.next();
            // The node is fetched with the key as written, before trimming, because the JSON
            // object stores it untrimmed.
            JSONObject node = root.optJSONObject(adName);

            adName = adName.trim();

            if (node == null) {
                continue;
            }

            JSONArray unitIdList = node.optJSONArray("unitIdList");
            if (unitIdList == null) {
                continue;
            }
            List<String> unitList = new ArrayList<>();
            for (int i = 0; i < unitIdList.length(); ++i) {
                // Entries are trimmed and blank ones dropped; example: ["a ", "  ", "b"] gives [a,
                // b], and a list that ends up empty leaves the ad name out of the map.
                String unitId = unitIdList.optString(i).trim();
                if (!unitId.isEmpty())
                    unitList.add(unitId);
            }

            if (unitList.size() > 0)
                loaderMap.put(adName, unitList);
        }

        // False comes back only for JSON that cannot be parsed; malformed entries are skipped
        // silently.
        return true;
    }

    /**
     * Parses the player JSON: ad name -> list of unit ids, plus the banner and
     * native parameters of each unit.
     */
    public boolean parsePlayerJson() {
        JSONObject root;

        try {
            root = new JSONObject(playerJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String adName = keys.next();
            JSONObject node = root.optJSONObject(adName);

            adName = adName.trim();

            if (node == null) {
                continue;
            }

            JSONObject bannerConfig = node.optJSONObject("banner");
            JSONObject nativeConfig = node.optJSONObject("native");
            JSONArray unitIdList = node.optJSONArray("unitIdList");
            if (unitIdList == null) {
                continue;
            }

            List<String> unitList = new ArrayList<>();

            for (int i = 0; i < unitIdList.length(); ++i) {
                String unitId = unitIdList.optString(i).trim();
                if (!unitId.isEmpty()) {
                    unitList.add(unitId);

                    if (bannerConfig != null) {
                        int placeType = bannerConfig.optInt("place_type");
                        int adHeight = bannerConfig.optInt("ad_height");
                        // Missing fields default to 0, except start_show_delay, which defaults to
                        // -1.
                        int startShowDelay = bannerConfig.optInt("start_show_delay", -1);
                        int showTime = bannerConfig.optInt("show_time");
                        int refreshTime = bannerConfig.optInt("refresh_time");

                        AdParams adParams = new AdParams(placeType, adHeight, startShowDelay, showTime, refreshTime);
                        paramsByUnit.put(unitId, adParams);
                    }

                    // When a node has both banner and native sections, the native parameters are
                    // stored second and replace the banner ones for that unit.
                    if (nativeConfig != null) {
                        NativeParams nativeParams = null;
                        int adShowType = nativeConfig.optInt("ad_show_type", 0);

                        // ad_show_type 0, also the default, builds full-screen parameters with
                        // shade_type 1 and shade times of -1 when absent; 1 builds the other type
                        // with a placeholder; any other value stores null for the unit.
                        if (adShowType == 0) {
                            // Full Screen
                            int closeButtonSize = nativeConfig.optInt("close_button_size");
                            int shadeType = nativeConfig.optInt("shade_type", 1);
                            int shadeStartTime = nativeConfig.optInt("shade_start_time", -1);
                            int shadeStayTime = nativeConfig.optInt("shade_stay_time", -1);

                            nativeParams = new NativeParams();
                            nativeParams.setCloseButtonSize(closeButtonSize);
                            nativeParams.setShadeType(shadeType);
                            nativeParams.setShadeStartTime(shadeStartTime);
                            nativeParams.setShadeStayTime(shadeStayTime);

                        } else if (adShowType == 1) {
                            // Screen
                            String adPlaceholder = nativeConfig.optString("ad_placeholder");

                            nativeParams = new NativeParams();
                            nativeParams.setShowType(NativeParams.ShowType.SCREEEN);
                            nativeParams.setAdPlaceholder(adPlaceholder);
                        }
                        paramsByUnit.put(unitId, nativeParams);
                    }
                }
            }

            if (unitList.size() > 0)
                playerMap.put(adName, unitList);
        }

        return true;
    }

    @Override
    public String toString() {
        return "Config{" +
                "playerJson='" + playerJson + '\'' +
                ", loaderJson='" + loaderJson + '\'' +
                ", loaderMap=" + loaderMap +
                ", playerMap=" + playerMap +
                '}';
    }
}
