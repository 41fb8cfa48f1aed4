/*
 * Turns a raw server response into either a typed result or an error message for a caller-supplied
 * subclass. onResponse reads a status code and message from one of three JSON envelope styles into
 * the resultCode and resultMessage fields. On code 0 it converts the whole JSON text into the
 * class given as the subclass's type argument and passes it to onSuccess; other codes go to
 * onError. Transport failures that arrive through onFailure go straight to onError.
 */
package com.elnorio.mengmutong.net;

import android.text.TextUtils;
import android.util.Log;

import com.elnorio.mengmutong.util.JsonUtils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

public abstract class ApiCallback<Result> implements NetCallback {
    private String TAG= "net2android";
    private String resultMessage;
    /**
     * These fields persist across calls on the same instance, so a body with none of errorCode,
     * code or status keeps the previous values; on a fresh instance those are 0 and null, which
     * counts as success.
     */
    private int resultCode;
    public abstract void onSuccess(Result t);
    public abstract void onError(String message);

    @Override
    public void onResponse(String json) {
        try {
            Log.d(TAG, "json result ===" + new String(json.getBytes("utf-8"),"utf-8"));
            // Any text not starting with a brace, such as an HTML page or a JSON array, is
            // rejected before JSONObject parsing is attempted.
            if (!json.startsWith("{")) {
                onError("解析出错");
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("errorCode")) {
                resultCode = jsonObject.getInt("errorCode");
                resultMessage = jsonObject.getString("errorMessage");
            }else if(jsonObject.has("code")) {
                resultCode = jsonObject.getInt("code");
                resultMessage = jsonObject.getString("msg");
            }else if(jsonObject.has("status")){
                int  status =jsonObject.getInt("status");
                // Status 1 with method base.project.area or base.software.update gives code 0 and
                // no message. Status 1 with any other method, or an empty one, gives -1 with the
                // parse error message. Any other status, or status 1 with no method key, gives -1
                // with the already-latest-version message.
                if (status == 1 && jsonObject.has("method")){
                    String method =jsonObject.getString("method");
                    if (!TextUtils.isEmpty(method) && (method.equals("base.project.area") || method.equals("base.software.update"))){
                        resultCode =0;
                    }else {
                        resultCode =-1;
                        resultMessage ="解析出错";
                    }
                }else {
                    resultCode=-1;
                    resultMessage ="当前已是最新版本!";
                }
            }

            if (resultMessage != null) {
                resultMessage = new String(resultMessage.getBytes("utf-8") ,"utf-8");
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
            // -2 marks a parse failure, reported with the parse error message.
            resultCode = -2;
            resultMessage = "解析出错";
        }

        // Example: {"code":0,"msg":"ok"} sets code 0, so the full text is converted and delivered;
        // {"code":5,"msg":"x"} sends x to onError instead.
        if (resultCode==0) {

            Class<?> clz = getResultClass(ApiCallback.this);
            Object result = JsonUtils.getInstance().fromJson(json,clz);

            // A null conversion result calls neither onSuccess nor onError.
            if (result != null) {
                onSuccess((Result) result);
            }
        }else {
            if (resultMessage !=null)
                onError(resultMessage);
        }

    }

    @Override
    public void onFailure(String error) {
        onError(error);
    }

    // 从子类声明的泛型参数中取得结果类型
    private Class<?> getResultClass(Object object) {
        // This works only when the runtime class directly extends ApiCallback with a concrete
        // class argument, as in new ApiCallback<Foo>(){}. A raw subclass, or a parameterized
        // argument such as List<Foo>, makes a cast throw ClassCastException, and this call runs
        // outside the try block.
        ParameterizedType type = ((ParameterizedType) object.getClass()
                .getGenericSuperclass());
        return (Class<?>) type.getActualTypeArguments()[0];
    }
}
