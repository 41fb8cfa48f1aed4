/*
 * Shows a web page whose URL and optional title come from the intent extras, with JavaScript and
 * DOM storage turned on. Load progress drives a progress bar. The page can call
 * androidShare.getTitle from JavaScript to replace the header text, and that call is passed
 * through the handler so the view changes on the UI thread. Back, from either the header button or
 * the device key, closes the screen while the header still shows the intent title. Otherwise it
 * first walks back through the WebView history.
 */
package com.elnorio.mengmutong.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.clazz_communicate.webview.ChromeEventClient;
import com.elnorio.mengmutong.clazz_communicate.webview.TheWebView;

/**
 * 通用H5页面
 */

public class CommonH5Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommonH5Activity.class.getSimpleName();
    private TextView titleView;
    private ProgressBar progressBar;
    private TheWebView webView;

    private String title;

    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_h5);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // Without a URL the screen stops after setting the layout, so no views are looked up and
        // no page is loaded.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is null!!!");
            return;
        }

        initViews();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);

        // An empty title hides the header text instead of showing a blank bar.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.ibtn_back).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (TheWebView) findViewById(R.id.web_view);

        // The bar starts at 10 until the first onProgress callback sets the real value.
        progressBar.setProgress(10);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(false);


        webView.loadUrl(url);

        // Exposed to the page's scripts under the name androidShare. Only methods marked
        // @JavascriptInterface, here getTitle, can be called.
        webView.addJavascriptInterface(new TitleInterface(), "androidShare");


        webView.setOpenFileChooserCallBack(new ChromeEventClient.ChromeCallback() {
            @Override
            public void onFileChooser(ValueCallback<Uri[]> filePathCallback,
                                      WebChromeClient.FileChooserParams fileChooserParams) {

            }

            @Override
            public void onTitle(WebView view, String title) {
            }

            @Override
            public void onProgress(WebView view, int progress) {

                // At 100 the bar is hidden. Any lower value shows it again, so a later navigation
                // inside the page brings the bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibtn_back:
                // The header only differs from the intent title after the page has sent its own
                // title. Example: intent title A, the page reports B, so back calls goBack, or
                // closes the screen when there is no history.
                if (titleView.getText().toString().trim().equals(title)) {
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (titleView.getText().toString().trim().equals(title)) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Uses the default back behaviour once the WebView has no history left.
                super.onBackPressed();
            }
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    String title = (String) msg.obj;
                    // An empty title from the page is ignored, and the current header text stays.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class TitleInterface {

        /**
         * JavaScript calls this on a WebView background thread, not the UI thread. So it only
         * forwards the title through Message.obtain() to the handler.
         */
        @JavascriptInterface
        public void getTitle(final String title) {
            Log.e("rrr", "getTitle: " + title);

            Message message = Message.obtain();
            message.what = 0;
            message.obj = title;
            handler.sendMessage(message);

        }
    }

}
