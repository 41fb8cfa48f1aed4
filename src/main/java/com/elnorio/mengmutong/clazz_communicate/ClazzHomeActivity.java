/*
 * Shows the classroom-interaction page inside a custom WebView, under a title bar whose back
 * button closes the screen. On creation it wires up the views and attaches two callback objects to
 * the WebView. One drives the shared progress bar and the other passes page titles to handleUrl.
 * It then loads a page URL built from the area domain and a stored token.
 */
package com.elnorio.mengmutong.clazz_communicate;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.clazz_communicate.webview.ChromeEventClient;
import com.elnorio.mengmutong.clazz_communicate.webview.TheWebView;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

/**
 * 课堂互动界面
 */
public class ClazzHomeActivity extends BaseActivity implements View.OnClickListener{

    private TheWebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_communicate);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * inflated layout.
     */
    private void initViews() {
        // title
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("课堂互动");
        findViewById(R.id.ibtn_back).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (TheWebView) findViewById(R.id.web_view);
        // Only onTitle and onProgress feed the UI here: the title goes to handleUrl and the
        // progress value drives the bar.
        webView.setOpenFileChooserCallBack(new ChromeEventClient.ChromeCallback() {
            @Override
            public void onFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            }

            @Override
            public void onTitle(WebView view, String title) {
                handleUrl(title);
            }

            @Override
            public void onProgress(WebView view, int newProgress) {
                // A value of 100 hides the bar. Any other value, such as 40, shows the bar and
                // sets it to 40.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setmWebViewCallback(new TheWebView.WebViewCallback() {
            @Override
            public void notifyVideoPath(String path) {

            }
            @Override
            public void notifyPageTitle(String title) {
                handleUrl(title);
            }
            @Override
            public void notifyError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });

        // Starts the bar at 10 so it shows some progress before the first progress callback
        // arrives.
        progressBar.setProgress(10);
        // Reads the token under the key "token_key_value", falling back to an empty default when
        // it is absent.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        // The token becomes the last path segment of the page URL.
        String url = AppConstants.areaDomain + "/service/mengmuh5/hudong/index/token/" + token;
        webView.loadUrl(url);
    }

    private void handleUrl(String url) {
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other clicked id does nothing.
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:break;
        }
    }




}
