/*
 * A lazily created singleton that sends POST requests with OkHttp and delivers every outcome on
 * the main thread. Each post rebuilds the client with ten-second timeouts. It then builds a body
 * according to the shared requestType: raw JSON for 0, or a multipart form with the JSON in a
 * method field for 1. It sets a User-Agent from the stored app version and enqueues the call
 * asynchronously. A successful status delivers the body text to onResponse; a failed status or an
 * I/O error goes to onFailure.
 */
package com.elnorio.mengmutong.net;

import android.os.Handler;
import android.util.Log;

import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpProcessor implements HttpProcessor{
    /**
     * Shared by every caller of the singleton, so a type set for one request stays in effect for
     * later ones. It defaults to 0, and any value other than 0 or 1 leaves the body null.
     */
    private int requestType;
    private String TAG = "OkHttpProcessor";
    /**
     * A no-argument Handler binds to the current thread's looper, so the first getInstance call
     * must happen on a looper thread, normally the main thread, or construction throws.
     */
    private Handler mainHandler= new Handler();
    private OkHttpClient client;

    public void setRequestType(int type){
        this.requestType=type;
    }

    private OkHttpProcessor(){
        client=new OkHttpClient();
    }

    private static OkHttpProcessor instance;

    /**
     * Created on first use without synchronization; later calls return the same instance.
     */
    public static OkHttpProcessor getInstance(){
        if (instance ==null){
            instance=new OkHttpProcessor();
        }
        return instance;
    }

    @Override
    public void post(String url, String json, NetCallback callback) {

        // This replaces the client made in the constructor on every post. The interceptor passes
        // each request through unchanged.
        rebuildClient();
        Log.d(TAG,"android2net=="+json);
        RequestBody body=buildRequestBody(json);
        // The stored version string; when nothing is stored the header is just MengMuTong/.
        String address=SharedPreferenceHelper.getInstance().getString("MengMuTong_Version","");
        Request request=new Request.Builder()
                .url(url)
                .post(body)
                .removeHeader("User-Agent")
                .addHeader("User-Agent","MengMuTong/"+address)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // I/O failures arrive on an OkHttp worker thread, so they are posted to the main
                // handler with a prefixed message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        e.printStackTrace();
                        callback.onFailure("访问服务器失败:"+e.toString());

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the worker thread, since string() reads it fully and
                    // closes it; only the resulting text crosses to the main thread.
                    final String result = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(result);
                            }
                        }
                    });
                }else {
                    // Closing releases the connection. The status reason phrase is still available
                    // afterwards because it comes from the status line, not the body.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(response.message().toString());
                            }
                        }
                    });
                }

            }
        });
    }

    private RequestBody buildRequestBody(String json) {
        RequestBody body=null;
        // The JSON media type applies only to type 0; the multipart form sends the JSON as a plain
        // form field.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        switch (requestType){
            case 0:
                body=RequestBody.create(type,json);
                break;
            case 1:
                body=new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("method",json)
                        .build();
                break;
        }
        return body;

    }


    private void rebuildClient() {
        // 10*1000 milliseconds gives ten-second connect, read and write timeouts.
        client=new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request());
                    }
                })
                .connectTimeout(10*1000, TimeUnit.MILLISECONDS)//设置连接超时
                .readTimeout(10*1000,TimeUnit.MILLISECONDS)//设置读取超时
                .writeTimeout(10*1000,TimeUnit.MILLISECONDS)
                .build();
    }
}
