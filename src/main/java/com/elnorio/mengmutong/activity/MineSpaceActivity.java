/*
 * Shows a web page in a WebView and lets the page's JavaScript drive native actions. onCreate
 * reads the page address from the launching intent and prefixes AppConstants.areaDomain when the
 * address has no http or https scheme. It then posts to the URL built by pageUrl, which adds the
 * stored token only for the app's own host. The page calls back through the JsBridge exposed as
 * AndroidSpaceControl to share a link, open AddNewDynamicActivity or close the screen. The
 * hardware back key is handed to the page's toAndroidGoback function, so the screen closes only
 * when the page calls backPressed. Returning from AddNewDynamicActivity with result 1 reloads the
 * page.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.AndroidBug5497Workaround;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class MineSpaceActivity extends BaseActivity {

    private String spaceUrl, token;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_space);
        this.setStatusBar(getResources().getColor(R.color.colorTheme), true);
        AndroidBug5497Workaround.assistActivity(MineSpaceActivity.this);
        // The default is null, so with no stored token an own-host URL gets the literal text
        // token=null appended by string concatenation.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        // The launching intent must carry extras with a spaceUrl string; otherwise the contains
        // checks below throw a NullPointerException.
        spaceUrl = getIntent().getExtras().getString("spaceUrl");

        // The checks match the scheme text anywhere in the string, so a relative path such as
        // "space/index" becomes areaDomain + "space/index".
        if (!spaceUrl.contains("http://") && !spaceUrl.contains("https://")) {
            spaceUrl = AppConstants.areaDomain + spaceUrl;
        }
        Log.e("MineSpaceActivity", "onCreate: ctrlUrl : " + spaceUrl);

        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);

        webView = (WebView) this.findViewById(R.id.spaceWebView);

        //设置网页是否可以运行JavaScript脚本
        WebSettings mSettings = webView.getSettings();
        mSettings.setJavaScriptEnabled(true);

        //设置H5的DomStorage API可用
        mSettings.setDomStorageEnabled(true);
        mSettings.setAppCacheEnabled(true);

        // LOAD_NO_CACHE makes every load go to the network, so the page always reflects the
        // current server state.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Only methods marked @JavascriptInterface are reachable, called from the page as
        // AndroidSpaceControl.shareToWeixin(...) and so on.
        webView.addJavascriptInterface(new JsBridge(), "AndroidSpaceControl");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("MineSpaceActivity", "shouldOverrideUrlLoading: url===>" + url);
                // Returning false lets the WebView follow every link itself; the override only
                // logs the URL.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //当webview进度为100时，隐藏掉webview的进度条
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // A null body posts with no form data; the token, when needed, travels in the query string
        // from pageUrl.
        webView.postUrl(pageUrl(), null);
    }

    private String pageUrl() {
        String baseHost = Uri.parse(AppConstants.areaDomain).getHost();
        String targetHost = Uri.parse(spaceUrl).getHost();
        // equalsIgnoreCase returns false for a null targetHost, so a URL without a host is
        // returned unchanged.
        if (baseHost != null && baseHost.equalsIgnoreCase(targetHost)) {
            return spaceUrl + (spaceUrl.contains("?") ? "&" : "?") + "token=" + token;
        }
        return spaceUrl;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one addNewDynamic uses, so the page is reloaded only after that
        // screen finishes with result code 1.
        if (requestCode == 1 && resultCode == 1) {
            webView.postUrl(pageUrl(), null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing history and the disk cache on every pause means the next load cannot reuse
        // stored pages.
        webView.clearHistory();
        webView.clearCache(true);
    }

    /**
     * WebView calls these methods on a background thread, so each one posts its work to the UI
     * thread before touching views or starting activities.
     */
    private class JsBridge {
        @JavascriptInterface
        public void shareToWeixin(final String url, final String picUrl, final String title, final String description) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("MineSpaceActivity", "run: JS shareToWeixin");
                    shareWeb(url, picUrl, title, description);
                }
            });
        }


        @JavascriptInterface
        public void addNewDynamic(final String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("MineSpaceActivity", "run: JS addNewDynamic");
                    Intent intent = new Intent(MineSpaceActivity.this, AddNewDynamicActivity.class);
                    intent.putExtra("token", token);
                    startActivityForResult(intent, 1);

                }
            });
        }

        @JavascriptInterface
        public void backPressed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("MineSpaceActivity", "run: JS backPressed");
                    // This calls BaseActivity's onBackPressed directly. Calling this class's own
                    // override would only forward the back key to the page again.
                    MineSpaceActivity.super.onBackPressed();
                }
            });
        }


    }

    /**
     * Wraps the link in a UMWeb with its title, thumbnail image and description, then opens the
     * share panel limited to the WEIXIN and WEIXIN_CIRCLE targets. The result is reported to
     * shareListener.
     */
    private void shareWeb(String url, String picUrl, String title, String description) {
        Log.e("sssss", "share: url: " + url + ", picUrl: " + picUrl + ", title: " + title + ",description: " + description);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(MineSpaceActivity.this, picUrl));  //缩略图
        web.setDescription(description);//描述
        ShareAction umShareAction = new ShareAction(MineSpaceActivity.this).withMedia(web);
        umShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);

        umShareAction.setCallback(shareListener).open();
    }

    /**
     * Only errors and cancellations are reported to the user, as long toasts; the start and
     * success callbacks do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MineSpaceActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(MineSpaceActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The back key does not close the screen here; the page's script decides, and it closes the
     * screen through JsBridge.backPressed.
     */
    @Override
    public void onBackPressed() {
        //进行透传，交给前端  js 处理 点击手机 返回键
        webView.loadUrl("javascript:toAndroidGoback()");
        Log.e("MineSpaceActivity", "onBackPressed: ");
    }
}
