/*
 * Shows the help page in a WebView at the stored area domain preference with a fixed help path
 * appended. JavaScript is on while DOM storage, database and app cache are off. A loading dialog
 * covers only the first page load and is then discarded, links open inside the same WebView, and
 * back walks its history before closing the screen.
 */
package com.elnorio.mengmutong.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.widgets.LoadDialog;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private String tag = "HelpActivity";

    private WebView webView;

    private TextView titleView;
    private LoadDialog pageLoadDialog;
    private String helpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        MengMuApp.getInstance().registerActivity(this);

        initViews();
        // The dialog must exist before configureWebView and loadHelpPage, since the page start
        // callback looks for it.
        pageLoadDialog = new LoadDialog(this, "加载中");
        configureWebView();
        loadHelpPage();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_regprotocol);
        findViewById(R.id.ibtn_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.help_talk);
    }

    private void loadHelpPage() {
        // The preference is read when the page loads, so a changed area domain takes effect the
        // next time this screen opens.
        helpUrl = SharedPreferenceHelper.getInstance().getString("area_domain_key", "")
                + "/mengmu/index/help/index";
        webView.loadUrl(helpUrl);
        Log.d(tag,"url=="+helpUrl);
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setAppCacheEnabled(false);

        settings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The client shows the loading dialog and keeps navigation in this view; the chrome client
        // logs page console output.
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ConsoleWebChromeClient());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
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

    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(tag, "shouldOverrideUrlLoading===" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // After the first page finishes the dialog is null, so later navigations neither show
            // it nor disable the view.
            if (pageLoadDialog != null) {
                pageLoadDialog.show();
                // The view is disabled while the dialog shows, so input waits until the page
                // finishes.
                webView.setEnabled(false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageLoadDialog != null && pageLoadDialog.isShowing()) {
                pageLoadDialog.dismiss();
                // Dropping the dialog makes it a one-time overlay for the first load only.
                pageLoadDialog = null;
                webView.setEnabled(true);
            }
        }
    }

    class ConsoleWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            int lineNumber = consoleMessage.lineNumber();
            String of = consoleMessage.sourceId();
            Log.d(tag, "msg==" + msg + "===frome line===" + lineNumber + "===of===" + of);
            // The message is only logged; the default return keeps normal console handling.
            return super.onConsoleMessage(consoleMessage);
        }
    }

}
