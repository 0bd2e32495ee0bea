/*
 * Maps each placement name in the config's player map to an AdQueue and routes play, close and
 * readiness calls to that queue. Queues are built once, when the shared instance is first
 * requested. An unknown placement gives false, null or a failed show notice.
 */
package com.ad.sdk.ad;

import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.config.UnitConfig;
import com.ad.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdQueueManager {

    private static final String logTag = AdQueueManager.class.getSimpleName();

    private static AdQueueManager instance;

    /**
     * Keyed by placement. A null or empty player map leaves it empty, so every later call takes
     * its unknown-placement path.
     */
    private HashMap<String, AdQueue> queues = new HashMap<>();

    public AdQueueManager() {}

    public static AdQueueManager getInstance() {
        if (instance == null) {
            instance = new AdQueueManager();
            instance.initQueues();
        }
        return instance;
    }

    /**
     * Each entry's ids pass through addUnitId, so null and repeated ids within a placement are
     * dropped while order is kept. Calling this again replaces every queue that has the same name.
     */
    public void initQueues() {
        UnitConfig config = AdConfigManager.getAdConfig();
        HashMap<String, List<String>> playerMap = config.getPlayerMap();
        if (playerMap != null && playerMap.size() > 0) {
            Set<Map.Entry<String, List<String>>> entrySet = playerMap.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                String placement = entry.getKey();
                AdQueue adQueue = new AdQueue(placement);
                List<String> playerUnits = entry.getValue();
                for (String unitId : playerUnits) {
                    adQueue.addUnitId(unitId);
                }
                queues.put(placement, adQueue);
            }
        } else {
            Logger.debug(logTag, "initPlayer", " ad config is error ");
        }
    }

    /**
     * An unknown placement is reported through notifyShowResult with false.
     */
    public void playQueue(String placement) {
        AdQueue adQueue = queues.get(placement);
        if (adQueue != null) {
            adQueue.playNext();
        } else {
            SdkManager.getInstance().notifyShowResult(false, " player is empty");
        }
    }

    /**
     * 关闭当前展示位正在展示的广告，有广告被关闭时返回true
     */
    public boolean closeAds(String placement) {
        // Returns false for an unknown placement. Otherwise it closes the placement's ads through
        // closeUnits.
        AdQueue adQueue = queues.get(placement);
        if (adQueue != null) {
            return adQueue.closeUnits();
        }
        return false;
    }

    /**
     * False when the placement is unknown, otherwise the queue's own readiness rule applies.
     */
    public boolean hasReadyUnit(String placement) {
        AdQueue adQueue = queues.get(placement);
        return adQueue != null && adQueue.hasReadyUnit();
    }

    /**
     * Null when the placement is unknown or no unit in it is ready.
     */
    public BaseAd getReadyUnit(String placement) {
        AdQueue adQueue = queues.get(placement);
        return adQueue != null ? adQueue.getReadyUnit() : null;
    }
}
