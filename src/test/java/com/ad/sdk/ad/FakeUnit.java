package com.ad.sdk.ad;

import com.ad.sdk.ad.formats.BaseAd;

/**
 * A registered unit that counts its loads and shows, and records its flags when its play
 * completes.
 */
class FakeUnit extends BaseAd {
    final AdType type;
    int loads;
    int shows;
    boolean completedFlag;
    boolean errorFlag;

    FakeUnit(AdType type, String id) {
        super(null, id);
        this.type = type;
        UnitRegistry.getInstance().addUnit(this);
    }

    @Override
    public void load() {
        super.load();
        loads++;
    }

    @Override
    public boolean show() {
        shows++;
        return true;
    }

    @Override
    public void onPlayCompleted() {
        completedFlag = hasFlag(16);
        errorFlag = hasFlag(8);
    }

    @Override
    public AdType getAdType() {
        return type;
    }
}
