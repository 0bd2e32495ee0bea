/*
 * Holds the ordered unit ids of one placement and plays from them by looking each id up in
 * UnitRegistry. playNext shows the first released unit. When none is released, it may show an
 * overlay's default ad, reports failure to SdkManager and asks AdManager to load each type it saw.
 * playCompleted runs when an ad ends: it records the outcome, resets the unit and schedules a
 * reload of its type. closeUnits closes the placement's overlay units and any visible banners.
 */
package com.ad.sdk.ad;

import android.util.Pair;
import android.view.WindowManager;

import com.ad.sdk.ad.formats.BannerAd;
import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ad.formats.OverlayNativeAd;
import com.ad.sdk.ads.AppUtils;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AdQueue {

    private final static String logTag = AdQueue.class.getSimpleName();

    private String placement;

    /**
     * List order is the play priority: the first released id wins. addUnitId refuses null and
     * repeated ids.
     */
    private List<String> unitIds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reset at the start of each playNext; holds the last non-released overlay found during that
     * scan.
     */
    private Pair<Boolean, OverlayNativeAd> pendingOverlay = null;

    AdQueue(String placement) {
        this.placement = placement;
    }

    public void addUnitId(String unitId) {
        if (unitId != null && !unitIds.contains(unitId)) {
            unitIds.add(unitId);
        }
    }

    /**
     * An OverlayNativeAd counts as ready whether released or not; other units count only when
     * released. Ids with no registered unit are skipped.
     */
    public boolean hasReadyUnit() {
        for (int i = 0; i < unitIds.size(); i++) {
            String unitId = unitIds.get(i);
            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit instanceof OverlayNativeAd) {
                return true;
            }
            if (unit != null && unit.isReleased()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same rule as hasReadyUnit and returns the first matching unit, or null.
     */
    public BaseAd getReadyUnit() {
        for (int i = 0; i < unitIds.size(); i++) {
            String unitId = unitIds.get(i);
            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit instanceof OverlayNativeAd) {
                return unit;
            }
            if (unit != null && unit.isReleased()) {
                return unit;
            }
        }
        return null;
    }

    public void playNext() {
        boolean hasUnit = false;
        HashMap<BaseAd.AdType, Integer> adTypeMap = new HashMap<>();
        pendingOverlay = null;
        // Stops at the first released unit, so only non-released units earlier in the list add
        // their types. For example, ids [video not released, banner released] show the banner and
        // reload nothing.
        for (int i = 0; i < unitIds.size(); i++) {
            String unitId = unitIds.get(i);
            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit != null) {
                if (unit.isReleased()) {
                    boolean showSuccess = unit.show();
                    // After a successful show of a full-screen type, the current activity's window
                    // is made non-touchable; overlay natives and banners are left out.
                    // playCompleted later calls AppUtils.clearWindowFlags.
                    if (showSuccess && !(unit instanceof OverlayNativeAd) &&
                            !(unit instanceof BannerAd)) {
                        SdkManager.getInstance().getCurrentActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    Logger.debug(logTag, "play", placement + " show " + showSuccess);

                    // The result is reported even when show returned false, and the scan still
                    // ends here.
                    SdkManager.getInstance().notifyShowResult(showSuccess, " ad show success");
                    hasUnit = true;
                    break;
                } else {
                    if (unit instanceof OverlayNativeAd) {
                        pendingOverlay = new Pair<>(true, (OverlayNativeAd) unit);
                    }
                    // The value 1 is only a marker; the map serves as a set of types to reload.
                    adTypeMap.put(unit.getAdType(), 1);
                }
            }
        }

        if (!hasUnit) {
            Logger.debug(logTag, "play", "has no unit cache");

            // Set by this scan when the list holds an overlay unit that is not released.
            if (pendingOverlay != null && pendingOverlay.first) {
                //给用户展示默认广告
                pendingOverlay.second.showDefaultAd();
            }

            //通知自定义广告结果
            SdkManager.getInstance().notifyShowResult(false, "has no unit cache");

            //加载对应unit
            Set<BaseAd.AdType> adTypeSet = adTypeMap.keySet();
            // loadNow starts each loader without resetting its units.
            for (BaseAd.AdType adType : adTypeSet) {
                AdManager.getInstance().loadNow(adType);
            }
        }
    }

    /**
     * Static, so an ad can call it with only its id. An unknown id only clears window flags. An
     * overlay whose consumeCloseRequest returns true is dismissed, and the flags, notification,
     * reset and reload are all skipped.
     */
    public static void playCompleted(boolean isSuccess, String adUnitId) {
        Logger.debug(logTag, "ADVERTISING", "playCompleted: isSuccess:" + isSuccess + " adUnitId:" + adUnitId);
        AppUtils.clearWindowFlags();
        BaseAd unit = UnitRegistry.getInstance().findUnit(adUnitId);
        if (unit != null) {
            if (unit instanceof OverlayNativeAd) {
                OverlayNativeAd nativeAd = (OverlayNativeAd) unit;
                if (nativeAd.consumeCloseRequest()) {
                    Logger.debug(logTag, "ADVERTISING", "playCompleted: Consume default ads");
                    nativeAd.dismiss();
                    return;
                }
            }
            if (isSuccess) {
                // The outcome flag is added and the result notified before onPlayCompleted and
                // reset run, so the unit still carries the flag when its own completion hook
                // executes.
                unit.addFlag(16);
                SdkManager.getInstance().notifyPlayResult(true, "play Completed:" + adUnitId);
            } else {
                unit.addFlag(8);
                SdkManager.getInstance().notifyPlayResult(false, "play error:" + adUnitId);
            }
            unit.onPlayCompleted();
            unit.reset();
            Logger.debug(logTag, "ADVERTISING", "playCompleted: AdUnitId:" + unit.getAdUnitId() + " =>播放完等待开始加载！");
            // Reloads the whole type through its loader, one second later on the main thread.
            AdManager.getInstance().loadDelayed(unit.getAdType(), 1000);
        }
    }

    /**
     * Closes the placement's ads. Every OverlayNativeAd is closed, and banners only when
     * visible. Returns true if anything was closed.
     */
    public boolean closeUnits() {
        // An overlay is closed whether or not it is showing, so any placement holding one returns
        // true.
        boolean result = false;
        for (int i = 0; i < unitIds.size(); i++) {
            String unitId = unitIds.get(i);
            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit instanceof OverlayNativeAd) {
                OverlayNativeAd nativeAd = (OverlayNativeAd) unit;
                nativeAd.close();
                result = true;
            }
            if (unit instanceof BannerAd) {
                BannerAd bannerAd = (BannerAd) unit;
                if (bannerAd.isBannerShown()) {
                    bannerAd.close();
                    result = true;
                }
            }
        }
        return result;
    }

}
