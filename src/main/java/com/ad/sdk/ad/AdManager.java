/*
 * Keeps one AdLoader per ad type and feeds it unit ids from the config's loader map, creating each
 * ad through AdFactory and registering it in UnitRegistry. loadFromConfig is the entry point: it
 * pushes every listed unit, then resets and starts all loaders. Ads report back through markLoaded
 * and markFailed, which forward to the loader for their type. loadDelayed and loadNow restart
 * loading for a single type later. The shared instance builds its four loaders (rewarded video,
 * interstitial, native and banner) on first access.
 */
package com.ad.sdk.ad;

import com.ad.sdk.ad.formats.AdFactory;
import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.config.UnitConfig;
import com.ad.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    private final static String logTag = AdManager.class.getSimpleName();

    /**
     * Created on the first getInstance call, and initStates runs right after, so the map is filled
     * before any caller gets the instance.
     */
    private static AdManager instance;

    /**
     * 广告加载状态
     */
    private HashMap<BaseAd.AdType, AdLoader> adTypeStates = new HashMap<>();

    /**
     * An instance built directly starts with an empty map, so every lookup returns null until
     * initStates is called.
     */
    public AdManager() {}

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            instance.initStates();
        }
        return instance;
    }

    /**
     * Calling this again replaces each loader with a fresh one, because put overwrites the
     * existing key.
     */
    public void initStates() {
        //视频状态
        AdLoader videoState = new AdLoader(BaseAd.AdType.REWARDED_VIDEO);
        adTypeStates.put(BaseAd.AdType.REWARDED_VIDEO, videoState);

        //插屏状态
        AdLoader interstitialState = new AdLoader(BaseAd.AdType.INTERSTITIAL);
        adTypeStates.put(BaseAd.AdType.INTERSTITIAL, interstitialState);

        //原生状态
        AdLoader nativeState = new AdLoader(BaseAd.AdType.NATIVE);
        adTypeStates.put(BaseAd.AdType.NATIVE, nativeState);

        //banner状态
        AdLoader bannerState = new AdLoader(BaseAd.AdType.BANNER);
        adTypeStates.put(BaseAd.AdType.BANNER, bannerState);
    }

    /**
     * Returns null for a null type or for a type that has no loader.
     */
    public AdLoader getState(BaseAd.AdType adType) {
        return adTypeStates.get(adType);
    }

    /**
     * 添加广告单元ID
     */
    public void pushUnit(BaseAd.AdType adType, String adUnitId) {
        // The ad is created and registered only when three things hold: the type has a loader, the
        // loader accepts the id, and no ad with that id is registered yet. Any other outcome falls
        // through to the debug log, including a null type or a failed registry add.
        BaseAd unit = null;
        if (adType != null && adTypeStates.containsKey(adType)) {
            AdLoader adLoader = adTypeStates.get(adType);
            if (adLoader != null && adLoader.addUnit(adUnitId)) {
                // An id already in the registry is not created again, so one ad object serves each
                // id across all types.
                BaseAd existing = UnitRegistry.getInstance().findUnit(adUnitId);
                if (existing == null) {
                    unit = AdFactory.create(adType, adUnitId);
                    if (UnitRegistry.getInstance().addUnit(unit)) {
                        return;
                    }
                }
            }
        }
        Logger.debug(logTag, "pushUnit", "add unit or create uniObject error!");
    }

    /**
     * Calls resetUnits before startLoading on every loader. The order in which types are visited
     * follows the HashMap and is not fixed.
     */
    public void prepareAll() {
        for (BaseAd.AdType adType : adTypeStates.keySet()) {
            AdLoader adLoader = adTypeStates.get(adType);
            if (adLoader != null) {
                adLoader.resetUnits();
                adLoader.startLoading();
            }
        }
    }

    /**
     * Performs the same reset-then-start steps as prepareAll on every loader.
     */
    public void reloadAll() {
        for (BaseAd.AdType adType : adTypeStates.keySet()) {
            AdLoader adLoader = adTypeStates.get(adType);
            if (adLoader != null) {
                adLoader.resetUnits();
                adLoader.startLoading();
            }
        }
    }

    /**
     * Runs on the main thread after delayMs and goes through the shared instance rather than this
     * one. A null type schedules nothing; AdQueue.playCompleted uses 1000 ms.
     */
    public void loadDelayed(final BaseAd.AdType adType, int delayMs) {
        if (adType != null) {
            ThreadUtils.runOnMainDelayed(() -> loadAdType(adType), delayMs);
        }
    }

    private static void loadAdType(BaseAd.AdType adType) {
        Logger.debug(logTag, "delayWork", "adType:" + adType + " 开始加载！");
        getInstance().loadNow(adType);
    }

    /**
     * Unlike prepareAll, this starts the loader without resetting its units.
     */
    public void loadNow(BaseAd.AdType adType) {
        if (adType != null) {
            AdLoader adLoader = adTypeStates.get(adType);
            if (adLoader != null) {
                adLoader.startLoading();
            }
        }
    }

    /**
     * 初始化广告位
     */
    public void loadFromConfig() {
        // A null or empty loader map only logs. Otherwise every id is pushed first, and prepareAll
        // starts the loaders once after all ids are in.
        UnitConfig config = AdConfigManager.getAdConfig();

        if (config.getLoaderMap() != null) {
            HashMap<String, List<String>> loaderMap = config.getLoaderMap();
            if (loaderMap.size() > 0) {
                for (Map.Entry<String, List<String>> entry : loaderMap.entrySet()) {

                    // If the key parses to null or to a type with no loader, pushUnit logs and
                    // skips each id of that entry.
                    BaseAd.AdType adType = BaseAd.parseAdType(entry.getKey());
                    List<String> loaderUnits = entry.getValue();
                    for (String unitId : loaderUnits) {
                        pushUnit(adType, unitId);
                    }
                }
                prepareAll();
                return;
            }
        }
        Logger.debug(logTag, "initAndWork", " initPlayer error ad config is empty");
    }

    /**
     * A null id or a type without a loader is ignored without logging.
     */
    public void markLoaded(String adUnitId, BaseAd.AdType adType) {
        AdLoader adLoader = getState(adType);
        if (adUnitId != null && adLoader != null)
            adLoader.onUnitLoaded(true, adUnitId);
    }

    public void markFailed(String adUnitId, BaseAd.AdType adType) {
        AdLoader adLoader = getState(adType);
        if (adUnitId != null && adLoader != null)
            adLoader.onUnitLoaded(false, adUnitId);
    }

}
