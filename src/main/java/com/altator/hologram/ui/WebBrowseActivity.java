package com.altator.hologram.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altator.hologram.R;

/**
 * Shows the terms of service page in a WebView; links open in the same view.
 */
public class WebBrowseActivity extends AppCompatActivity {
    private static final String TERMS_URL = "http://www.appmaker.example/3dhologram/terms.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TERMS_URL);
    }
}
