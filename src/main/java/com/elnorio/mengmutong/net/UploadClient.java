/*
 * Two static upload helpers, each building its own OkHttpClient and sending the same MengMuTong
 * User-Agent as the JSON requests. uploadImage posts raw image bytes with an image/<type> content
 * type and passes the JSON parameters in a jsonparams header. uploadAttachment posts a multipart
 * form with the file, its audio size, a fixed method name and the stored token. Callbacks run on
 * OkHttp's worker thread, not the main thread. Any received response, whatever its HTTP status,
 * goes to onSuccess as body text.
 */
package com.elnorio.mengmutong.net;

import com.elnorio.mengmutong.listener.UploadCallback;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadClient {

    public static void uploadImage(String jsonParams,final String url, byte[] buffer, String imageType ,final UploadCallback callback){

        OkHttpClient client =new OkHttpClient();

        // Example: an imageType of jpeg gives the content type image/jpeg for the whole byte
        // array.
        RequestBody requestBody =RequestBody.create(MediaType.parse("image/"+imageType),buffer);


        String address=SharedPreferenceHelper.getInstance().getString("MengMuTong_Version","");
        Request request =new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent","MengMuTong/"+address)
                .addHeader("jsonparams",jsonParams)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Error statuses also reach onSuccess, since no isSuccessful check is made.
                if (response != null)
                    callback.onSuccess(response.body().string());

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's worker thread, so a callback that updates views must switch
                // threads itself.
                callback.onFailure(e.toString());
            }
        });
    }

    public static void uploadAttachment(File file, int audioSize, String fileType, String url, final UploadCallback callback){

        // Empty when no token has been stored.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value","");

        OkHttpClient client=new OkHttpClient();
        // The file is streamed as the part content, labelled with the caller's fileType as its
        // MIME type, and sent under its own file name.
        RequestBody body=RequestBody.create(MediaType.parse(fileType),file);
        RequestBody requestBody=new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(),body)
                .addFormDataPart("audio_size",String.valueOf(audioSize))
                .addFormDataPart("method","Attachment.uploadAttach")
                .addFormDataPart("token",token)
                .build();

        String address=SharedPreferenceHelper.getInstance().getString("MengMuTong_Version","");
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .removeHeader("User-Agent")
                .addHeader("User-Agent","MengMuTong/"+address)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // As with images, any received response is passed to onSuccess on the worker
                // thread, whatever its status code.
                if (response != null)
                    callback.onSuccess(response.body().string());
            }
        });

    }
}
