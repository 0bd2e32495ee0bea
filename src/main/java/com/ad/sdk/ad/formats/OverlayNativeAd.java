/*
 * Shows a native ad as a floating window over the activity. The constructor prepares wrap-content
 * window params that are neither focusable nor touch-modal, and setPosition sets a top offset and
 * an optional ad size. show renders the loaded ad into a LinearLayout added through WindowManager
 * and wires its close button to close, which reports completion to AdQueue. showDefaultAd shows a
 * placeholder image the same way and records a close request that consumeCloseRequest reads once.
 * releaseResources and dismiss remove the window when it is attached.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ad.sdk.R;
import com.ad.sdk.ad.AdQueue;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.ImageLoader;
import com.ad.sdk.util.Logger;

public class OverlayNativeAd extends BaseNativeAd {
    private LinearLayout container;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int yOffset = 0;
    private Pair<Integer, Integer> size = null;
    private final int screenWidth;
    private final int screenHeight;
    private boolean closeRequested=false;
    public OverlayNativeAd(Activity activity , String unitId ){
        super( activity,unitId );
        layoutParams  = new WindowManager.LayoutParams();
        layoutParams.type=WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format= PixelFormat.RGBA_8888;
        // Because the window is not touch-modal, touches outside it pass to the activity; because
        // it is not focusable, key input stays with the activity.
        layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager =  (WindowManager) getActivity().getSystemService( Activity.WINDOW_SERVICE );
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_native_screen;
    }

    @Override
    protected int getFacebookLayoutId() {
        return R.layout.layout_native_screen_facebook;
    }

    @Override
    public boolean show() {
        // The view is built before the checks, so one is made even when show then returns false.
        View view = getAdView( );
        // Declines when impression flag 4 is already set for this ad, or when no load has
        // delivered an ad.
        if( !hasFlag( 4 ) && nativeAd!=null && nativeLoader !=null && view!=null ){
            getAdSource();
            String eventName="N_" + getAdUnitId()+"_sh";
            EventTracker.getInstance().trackEvent( eventName,null);
            container = new LinearLayout(getActivity());
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            // Only a positive offset moves the window to Gravity.TOP at that y. The size is
            // applied only inside this branch, so setPosition with offset 0 ignores the size.
            if( yOffset > 0 ){
                layoutParams.y = yOffset;
                layoutParams.gravity = Gravity.TOP;
                if( size !=null) {
                    ViewGroup adParent = view.findViewById(R.id.parentView);
                    // For example, a size of (300, 250) fixes parentView at 300 by 250 pixels.
                    ViewGroup.LayoutParams adParentParams = new LinearLayout.LayoutParams(size.first, size.second);
                    adParent.setLayoutParams( adParentParams );
                }
            }
            view.findViewById( R.id.native_cmp).setOnClickListener(
                    this::onCloseClick );
            // The container is added to the window first, and the ad view is inserted into it
            // afterwards.
            windowManager.addView(container, layoutParams);
            container.addView(view);
            return true;
        }
        return false;
    }
    private void onCloseClick( View view ){
        close();
    }
    public boolean showDefaultAd(){
        // Marks that a placeholder was shown, so the next consumeCloseRequest returns true.
        closeRequested=true;
        ImageView ad=new ImageView( getActivity() );
        String eventName="N_def_" + getAdUnitId()+"_sh";
        EventTracker.getInstance().trackEvent( eventName,null);
        container = new LinearLayout(getActivity());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        if( yOffset > 0 ){
            layoutParams.y = yOffset;
            layoutParams.gravity = Gravity.TOP;
            if( size !=null) {
                // The placeholder image is loaded only when both an offset and a size are set, and
                // adConfig must be non-null here.
                ImageLoader.loadBackground(adConfig.getAdPlaceholder(), ad );
                ViewGroup.LayoutParams adParentParams = new LinearLayout.LayoutParams(size.first, size.second);
                ad.setLayoutParams( adParentParams );
            }
        }
        windowManager.addView( container, layoutParams);
        container.addView( ad );
        return true;
    }
    public void setPosition(int yOffset, Pair<Integer, Integer> size ){
        this.yOffset = yOffset;
        this.size = size;
    }
    protected void releaseResources(){
        super.releaseResources();
        // isAttachedToWindow skips removal for a container that was never added or has already
        // been removed.
        if( windowManager !=null && container !=null && container.isAttachedToWindow()) {
            windowManager.removeView(container);
            container = null;
        }

    }
    public void dismiss(){
        // Drops the view and the window but, unlike releaseResources, leaves the loader and the ad
        // alive.
        if( adView !=null ){
            adView=null;
        }
        if( windowManager !=null && container !=null && container.isAttachedToWindow()) {
            windowManager.removeView( container );
            container =null;
        }
    }
    public boolean consumeCloseRequest(){
        // Read-and-clear: the first call after showDefaultAd returns true and later calls return
        // false.
        boolean result=closeRequested;
        closeRequested=false;
        return result;
    }
    public void close(){
        Logger.debug( tag , "ADVERTISING", "onClose:" + getAdUnitId());
        // Removes nothing itself; it reports completion to AdQueue with true and the unit id.
        AdQueue.playCompleted( true , getAdUnitId());
    }
}
