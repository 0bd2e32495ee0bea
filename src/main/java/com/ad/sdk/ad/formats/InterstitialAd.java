/*
 * Handles the interstitial format on MoPubInterstitial. load replaces any earlier interstitial
 * with a new one bound to SdkManager's current activity and the shared MoPubAdManager listener,
 * then requests an ad. show asks the held interstitial to display and returns its result.
 * onPlayCompleted destroys the interstitial, so a later show returns false until load runs again.
 * Events use the "I_" prefix.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;

import com.ad.sdk.ad.MoPubAdManager;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;

public class InterstitialAd extends BaseAd {
    private MoPubInterstitial interstitial = null;
    public InterstitialAd( Activity activity , String unitId ){
        super( activity , unitId );
    }
    @Override
    public void load() {
        super.load();
        // The old interstitial is destroyed before it is replaced.
        if( interstitial !=null){
            interstitial.destroy();
            interstitial =null;
        }
        interstitial= new MoPubInterstitial( SdkManager.getInstance().getCurrentActivity() , getAdUnitId());
        // Callbacks go to the MoPubAdManager singleton rather than to this object, so load and
        // show results are handled there.
        interstitial.setInterstitialAdListener( MoPubAdManager.getInstance() );
        String eventName="I_" + getAdUnitId()+"_req";
        EventTracker.getInstance().trackEvent(eventName,null);
        // The request is sent after the _req event is logged.
        interstitial.load();
    }
    @Override
    public boolean show() {
        if( interstitial != null ) {
            getAdSource();
            String eventName="I_" + getAdUnitId()+"_sh";
            EventTracker.getInstance().trackEvent( eventName,null);
            // Returns MoPub's own answer, so true here means only that MoPub accepted the show.
            return interstitial.show();
        }
        return false;
    }
    // Reads the network type of the current ad response via reflection
    private String getAdSource(){
        long startTime=System.currentTimeMillis();
        Object object = interstitial;
        try{
            // Follows interstitial.mAdViewController, then its mAdResponse, replacing an
            // AdResponse with its network type.
            String[] names = new String[]{"mAdViewController","mAdResponse"};
            for (String name : names) {
                Field field = object.getClass().getDeclaredField(name);
                field.setAccessible(true);
                object = field.get(object);
                if( object instanceof AdResponse){
                    object=((AdResponse) object).getNetworkType();
                }
            }
        }catch ( IllegalAccessException | NoSuchFieldException e ){
            // A reflection failure returns an empty string at once, skipping the timing log.
            e.printStackTrace();
            return "";
        }
        long finishTime=(System.currentTimeMillis()-startTime);
        Logger.debug( tag , "reflectAdSource", " finishTime: "+finishTime+"ms adSource "+object);
        // A null or non-String value at the end also yields an empty string.
        return (object instanceof String )?(String) object :"";
    }

    @Override
    public void onPlayCompleted() {
        Logger.debug( tag , "ADVERTISING", "playCompleted:" + getAdUnitId());
        if( interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

}
