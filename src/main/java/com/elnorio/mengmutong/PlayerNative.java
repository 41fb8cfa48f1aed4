/*
 * Static bridge to the native SIP control library. The native methods carry calls from Java into
 * C++ and take the controlId returned by initControl. The static non-native methods are entry
 * points the native side invokes with XML messages. Each message goes to whichever static listener
 * slots are set at that moment; an unset slot is skipped, so a message with no listener is only
 * logged.
 */
package com.elnorio.mengmutong;

import android.util.Log;

import com.elnorio.mengmutong.listener.DataCallbackListener;
import com.elnorio.mengmutong.listener.SipRequestCallback;

/**
 * 音视频通话接口
 */
public class PlayerNative {
    private static final String TAG = "PlayerNative";
    public static DataCallbackListener sipMsgCB_InteractActivity= null ;        //用于接收数据
    public static DataCallbackListener sipMsgCB_InviteActivity= null ;        //用于接收数据
    public static SipRequestCallback sipRequestCB_CallListeningService= null ;        //用于接收数据
    public static DataCallbackListener callback = null ;        //用于接收数据

    ////////////java to c++////////////////////////

    //java to c++
    public static native int initControl() ;      //初始化 返回 controlId

    //java to c++
    public static native void setServerInfo(int controlId, String sipServerIp, int sipServerPort, String sipServerDomain);      //设置服务器信息

    //java to c++
    public static native void releaseControl(int controlId) ;      //释放Control

    //java to c++
    public static native void SendExchangeInfo(int controlId, String destSipUrl, String requestXml);      //发送交互请求消息

    //java to c++
    public static native void setUserInfo(int controlId, String sipAccount, String password, int productType, int deviceType);      //设置当前用户信息

    ////////////c++ to java////////////////////////

    public static void sendMessage(byte[] media, int size) {

    }
    //c++ to java
    public static void sendMessage(String xml) {
        // Forwarded only to the service callback; the message is dropped when none is registered.
        if (sipRequestCB_CallListeningService != null){
            sipRequestCB_CallListeningService.sendMessage(xml);
        }
    }

    //c++ to java
    public static void sipResponseMessage(String xml, int len) {        //响应
        // Responses go to every listener that is set, so one response may reach the generic
        // callback and both activities.
        Log.e(TAG, "sipResponseMessage: " + xml);
        if (callback != null)
            callback.onMessage(xml) ;

        if (sipMsgCB_InteractActivity != null)
            sipMsgCB_InteractActivity.onMessage(xml) ;

        if (sipMsgCB_InviteActivity != null)
            sipMsgCB_InviteActivity.onMessage(xml) ;

    }


    //c++ to java
    public static void sipRequestMessage(String xml, int len) {         //请求
        Log.e(TAG, "sipRequestMessage: " + xml );
        Log.e(TAG, "len: " + len);
        //特殊处理，请求到达时，交由InviteActivity处理
        if (sipMsgCB_InviteActivity != null)
            (sipMsgCB_InviteActivity).onMessage(xml) ;

        if (sipMsgCB_InteractActivity!= null) {      //如果交互activity页面存在，则由它来处理
            Log.e(TAG,"sipRequestMessage call sipMsgCB_InteractActivity ");
            sipMsgCB_InteractActivity.onMessage(xml) ;
        }
        else if (sipRequestCB_CallListeningService != null) {        //否则，由CallListeningService来处理
            Log.e(TAG,"sipRequestMessage call sipRequestCB_CallListeningService ");
            (sipRequestCB_CallListeningService).sipRequestCallback(xml) ;
        }

    }
}
