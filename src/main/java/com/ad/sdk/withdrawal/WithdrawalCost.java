/*
 * Carries withdrawal cost state between the page script and the activity: setCost, called from
 * JavaScript, records whether the balance is enough and whether the type is payPal, then updates
 * the cost label and dollar icon. The views are held weakly, so this object does not keep them
 * alive.
 */
package com.ad.sdk.withdrawal;

import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.sdk.ads.SdkManager;

import java.lang.ref.WeakReference;

public class WithdrawalCost {
    private WeakReference<TextView> costViewRef;
    private WeakReference<ImageView> dollarViewRef;
    private boolean enough;
    private boolean payPal;

    public WithdrawalCost(TextView textView, ImageView dollar) {
        costViewRef = new WeakReference<>(textView);
        this.dollarViewRef = new WeakReference<>(dollar);
    }

    public boolean isEnough() {
        return enough;
    }

    public boolean isPayPal() {
        return payPal;
    }

    @JavascriptInterface
    public void setCost(String type, String text, boolean enough) {
        if (costViewRef.get() != null) {
            this.enough = enough;
            this.payPal = type.equals("payPal");
            SdkManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The views may be gone by the time this runs.
                    TextView costView = costViewRef.get();
                    ImageView dollarView = dollarViewRef.get();
                    if (costView != null && dollarView != null) {
                        costView.setText(text);
                        dollarView.setSelected(type.equals("payPal"));
                    }
                }
            });
        }
    }
}
