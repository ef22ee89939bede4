/*
 * Displays a web page passed in by the caller inside the app, under a title that is always the
 * privacy policy string.
 */
package com.common.module.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.module.R;

/**
 * Shows the page given by the "url" extra in a WebView; ivEnd goes back.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_all);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.privacy_policy);
        // The back icon acts like the system back action and closes this screen.
        findViewById(R.id.ivEnd).setOnClickListener(view -> onBackPressed());

        WebView webView = findViewById(R.id.webView);
        // Links stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without the url extra, nothing is loaded and the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
