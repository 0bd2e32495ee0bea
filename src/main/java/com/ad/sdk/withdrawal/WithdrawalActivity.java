/*
 * Shows a withdrawal screen whose content is a bundled HTML page in a WebView, with the user id,
 * coins and tickets from the launching intent passed in its query string. The page reports the
 * current cost back through a WithdrawalCost object exposed to its script. That object updates the
 * cost text and dollar icon and records whether the balance suffices. The withdraw button only
 * reads that recorded state to pick a toast, and links that are not local files are handed to
 * other apps.
 */
package com.ad.sdk.withdrawal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ad.sdk.R;
import com.ad.sdk.util.Logger;

public class WithdrawalActivity extends AppCompatActivity {

    private WithdrawalCost costState;
    private TextView costText;
    private ImageView dollarIcon;
    private WebView webView;
    private final String logTag = WithdrawalActivity.class.getSimpleName();
    /**
     * Holds the page URL; onCreate appends the query before setupWebView loads it, e.g. uid "a&b",
     * coins "5" and no tickets give index.html?uid=a%26b&coins=5&tickets=, while a null intent
     * leaves the URL ending in "?".
     */
    private StringBuilder urlBuilder = new StringBuilder("file:///android_asset/withdraw/index.html?");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_withdrawal);
        Intent intent = getIntent();
        if (intent != null) {
            String uid = intent.getStringExtra("uid");
            String coins = intent.getStringExtra("coins");
            String tickets = intent.getStringExtra("tickets");
            // Each value is escaped so an '&' or '=' inside it cannot split the query into extra
            // parameters.
            // A missing extra is sent empty.
            urlBuilder.append("uid=").append(uid == null ? "" : Uri.encode(uid));
            urlBuilder.append("&coins=").append(coins == null ? "" : Uri.encode(coins));
            urlBuilder.append("&tickets=").append(tickets == null ? "" : Uri.encode(tickets));
        }
        costText = findViewById(R.id.adsdk_tv_cost);
        dollarIcon = findViewById(R.id.adsdk_iv_dollar);
        webView = findViewById(R.id.adsdk_webview);
        findViewById(R.id.adsdk_iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.adsdk_withdraw_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // costState is created in setupWebView at the end of onCreate, so it exists before
                // any click; until the page calls setCost both flags are false, so the toast reads
                // "giff card not enough".
                if (costState.isEnough()) {
                    Toast.makeText(WithdrawalActivity.this, "Withdrawal success", Toast.LENGTH_SHORT).show();
                } else {
                    String text = costState.isPayPal() ? "Coupon not enough" : "giff card not enough";
                    Toast.makeText(WithdrawalActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
        setupWebView();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupWebView() {
        // Built after the views are found, because it keeps weak references to the cost text and
        // dollar icon it later updates.
        costState = new WithdrawalCost(costText, dollarIcon);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(urlBuilder.toString());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(logTag, "shouldOverrideUrlLoading", "url：" + url);
                // Local pages, and links that no app opens, load in this view.
                if (url.startsWith("file:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        });
        // Page script reaches costState as window.android and calls setCost on it to push the cost
        // text and the two flags.
        webView.addJavascriptInterface(costState, "android");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        costState = null;

    }
}
