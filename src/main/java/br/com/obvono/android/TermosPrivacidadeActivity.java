/*
 * Activity that loads, in a WebView, the address passed as the "url" string extra of the intent
 * that started it.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page of the "url" extra.
 */
public class TermosPrivacidadeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_privacidade);
        WebView webView = findViewById(R.id.termos_webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
