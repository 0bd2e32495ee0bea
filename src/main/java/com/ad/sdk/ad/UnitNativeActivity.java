/*
 * Shows a full-screen native ad whose unit id arrives in the intent extra "UNIT". The unit's
 * prepared view from UnitRegistry goes into the container, a close button appears after a
 * five-second countdown, and an optional shade view is shown and hidden on timers taken from the
 * unit's NativeParams. Closing through the button reports a successful play to AdQueue and
 * finishes; any other destruction reports a failed play to SdkManager.
 */
package com.ad.sdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ad.sdk.R;
import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ad.formats.FullScreenNativeAd;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.config.NativeParams;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;

public class UnitNativeActivity extends Activity {

    private final String TAG = UnitNativeActivity.class.getSimpleName();
    /**
     * Set only by the close button, and only when the unit is found; onDestroy uses it to tell a
     * user close from any other exit.
     */
    private boolean closedByUser = false;

    private ViewGroup adContainer;
    private ImageButton closeButton;
    private TextView countDownText;

    private int countdownSeconds = 5;
    private String countdownFormat = "Ads can be closed after %ss";
    private Handler handler = new Handler();
    /**
     * Each tick decrements and reposts itself until the counter reads 1, then shows the close
     * button and hides the text. Example: starting from 5, ticks at 1 to 4 seconds show 4, 3, 2
     * and 1, and the tick at about 5 seconds reveals the button.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            if (countdownSeconds == 1) {
                if (closeButton != null)
                    closeButton.setVisibility(View.VISIBLE);

                if (countDownText != null)
                    countDownText.setVisibility(View.INVISIBLE);

            } else {
                handler.postDelayed(countdownRunnable, 1000);
                countdownSeconds--;

                if (countDownText != null)
                    countDownText.setText(String.format(countdownFormat, countdownSeconds));
            }
        }
    };

    private FullScreenNativeAd adUnit;
    private NativeParams nativeParams;
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_manual);

        String unitId = getIntent().getStringExtra("UNIT");

        Logger.debug(TAG, "onCreate", unitId);

        adContainer = findViewById(R.id.native_container);
        // The cast needs the registered unit to be a FullScreenNativeAd, or it throws
        // ClassCastException.
        adUnit = (FullScreenNativeAd) UnitRegistry.getInstance().findUnit(unitId);

        if (adUnit != null) {
            View adView = adUnit.getAdView();
            if (adView != null) {

                // Both views come from the ad view, so they stay null when the unit or its view is
                // missing, and the countdown then only runs its timer.
                countDownText = adView.findViewById(R.id.native_count_down);
                closeButton = adView.findViewById(R.id.native_cmp);

                placeholderView = adUnit.getShadeView();

                adContainer.addView(adView);

                nativeParams = adUnit.getAdConfig();
            } else {
                Logger.debug(TAG, "onCreate", "UnitNativeActivity: ad view is null 无法查找广告页面");
            }

        } else
            Logger.debug(TAG, "onCreate", "UnitNativeActivity: unitObject is null 无法查找广告页面");

        // Looked up on the activity after the ad view has been added, so it also finds a button
        // inside that view; this local hides the closeButton field.
        View closeButton = findViewById(R.id.native_cmp);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug(TAG, "ADVERTISING", "onClick: UnitNativeActivity onClose:");

                    BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
                    if (unit != null) {
                        unit.addFlag(16);
                        closedByUser = true;
                    }

                    String event = "N_" + unitId + "_clo";
                    EventTracker.getInstance().trackEvent(event, null);

                    AdQueue.playCompleted(true, unitId);
                    finish();
                }
            });
        }

        // The shade runs only with a positive stay time. Example: start 2 and stay 3 show it at
        // 2000 ms and hide it at 5000 ms, while the config default of -1 leaves it off.
        if (nativeParams != null) {
            if (nativeParams.getShadeStayTime() > 0) {
                ThreadUtils.runOnMainDelayed(() -> {
                    showPlaceholder();
                }, nativeParams.getShadeStartTime() * 1000);

                ThreadUtils.runOnMainDelayed(() -> {
                    hidePlaceholder();
                }, (nativeParams.getShadeStartTime() + nativeParams.getShadeStayTime()) * 1000);
            }
        }

        handler.postDelayed(countdownRunnable, 1000);
        if (countDownText != null)
            countDownText.setText(String.format(countdownFormat, countdownSeconds));
    }

    private void showPlaceholder() {
        if (placeholderView != null)
            placeholderView.setVisibility(View.VISIBLE);
    }

    private void hidePlaceholder() {
        if (placeholderView != null)
            placeholderView.setVisibility(View.GONE);
    }

    // Disable onBackPressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home presses are consumed, so they cannot close the ad; other keys are reported
        // as unhandled without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.debug(TAG, "onDestroy", "UnitNativeActivity|onDestroy");

        // Removes pending countdown ticks, so they do not touch views after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (adUnit != null && closedByUser == false)
            SdkManager.getInstance().notifyPlayResult(false, "play error:" + adUnit.getAdUnitId());
    }
}
