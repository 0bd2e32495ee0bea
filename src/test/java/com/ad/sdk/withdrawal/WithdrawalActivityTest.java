/*
 * Drives WithdrawalActivity under Robolectric, where the launch extras become URL-encoded query
 * parameters of the packaged withdraw page. The page's "android" interface sets the cost text and
 * the selected payout type, and the withdraw button's toast depends on that type and on whether
 * the balance covers the cost. The WebViewClient hands outside links to a VIEW intent when one
 * resolves and otherwise keeps them in the page's view. The second test checks that the packaged
 * page makes the setCost call this interface expects.
 */
package com.ad.sdk.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ad.sdk.R;

import org.cocos2dx.javascript.GameHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalActivityTest {

    @Test
    public void pageReportsTheCostAndTheButtonChecksIt() {
        try (GameHarness game = new GameHarness()) {
            // The uid's space and ampersand must come out as %20 and %26, so the value cannot
            // split into another parameter.
            Intent intent = new Intent(game.controller.get(), WithdrawalActivity.class)
                    .putExtra("uid", "u 1&x").putExtra("coins", "2500").putExtra("tickets", "1200");
            WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
            ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.adsdk_webview));
            assertEquals("file:///android_asset/withdraw/index.html?uid=u%201%26x&coins=2500&tickets=1200",
                    page.getLastLoadedUrl());

            // Robolectric runs no page script: call the interface as the page does.
            WithdrawalCost android = (WithdrawalCost) page.getJavascriptInterface("android");
            android.setCost("payPal", "$10 = 1000 coupons", true);
            // Runs work posted to the main looper before the views are read.
            GameHarness.idle();
            assertEquals("$10 = 1000 coupons", ((TextView) screen.findViewById(R.id.adsdk_tv_cost)).getText().toString());
            // A payPal cost selects the dollar icon; the giftCard cost later clears it.
            assertTrue(screen.findViewById(R.id.adsdk_iv_dollar).isSelected());
            screen.findViewById(R.id.adsdk_withdraw_button).performClick();
            assertEquals("Withdrawal success", ShadowToast.getTextOfLatestToast());

            // With the affordability flag false, each payout type gives its own shortage toast.
            android.setCost("payPal", "$10 = 1000 coupons", false);
            screen.findViewById(R.id.adsdk_withdraw_button).performClick();
            assertEquals("Coupon not enough", ShadowToast.getTextOfLatestToast());
            android.setCost("giftCard", "$10 = 100000 coins", false);
            GameHarness.idle();
            assertFalse(screen.findViewById(R.id.adsdk_iv_dollar).isSelected());
            screen.findViewById(R.id.adsdk_withdraw_button).performClick();
            assertEquals("giff card not enough", ShadowToast.getTextOfLatestToast());

            // An https link becomes an ACTION_VIEW intent for the same URI.
            page.getWebViewClient().shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.adsdk_webview),
                    "https://example.org/terms");
            Intent link = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse("https://example.org/terms"), link.getData());
            // A local page, and a link that no app opens, stay in the page's view.
            assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(
                    (WebView) screen.findViewById(R.id.adsdk_webview), "file:///android_asset/withdraw/index.html?uid=2"));
            // With activity checking on, starting an intent that no activity resolves fails, so
            // the rules link has no handler, the client returns false and nothing is started.
            shadowOf(screen.getApplication()).checkActivities(true);
            assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(
                    (WebView) screen.findViewById(R.id.adsdk_webview), "https://example.org/rules"));
            assertEquals(null, shadowOf(screen).getNextStartedActivity());

            // The back icon finishes the screen.
            screen.findViewById(R.id.adsdk_iv_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theLoadedPageIsPackaged() throws Exception {
        try (GameHarness game = new GameHarness();
             InputStream page = game.controller.get().getAssets().open("withdraw/index.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("android.setCost(type, method.text, balance[method.pays] >= method.cost)"));
        }
    }
}
