/*
 * Singleton around one native control handle. init creates the handle through PlayerNative, builds
 * the SIP account from the device id, and registers it when the server details are complete;
 * unregister releases the handle. A controlId of 0 means no handle exists, and in that state
 * configure and sendExchangeInfo return -1.
 */
package com.elnorio.mengmutong;

import android.text.TextUtils;
import android.util.Log;

/**
 * sip control调取类
*/
public class SipControl {


	private static SipControl instance = null;

	private int controlId = 0 ;
	String sipServerIp = "";
	String sipServerPort = "";
	String sipServerDomain = "";
	/**
	 * Default account returned by getSipAccount until init replaces it.
	 */
	String sipAccount = "sip:Phone_admin@domain.com";

	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("Control_Android");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private SipControl() {
	}
	
	public static SipControl getInstance() {
	    if (instance == null) {
	    	instance = new SipControl();
	    }

		return instance;
	}

	//初始化ControlId，并注册到sip服务器
	public String init(String ip, String port, String domain, String password) { //初始化
		Log.e("SipControl","init: controlID="+controlId);
		// A second init with the same ip, port and domain returns the current account without
		// touching the handle. Any change releases the old handle and builds a new one.
		if(controlId !=0 ){//已经初始化

			//判断serverInfo是否发生变化
			if(this.sipServerIp.equals(ip)
					&&this.sipServerPort.equals(port)
					&&this.sipServerDomain.equals(domain)){
				return sipAccount;
			}else {
				Log.e("SipControl","init: unregister() begin");
				unregister();
				controlId = 0;
				Log.e("SipControl","init: unregister() end");
			}
		}

		//未初始化，则进行以下逻辑
		sipServerIp = ip;
		sipServerPort = port;
		sipServerDomain = domain;
		sipAccount = "sip:" + "Phone_mengmutong_" + MengMuApp.getInstance().getDeviceUuid() + "@" + sipServerDomain ;

		controlId = PlayerNative.initControl();       //初始化

		// If any server value is empty, the handle is still created but never registered. port
		// must be decimal text, or Integer.valueOf throws NumberFormatException.
		if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(domain)) {
			configure(ip, Integer.valueOf(port), domain, "123456");       //配置注册信息
			Log.e("SipControl","init: mSipServerIp="+sipServerIp+" ,mSipServerPort="+sipServerPort+" ,mSipServerDomain="+sipServerDomain + " ,mSipAccount="+sipAccount);
		}
		return sipAccount;
	}


	//配置 & 注册
	private int configure(String sipServerIp, int port, String domain, String pwd) {

		if (controlId == 0) {
			return -1;
		}

		PlayerNative.setServerInfo(controlId, sipServerIp, port, "");//设置服务器地址、端口号
		PlayerNative.setUserInfo(controlId, sipAccount, pwd, 1, 1); //设置用户信息 注册

		return 0;
	}




	//释放control
	public void unregister() {
		if(controlId !=0) {
			PlayerNative.releaseControl(controlId);//释放
			controlId = 0;
		}

	}

	public int sendExchangeInfo(String destSipUrl, String requestXml) {
		if (controlId == 0) {
			return -1;
		}
		Log.e("SipControl","sendExchangeInfo: destSipUrl -> "+destSipUrl);
		Log.e("SipControl","sendExchangeInfo: requestXml -> "+requestXml);
		PlayerNative.SendExchangeInfo(controlId, destSipUrl, requestXml);

		return 0;
	}

	public String getSipAccount() {
		return sipAccount;
	}

}
