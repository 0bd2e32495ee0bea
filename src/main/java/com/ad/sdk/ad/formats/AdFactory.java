/*
 * Builds the ad object for a given format and unit id, attaching the unit's params from
 * AdConfigManager where the format needs them. Every ad is bound to SdkManager's current activity
 * when it is created. Rewarded video and interstitial ignore the params. Native picks a
 * full-screen or overlay subclass from the params' show type, and banner takes AdParams. The
 * result is null when the unit holds params of the wrong class or when a native show type matches
 * neither case, so callers must check it.
 */
package com.ad.sdk.ad.formats;

import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.config.AdParams;
import com.ad.sdk.config.BaseParams;
import com.ad.sdk.config.NativeParams;
import com.ad.sdk.ads.SdkManager;

public class AdFactory {

    public static BaseAd create( BaseAd.AdType adType , String unitId ){
        // Looked up before the switch so that native and banner can fall back to default params
        // when the unit has no entry.
        BaseParams params=AdConfigManager.getAdConfig().getParams(unitId);
        BaseAd ad=null;
        switch ( adType ){
            case REWARDED_VIDEO:
                ad = new RewardedVideoAd( SdkManager.getInstance().getCurrentActivity() , unitId );
                break;
            case INTERSTITIAL:
                ad = new InterstitialAd( SdkManager.getInstance().getCurrentActivity() , unitId );
                break;
            case NATIVE:
                // With no stored params, a default NativeParams is used, so the show type comes
                // from its defaults.
                if(params==null ){
                    params=new NativeParams();
                }
                // Params of another class for a native unit leave ad null rather than failing on
                // the cast.
                if( !(params instanceof NativeParams )){
                    break;
                }
                NativeParams nativeParams=(NativeParams)params;
                switch ( nativeParams.getShowType() ){
                    case FULL_SCREEN:
                        ad = new FullScreenNativeAd( SdkManager.getInstance().getCurrentActivity() , unitId);
                        ((FullScreenNativeAd)ad).setAdConfig(nativeParams);
                        break;
                    case SCREEEN:
                        ad = new OverlayNativeAd( SdkManager.getInstance().getCurrentActivity() , unitId);
                        ((OverlayNativeAd ) ad ).setAdConfig( nativeParams );
                        break;
                    default:
                        break;
                }
                break;
            case BANNER:
                if(params==null ){
                    params=new AdParams();
                }
                if( !(params instanceof AdParams )) {
                    break;
                }
                AdParams adParams=(AdParams)params;
                ad= new BannerAd( SdkManager.getInstance().getCurrentActivity() , unitId );
                ((BannerAd ) ad).setAdParams( adParams );
                break;
            }
        return ad;
    }

}
