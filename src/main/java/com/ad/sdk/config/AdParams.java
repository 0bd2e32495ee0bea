package com.ad.sdk.config;

/**
 * Banner settings. The times are in minutes. A start delay of -1 means no delayed first show.
 */
public class AdParams extends BaseParams {

    private int placeType;
    private int bannerHeight;
    private int startShowDelay = -1;
    private int showTime;
    private int refreshTime;

    public AdParams() {
    }

    public AdParams(int placeType, int bannerHeight, int startShowDelay, int showTime, int refreshTime) {
        this.placeType = placeType;
        this.bannerHeight = bannerHeight;
        this.startShowDelay = startShowDelay;
        this.showTime = showTime;
        this.refreshTime = refreshTime;
    }

    /**
     * The place type, BannerAd's index into its gravity table.
     */
    public int getGravityIndex() {
        return placeType;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getStartShowDelay() {
        return startShowDelay;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getRefreshTime() {
        return refreshTime;
    }
}
