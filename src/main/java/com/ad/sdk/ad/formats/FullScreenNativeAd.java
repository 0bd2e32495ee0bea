/*
 * Handles the full-screen native format. show starts UnitNativeActivity with the unit id as the
 * "UNIT" extra, and only when a loaded ad is held. getAdView sizes the close button from the
 * config's close-button index, and getShadeView returns a shade view, chosen by shade type, that
 * absorbs taps.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;

import com.ad.sdk.R;
import com.ad.sdk.ad.UnitNativeActivity;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FullScreenNativeAd extends BaseNativeAd{
    /**
     * Indexed by the config's close button size; each pair is padding in dp then side length in
     * dp. Entries 0 and 1 are equal, and indices 0 to 3 are defined.
     */
    private static List<Pair<Integer,Integer>> closeButtonSizes=new ArrayList<>();
    static {
        closeButtonSizes.add( new Pair<>(10,50 ));
        closeButtonSizes.add( new Pair<>(10,50 ));
        closeButtonSizes.add( new Pair<>(15,55 ));
        closeButtonSizes.add( new Pair<>(20,60 ));
    }
    public FullScreenNativeAd(Activity activity, String adUnitId ){
        super(activity,adUnitId );
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_native_fullscreen;
    }

    @Override
    protected int getFacebookLayoutId() {
        return R.layout.layout_native_fullscreen_facebook;
    }

    @Override
    public boolean show() {
        if( nativeAd!=null) {
            // The result is unused here; the call only logs the network type.
            getAdSource();
            String eventName="N_" + getAdUnitId()+"_sh";
            EventTracker.getInstance().trackEvent( eventName,null);
            Intent intent=new Intent();
            intent.putExtra("UNIT", getAdUnitId() );
            // Launched from SdkManager's current activity, not from the activity stored at
            // construction.
            intent.setClass(SdkManager.getInstance().getCurrentActivity(), UnitNativeActivity.class);
            SdkManager.getInstance().getCurrentActivity().startActivity(intent);
            return true;
        }
        return false;
    }
    public View getAdView( ) {
        View view=super.getAdView();
        if( adConfig !=null ){
            // For example, size 2 maps to (15, 55), giving 15 dp of padding on a 55 dp square
            // button.
            Pair<Integer,Integer> size=closeButtonSizes.get( adConfig.getCloseButtonSize() );
            ImageButton closeButton=view.findViewById(R.id.native_cmp);
            int padding= DisplayUtils.dpToPx(getActivity(),size.first);
            int length=DisplayUtils.dpToPx(getActivity(),size.second);
            // setPadding takes left, top, right and bottom, so the padding goes only to the left
            // and bottom edges.
            closeButton.setPadding( padding,0,0,padding );
            closeButton.getLayoutParams().width=length;
            closeButton.getLayoutParams().height=length;
            closeButton.requestLayout();
        }
        return view;
    }
    public View getShadeView(){
        View shade=null;
        if( adView !=null ){
            if( adConfig !=null ){
                // Shade type 1 picks the middle shade and 2 the big one; any other value, or no
                // config, leaves shade null.
                switch ( adConfig.getShadeType() ){
                    case 1:
                        shade=adView.findViewById( R.id.native_shade_middle_v);
                        break;
                    case 2:
                        shade=adView.findViewById( R.id.native_shade_big_v);
                        break;
                }
            }
        }
        if( shade !=null ){
            // Attaching a click listener makes the shade consume taps, so they do not reach the
            // views beneath it.
            shade.setOnClickListener(FullScreenNativeAd::onShadeClick );
        }
        return shade;
    }
    // Swallows clicks on the shade
    private static void onShadeClick( View view ){
    }
}
