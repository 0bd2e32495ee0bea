/*
 * Loads ad units of one ad type. Unit ids collected by addUnit are copied into a loading queue by
 * startLoading or startLoadingAll, and loadNextTask loads them through UnitRegistry. Rewarded
 * video and interstitial loaders try one unit at a time, while other types load every unit at
 * once. Outcomes arrive through onUnitLoaded, which calls onLoadResult to report to SdkManager and
 * to schedule retries on the main thread after 10 seconds.
 */
package com.ad.sdk.ad;

import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AdLoader {
    /**
     * True for rewarded video and interstitial; such loaders try units one after another and stop
     * at the first success.
     */
    private boolean singleUnit;
    private BaseAd.AdType adType;

    public static final String TAG = AdLoader.class.getSimpleName();

    /**
     * Units registered through addUnit, kept in insertion order without duplicates; each start
     * copies them into loadingUnits.
     */
    private List<String> waitingUnits = Collections.synchronizedList(new ArrayList<>());
    private List<String> loadingUnits = Collections.synchronizedList(new ArrayList<>());

    private final int maxRetry = 3;
    /**
     * Counts full passes over all units for one-at-a-time loaders; once it reaches maxRetry, an
     * exhausted pass is neither reported nor retried.
     */
    private int retryCount = 0;
    /**
     * Per-unit retry counts for loaders that load all units at once; loadNextTask sets a unit to 0
     * when it starts it, and a unit with no entry counts as already at maxRetry.
     */
    private ConcurrentHashMap<String, Integer> retryCounts = new ConcurrentHashMap<>();

    AdLoader(BaseAd.AdType adType) {
        this.adType = adType;
        this.singleUnit = (this.adType == BaseAd.AdType.REWARDED_VIDEO || this.adType == BaseAd.AdType.INTERSTITIAL);
    }

    public boolean addUnit(String unitId) {
        if (unitId == null || unitId.isEmpty() || waitingUnits.contains(unitId))
            return false;
        return waitingUnits.add(unitId);
    }

    public boolean isLoading() {
        // Only one-at-a-time loaders ever report loading, so startLoading on other loaders always
        // restarts.
        return (singleUnit && loadingUnits.size() > 0);
    }

    /**
     * Resets both retry counters, then appends waiting units not already queued; if a load is
     * running or nothing is registered, a failed load is reported instead.
     */
    public void startLoading() {
        if (isLoading() == false) {
            retryCount = 0;
            retryCounts.clear();

            if (waitingUnits.size() > 0) {
                for (int i = 0; i < waitingUnits.size(); ++i) {
                    String unitId = waitingUnits.get(i);
                    if (!loadingUnits.contains(unitId)) {
                        loadingUnits.add(unitId);
                    }
                }

                loadNextTask();
                return;
            }
        }

        SdkManager.getInstance().notifyLoadResult(false, "loading... unit");
    }

    public void startLoadingAll() {
        if (isLoading() == false) {
            // Unlike startLoading, this keeps retryCount, so retry passes scheduled by
            // onLoadResult still count toward maxRetry.
            loadingUnits.clear();
            retryCounts.clear();

            if (waitingUnits.size() > 0) {
                for (int i = 0; i < waitingUnits.size(); ++i) {
                    String unitId = waitingUnits.get(i);
                    loadingUnits.add(unitId);
                }

                loadNextTask();
                return;
            }
        }

        SdkManager.getInstance().notifyLoadResult(false, "loading... unit");
    }

    public void loadNextTask() {
        if (loadingUnits.size() > 0) {
            if (singleUnit) {
                // Taking the head off the queue before loading lets a failure reported through
                // onUnitLoaded move on to the next unit; an id missing from the registry is
                // dropped without starting a load.
                String unitId = loadingUnits.remove(0);

                BaseAd baseAd = UnitRegistry.getInstance().findUnit(unitId);
                if (baseAd != null) {
                    Logger.debug(TAG, "ADVERTISING", "loadTaskWorking: unit:" + unitId + " mAdType:" + adType + " loading.");

                    baseAd.addFlag(1);
                    baseAd.load();
                }

            } else {
                for (String unitId : loadingUnits) {
                    BaseAd baseAd = UnitRegistry.getInstance().findUnit(unitId);
                    // Units marked released by a successful load are skipped, so resetUnits must
                    // run before they are loaded again.
                    if (baseAd != null && baseAd.isReleased() == false) {
                        retryCounts.put(unitId, 0);

                        Logger.debug(TAG, "ADVERTISING", "loadTaskWorking: unit:" + unitId + " mAdType:" + adType + " loading.");

                        baseAd.addFlag(1);
                        baseAd.load();
                    }
                }
            }
        } else {
            // 加载完毕，但是没有广告返回
            if (retryCount < maxRetry) {
                // Example: the first three exhausted passes are reported and each schedules
                // another pass; the fourth sees retryCount 3 and stops.
                onLoadResult(false, "null", "all no ads found.");
            }
        }
    }

    /**
     * On failure this also decides on a retry; unitId must not be null, because ConcurrentHashMap
     * rejects null keys.
     */
    public void onLoadResult(boolean success, String unitId, String message) {
        if (message == null)
            message = "";

        if (success) {
            Logger.debug(TAG, "ADVERTISING", "loaded: mAdType:" + adType + " [success]");
            SdkManager.getInstance().notifyLoadResult(true, message);

            // On success, a one-at-a-time loader drops the remaining candidates; other loaders
            // drop only the unit that loaded.
            if (singleUnit)
                loadingUnits.clear();
            else
                loadingUnits.remove(unitId);
            retryCount = 0;

        } else {
            Logger.error(TAG, "ADVERTISING", "loaded: mAdType:" + adType + " [unsuccessful]");
            SdkManager.getInstance().notifyLoadResult(false, message);

            // Example for all-at-once loaders: failures at 0, 1 and 2 schedule reloads, and the
            // fourth failure, at 3, stops; the id "null" sent by an exhausted queue has no entry
            // and stops at once.
            int retry = retryCounts.containsKey(unitId) ? retryCounts.get(unitId) : maxRetry;

            if (singleUnit == false && retry >= maxRetry)
                return;

            // retry
            ThreadUtils.runOnMainDelayed(() -> {
                Logger.debug(TAG, "ADVERTISING", "loaded: mAdType:" + adType + " =>重新加载！" + retry);

                if (singleUnit) {
                    // One-at-a-time loaders retry with a new pass over every waiting unit rather
                    // than only the failed one.
                    startLoadingAll();
                    retryCount++;
                } else {
                    BaseAd baseAd = UnitRegistry.getInstance().findUnit(unitId);
                    if (baseAd != null)
                        baseAd.load();

                    retryCounts.put(unitId, retry + 1);
                }
            }, 10000);
        }
    }


    public void onUnitLoaded(boolean success, String unitId) {
        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);

        if (unit != null) {
            unit.logLoadingTime();

            if (success) {
                // A loaded unit is marked released, which makes loadNextTask skip it until
                // resetUnits clears the mark.
                unit.addFlag(2);
                unit.setReleased(true);

                onLoadResult(success, unitId, "");
            } else {
                unit.setReleased(false);

                if (singleUnit) {
                    // A one-at-a-time failure is not reported here; the next queued unit is tried,
                    // and only an empty queue reaches onLoadResult through loadNextTask.
                    unit.addFlag(8);
                    loadNextTask();
                } else {
                    unit.addFlag(1);
                    onLoadResult(success, unitId, "");
                }
            }
        }
    }

    /**
     * Clears the released mark of every waiting unit, so the next loadNextTask loads them again.
     */
    public void resetUnits() {
        for (int i = 0; i < waitingUnits.size(); ++i) {
            String unitId = waitingUnits.get(i);
            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit != null)
                unit.setReleased(false);
        }
    }
}
