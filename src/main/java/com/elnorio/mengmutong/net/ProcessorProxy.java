package com.elnorio.mengmutong.net;

import android.util.Log;

//代理模式
public class ProcessorProxy implements HttpProcessor{

    private static HttpProcessor processor;
    private String TAG="post2net";

    private static  ProcessorProxy instance;

    private ProcessorProxy() {
    }

    public static ProcessorProxy getInstance(){
        if (instance ==null){
            instance=new ProcessorProxy();
        }
        return instance;
    }


    /**
     * The processor is static and shared by every caller, and it must be set before the first
     * post.
     */
    public static void setProcessor(HttpProcessor processor) {
        ProcessorProxy.processor = processor;
    }

    @Override
    public void post(String url, String json, NetCallback callback) {
        Log.d(TAG,"post.url"+url+"====post.params:"+json);
        processor.post(url,json,callback);
    }

}
