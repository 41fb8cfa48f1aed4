/*
 * A WebView that configures itself in every constructor. It installs a ChromeEventClient and a
 * PageClient, enables JavaScript, DOM storage and file access, turns off zoom, and exposes a
 * PlayerBridge to page scripts under the name androidPlayer. Page-side events (a video link sent
 * from script, load errors and the finished page's title) go to the WebViewCallback set by
 * setmWebViewCallback. Title, progress and file-chooser events go to the ChromeCallback passed to
 * setOpenFileChooserCallBack. Both callbacks are optional, and events that arrive before a
 * callback is set are dropped.
 */
package com.elnorio.mengmutong.clazz_communicate.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TheWebView extends WebView {
    private ChromeEventClient chromeClient;
    private WebViewCallback callback;

    public TheWebView(Context context) {
        super(context);
        configure();
    }

    public TheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public TheWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    //配置
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configure() {
        // Kept in a field so setOpenFileChooserCallBack can attach a listener later. Because
        // configure runs in every constructor, this field is never null once construction
        // finishes.
        chromeClient = new ChromeEventClient();
        setWebChromeClient(chromeClient);

        WebSettings webSetting = this.getSettings();

        //支持JavaScript
        webSetting.setJavaScriptEnabled(true);

        //页面加载回调
        setWebViewClient(new PageClient());

        webSetting.setSupportZoom(false);//禁止缩放

        webSetting.setUseWideViewPort(true);//调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true);//缩小内容以适应屏幕宽度

        //缓存与本地文件访问
        String cachePath = getContext().getFilesDir().getAbsolutePath() + "/cache/";
        webSetting.setAppCachePath(cachePath);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        // 8 * 1024 * 1024 caps the application cache at 8 MiB inside the cachePath directory under
        // the app's internal files folder.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        // LOAD_NO_CACHE makes page loads skip the HTTP cache and go to the network each time, even
        // though the app cache and DOM storage stay enabled.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts call androidPlayer.getVideoPath(link). WebView runs such calls on a
        // background thread, not the UI thread, so notifyVideoPath also runs off the main thread.
        addJavascriptInterface(new PlayerBridge(), "androidPlayer");
    }

    public void setOpenFileChooserCallBack(ChromeEventClient.ChromeCallback callBack) {
        chromeClient.setListener(callBack);
    }


    /**
     * Inner class so it can read the outer callback field at call time, which means a callback set
     * after the page loads is still reached.
     */
    class PlayerBridge {
        @JavascriptInterface
        public void getVideoPath(String link) {
            if (callback != null) {
                callback.notifyVideoPath(link);
            }
        }
    }

    class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is reloaded in this same view, and returning true stops WebView
            // from handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This variant of onReceivedError can fire for subresources as well as the main page,
            // so notifyError may receive several reports for one load.
            super.onReceivedError(view, request, error);
            if (callback != null) {
                callback.notifyError(view, request, error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            if (callback != null) {
                callback.notifyPageTitle(title);
            }
        }
    }

    public interface WebViewCallback {
        void notifyVideoPath(String link);
        void notifyError(WebView view, WebResourceRequest request, WebResourceError error);
        void notifyPageTitle(String title);
    }

    public void setmWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }


}
