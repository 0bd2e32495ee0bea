/*
 * Handles the rewarded video format through static MoPubRewardedVideos calls keyed by unit id,
 * holding no per-object ad handle. load logs "R_" plus the unit id plus "_req" and requests the
 * video. show logs the event, looks up the network type and asks MoPub to play, and it always
 * returns true. onPlayCompleted only logs.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;

import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;
import java.util.HashMap;

public class RewardedVideoAd extends  BaseAd {
    public RewardedVideoAd( Activity activity , String unitId ){
        super( activity , unitId );
    }
    @Override
    public void load() {
        super.load();
        String eventName="R_" + getAdUnitId()+"_req";
        EventTracker.getInstance().trackEvent(eventName,null);
        MoPubRewardedVideos.loadRewardedVideo( getAdUnitId() );
    }
    @Override
    public boolean show() {
        String eventName="R_" + getAdUnitId()+"_sh";
        EventTracker.getInstance().trackEvent( eventName,null);
        getAdSource();
        MoPubRewardedVideos.showRewardedVideo( getAdUnitId() );
        // Returns true without checking that a video has loaded.
        return true;
    }
    // Walks the rewarded video manager's loaders via reflection to find the network type
    private String getAdSource(){
        long startTime=System.currentTimeMillis();
        Object object;
        try{
            // sInstance is a static field, so get is called with null as the receiver.
            Field instanceField=MoPubRewardedVideoManager.class.getDeclaredField("sInstance");
            instanceField.setAccessible(true);
            object=instanceField.get(null);
            // The path runs from the manager instance to its rewardedAdsLoaders, then to that
            // object's map from unit id to loader, then to the loader's last delivered response.
            String[] names=new String[]{"rewardedAdsLoaders","mAdUnitToAdLoader","mLastDeliveredResponse"};
            for( String name :names ){
                // A unit with no map entry leaves null, and the walk stops there.
                if( object == null ){
                    break;
                }
                Field field;
                // For this loader class the field is looked up on the superclass, because
                // getDeclaredField sees only fields declared in the class it is called on.
                if("com.mopub.mobileads.AdLoaderRewardedVideo".equals(object.getClass().getName())){
                    field = object.getClass().getSuperclass().getDeclaredField( name);
                }else{
                    field = object.getClass().getDeclaredField( name);
                }
                field.setAccessible(true);
                object = field.get(object);
                if( object instanceof HashMap ){
                    // The map is replaced by the value stored under this unit id, and a missing
                    // key yields null.
                    object=((HashMap) object).get(getAdUnitId());
                }else if( object instanceof AdResponse){
                    object=((AdResponse) object).getNetworkType();
                }
            }
        }catch ( IllegalAccessException | NoSuchFieldException e ){
            // A reflection failure returns an empty string at once, skipping the timing log.
            e.printStackTrace();
            return "";
        }
        long finishTime=(System.currentTimeMillis())-startTime;
        Logger.debug( tag , "reflectAdSource", " finishTime: "+finishTime+"ms adSource "+object);
        return (object instanceof String )?(String) object :"";
    }
    @Override
    public void onPlayCompleted() {
        Logger.debug( tag , "ADVERTISING", "playCompleted:" + getAdUnitId());
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

}
