/*
 * Shows the registration agreement page bundled in the app's assets in a WebView, under a fixed
 * title, with a back button that closes the screen. The system back key steps back through the
 * page's own navigation history before leaving.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.widgets.LoadDialog;

public class OtherWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleText;
    private LoadDialog pageLoadDialog;

    private String tag = "OtherWebActivity";
    private String url = "file:///android_asset/reg.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        MengMuApp.getInstance().registerActivity(this);

        initViews();
        pageLoadDialog = new LoadDialog(this, "加载中");
        initWebView();
    }

    private void initViews() {
        webView = (WebView)findViewById(R.id.webview_regprotocol);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText("注册协议");
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript runs, while DOM storage and the web database stay off, so the page can script
        // but keeps no stored data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView releases its resources together with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
