/*
 * Forwards three WebView chrome events to a single ChromeCallback set through setListener: page
 * title, loading progress and file-chooser requests. If no listener is set, title and progress
 * events are dropped, but file-chooser requests are still claimed as handled.
 */
package com.elnorio.mengmutong.clazz_communicate.webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeEventClient extends WebChromeClient {
    private ChromeCallback listener;

    @Override
    @TargetApi(value = 21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        //5.0以上触发
        Log.e("fff", "onShowFileChooser: 1");
        if (listener != null) {
            Log.e("fff", "onShowFileChooser: enter");
            listener.onFileChooser(filePathCallback, fileChooserParams);
        }
        // Returning true tells WebView that the chooser request is being handled, so whoever
        // receives filePathCallback becomes responsible for eventually invoking it with the chosen
        // URIs or null.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
            listener.onTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgress(view, newProgress);
        }
    }

    public void setListener(ChromeCallback listener) {
        this.listener = listener;
    }

    /**
     * The host implements this to receive the forwarded events. onFileChooser can only be reached
     * on API 21 and above, because that is the only level where the onShowFileChooser override
     * exists.
     */
    public interface ChromeCallback {
        //标题
        void onTitle(WebView webView, String title);

        //进度
        void onProgress(WebView webView, int progress);

        //文件选择
        void onFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }
}
