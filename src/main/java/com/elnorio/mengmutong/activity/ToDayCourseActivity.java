/*
 * Shows a child's course page for today from the web server in a WebView. onCreate builds the page
 * URL from the area domain, the class_id extra and a stored token, enables JavaScript and loads
 * the page. Link clicks stay inside the same WebView, and a progress bar tracks each load. The
 * back arrow closes the screen, while the Back key first steps through the WebView history.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

/**
 * show current child's today's course
 */
public class ToDayCourseActivity extends BaseActivity {

    private WebView courseWebView;
    private ProgressBar progressBar;
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MengMuApp.getInstance().registerActivity(this);
        // Callers are expected to pass a class_id extra; if the extras lack that key, the id reads
        // as 0.
        int childIndex = getIntent().getExtras().getInt("class_id");
        String token = SharedPreferenceHelper.getInstance().getString(
                "token_key_value", null);
        // For class 5 the path becomes /service/mengmuh5/course/index//classid/5/token/ followed
        // by the token; the string concatenation yields the double slash, and a missing token
        // appends the text "null".
        String todayCourseUrl = AppConstants.areaDomain + "/service/mengmuh5/course/index/" + "/classid/" + childIndex + "/token/" + token;
        Log.e("webView", "onCreate: classid=" + childIndex);
        setContentView(R.layout.activity_child_course);
        courseWebView = (WebView) findViewById(R.id.course_list_web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        courseWebView.getSettings().setJavaScriptEnabled(true);
        courseWebView.loadUrl(todayCourseUrl);
        courseWebView.setWebViewClient(new UrlLoadingWebViewClient());
        courseWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again and sets its level, so
                // a new page load brings it back.
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        findViewById(R.id.child_course_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ToDayCourseActivity.this.finish();
            }
        });
    }

    /**
     * keeps link navigation inside the web view
     */
    private class UrlLoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true keeps every followed link inside the
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is torn down.
        courseWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity closes only when there is no earlier
        // page.
        if (courseWebView.canGoBack()){
            courseWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
