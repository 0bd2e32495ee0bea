/*
 * Drives the native ad flow on MoPub. load tears down any earlier loader and ad, registers a MoPub
 * static renderer and a Facebook renderer, and requests a fixed set of assets. The SDK then calls
 * onNativeLoad, which stores the ad and reports it loaded to AdManager, or onNativeFail, which
 * reports the failure and releases everything. Subclasses supply the two layouts and show the ad,
 * and getAdView renders the stored ad into a new view. Each step logs an event named "N_" plus the
 * unit id plus a suffix: _req, _fill, _nof or _shed.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;
import android.view.View;

import com.ad.sdk.R;
import com.ad.sdk.ad.AdManager;
import com.ad.sdk.ads.AppUtils;
import com.ad.sdk.config.NativeParams;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;
import java.util.EnumSet;

public abstract class BaseNativeAd extends BaseAd implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {
    /**
     * Set by AdFactory after construction; subclasses test it for null before use.
     */
    protected NativeParams adConfig;
    protected MoPubNative nativeLoader =null;
    protected NativeAd nativeAd = null;
    protected View adView;
    public BaseNativeAd( Activity activity , String adUnitId ){
        super( activity , adUnitId);
    }
    public void setAdConfig( NativeParams config ){
        adConfig =config;
    }

    public NativeParams getAdConfig() {
        return adConfig;
    }

    @Override
    public void load(){
        super.load();
        // Each load starts with no loader, ad or view; any earlier loader and ad are destroyed
        // first.
        releaseResources();

        // Binds title, text, images, call to action, privacy icon and sponsored text to views in
        // the subclass layout, for MoPub's own native ads.
        ViewBinder viewBinder=new ViewBinder
                .Builder(getLayoutId())
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .sponsoredTextId(R.id.native_sponsored_text_view)
                .build();
        MoPubStaticNativeAdRenderer moPubAdRenderer=new MoPubStaticNativeAdRenderer(viewBinder);
        // Facebook ads use their own layout, with a media view and an AdChoices container in place
        // of the image views. The title, text, call-to-action and sponsored ids match those above,
        // so both layouts expose these views under the same ids.
        FacebookAdRenderer.FacebookViewBinder facebookViewBinder=new FacebookAdRenderer.FacebookViewBinder
                .Builder(getFacebookLayoutId())
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_media_view)
                .adIconViewId(R.id.native_icon)
                .callToActionId(R.id.native_cta)
                .sponsoredNameId(R.id.native_sponsored_text_view)
                .adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_layout)
                .build();
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer( facebookViewBinder );
        // This object is the network listener, so onNativeLoad or onNativeFail is called back
        // here.
        nativeLoader = new MoPubNative( getActivity() ,getAdUnitId(), this);
        nativeLoader.registerAdRenderer(moPubAdRenderer);
        nativeLoader.registerAdRenderer(facebookAdRenderer);
        RequestParameters requestParameters=new RequestParameters
                .Builder()
                .desiredAssets(EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.SPONSORED))
                .build();
        nativeLoader.makeRequest( requestParameters );
        // For example, unit "abc" gives the event "N_abc_req".
        String eventName="N_" + getAdUnitId()+"_req";
        EventTracker.getInstance().trackEvent( eventName,null);
    }
    // Reads the network type of the last delivered response via reflection
    protected String getAdSource(){
        long startTime=System.currentTimeMillis();
        Object object=nativeLoader;
        try{
            // Follows nativeLoader.mAdLoader, then that object's mLastDeliveredResponse, replacing
            // an AdResponse found there with its network type string.
            String[] names=new String[]{"mAdLoader","mLastDeliveredResponse"};
            for( String name :names ){
                Field field=object.getClass().getDeclaredField( name);
                field.setAccessible(true);
                object = field.get(object);
                if( object instanceof AdResponse){
                    object=((AdResponse) object).getNetworkType();
                }
            }
        }catch ( NoSuchFieldException | IllegalAccessException e ){
            // A missing field or blocked access only prints the trace, and object keeps the value
            // of the step it had reached.
            e.printStackTrace();
        }
        long finishTime=(System.currentTimeMillis())-startTime;
        Logger.debug( tag , "reflectAdSource", " finishTime: "+finishTime+"ms adSource "+object);
        // Any value other than a String, including null, gives an empty string; the subclass show
        // methods call this only for its log line and ignore the result.
        return (object instanceof String )?(String) object :"";
    }
    protected abstract int  getLayoutId();
    protected abstract int  getFacebookLayoutId();
    public View getAdView( ) {
            // A new view is built on every call and kept in adView, which releaseResources and
            // getShadeView read.
            adView = new AdapterHelper( getActivity() , 0 , 2)
                    .getAdView(null,  null, nativeAd,new ViewBinder.Builder( 0).build());
            return adView;
    }
    //播放结束
    @Override
    public void onPlayCompleted() {
        // When play completes, everything is released so the next load starts from nothing.
        releaseResources();
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE;
    }

    protected void releaseResources(){
        // The loader and the ad are destroyed before they are dropped. The view is only
        // unreferenced.
        if( nativeLoader !=null){
            nativeLoader.destroy();
            nativeLoader = null;
        }
        if( nativeAd != null ){
            nativeAd.destroy();
            nativeAd=null;
        }
        if(adView!=null){
            adView=null;
        }
    }
    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        Logger.debug( tag , "ADVERTISING", "onNativeLoad:" + getAdUnitId());
        // The event uses the unit id carried by the loaded ad, while the other events use
        // getAdUnitId().
        String eventName="N_" + nativeAd.getAdUnitId()+"_fill";
        EventTracker.getInstance().trackEvent( eventName,null);
        // The ad is stored and given this object as its event listener before AdManager learns of
        // the load, so onImpression and onClick reach this object.
        this.nativeAd=nativeAd;
        this.nativeAd.setMoPubNativeEventListener(this);
        AdManager.getInstance().markLoaded( nativeAd.getAdUnitId() , AdType.NATIVE );
    }

    @Override
    public void onNativeFail( NativeErrorCode errorCode ) {
        Logger.error( tag , "ADVERTISING", "onNativeFail:" + getAdUnitId()+" errorCode: "+errorCode );
        String eventName="N_" + getAdUnitId()+"_nof";
        EventTracker.getInstance().trackEventWithParams( eventName,errorCode.toString());
        AdManager.getInstance().markFailed(getAdUnitId(), AdType.NATIVE);
        // After a failure no loader, ad or view remains, so FullScreenNativeAd.show finds no ad
        // and returns false until a later load succeeds.
        releaseResources();
        AppUtils.clearWindowFlags();
    }

    @Override
    public void onImpression(View view) {
        Logger.debug( tag , "ADVERTISING", "onImpression:" + getAdUnitId());
        // Flag 4 marks the impression; once it is set, OverlayNativeAd.show declines this ad until
        // reset clears the flags.
        addFlag( 4 );
        String eventName="N_" + getAdUnitId()+"_shed";
        EventTracker.getInstance().trackEvent( eventName,null);
    }

    @Override
    public void onClick(View view) {
        Logger.debug( tag , "ADVERTISING", "onClick:" + getAdUnitId());
    }
}
