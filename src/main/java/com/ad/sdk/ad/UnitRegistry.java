/*
 * Holds every created ad object in one synchronized list, with at most one object per unit id, and
 * finds them by a linear scan.
 */
package com.ad.sdk.ad;

import android.view.ViewGroup;

import com.ad.sdk.ad.formats.BaseAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UnitRegistry {

    private static UnitRegistry instance;

    private final String logTag = UnitRegistry.class.getSimpleName();

    private List<BaseAd> units = Collections.synchronizedList(new ArrayList<BaseAd>());

    private ConcurrentHashMap<String, ViewGroup> viewContainers = new ConcurrentHashMap<>();

    public static UnitRegistry getInstance() {
        if (instance == null) {
            instance = new UnitRegistry();
        }
        return instance;
    }

    /**
     * Matches with equals on each ad's unit id and returns the earliest added match. A null id, or
     * no match, gives null.
     */
    public BaseAd findUnit(String adUnitId) {
        if (adUnitId != null) {
            for (int i = 0; i < units.size(); i++) {
                BaseAd unit = units.get(i);
                if (unit.getAdUnitId().equals(adUnitId)) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Rejects null and any id already present, so a second ad for the same id is never stored and
     * the caller gets false.
     */
    public boolean addUnit(BaseAd unit) {
        if (unit != null && findUnit(unit.getAdUnitId()) == null) {
            return units.add(unit);
        }
        return false;
    }
}
