/*
 * Holds the state shared by every ad format: the unit id, the activity it was made with, a bit set
 * of flags, a released marker and the start time of the last load. Subclasses call super.load()
 * first so that logLoadingTime measures from that point. They supply show, onPlayCompleted and the
 * type. parseAdType maps the lower-case names back to AdType.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;

import com.ad.sdk.util.Logger;

public abstract class BaseAd {
    public final String tag = getClass().getSimpleName();
    /**
     * Bit set; BaseNativeAd sets 4 on impression and OverlayNativeAd checks it before showing.
     */
    private int flags=0;
    private long loadStartTime=0;
    private String adUnitId = null;
    private Activity activity = null;
    private boolean released=false;

    public  BaseAd( Activity activity , String adUnitId ) {
        setAdUnitId( adUnitId );
        setActivity(activity );
    }

    public enum AdType{
        NATIVE("native"),
        BANNER("banner"),
        INTERSTITIAL("interstitial"),
        REWARDED_VIDEO("rewarded_video");
        AdType(String name ){
        }
    }
    /**
     * Any name outside the four cases, such as "video", throws IllegalStateException; a null name
     * throws NullPointerException from the string switch.
     */
    public static AdType parseAdType( String name ){
        switch ( name ){
            case "native":  return AdType.NATIVE;
            case "banner":  return AdType.BANNER;
            case "interstitial":  return AdType.INTERSTITIAL;
            case "rewarded_video": return AdType.REWARDED_VIDEO;
        }
        throw new IllegalStateException("Unexpected value: " + name);
    }
    public void addFlag( int flag ){
        // OR keeps earlier bits, so adding 4 when flags is 1 gives 5.
        flags=flags|flag;
    }
    public boolean hasFlag( int flag ){
        return (flags &flag)!=0;
    }
    public void reset(){
        // Clears every flag and the released marker but keeps the unit id, the activity and the
        // load start time.
        flags=0;
        setReleased(false);
    }
    public void load(){
        loadStartTime=System.currentTimeMillis();
    }
    public void  logLoadingTime(){
        // Elapsed milliseconds since the last load() call, narrowed to int.
        int ms=(int)(System.currentTimeMillis()-loadStartTime);
        Logger.debug( tag , "loadingTime",""+ms );
    }
    public abstract boolean show();

    public abstract void onPlayCompleted();

    public abstract AdType getAdType();

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }
}
