/*
 * Application subclass that sets up shared services at process start and holds app-wide state.
 * onCreate initializes the preference helper first, then image loading, the HTTP processor, push
 * registration and the social SDK, and finally records appContext and the app version. Activities
 * add and remove themselves through registerActivity and unregisterActivity, so exitApp can finish
 * them all and stop CallListeningService. getDeviceUuid builds the stable device id that
 * SipControl puts into the SIP account. The push device id is persisted through
 * SharedPreferenceHelper, so loadPushToken can read it in later runs.
 */
package com.elnorio.mengmutong;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elnorio.mengmutong.bean.BindChildMsgInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.service.CallListeningService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.AppInfo;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MengMuApp extends Application {
	
	/**
	 * Created lazily by getInstance through the public constructor; it is a separate field from
	 * appContext, which only onCreate assigns.
	 */
	private static MengMuApp instance = null;

	/**
	 * Activities currently alive, kept free of duplicates by registerActivity; exitApp walks this
	 * list to finish them.
	 */
	private List<Activity> activities = new ArrayList<>();
	private MySelfMsgInfo mySelfInfo;
	private List<BindChildMsgInfo> bindChildList;
	private String pushToken;
	private static MengMuApp appContext = null;
	private boolean ready;
	private String mqttIp;
	private int mqttPort;
 	
	public List<BindChildMsgInfo> getBindChildList() {
		return bindChildList;
	}

	public void setBindChildList(List<BindChildMsgInfo> bindChildList) {
		this.bindChildList = bindChildList;
	}

	public MengMuApp (){
		Log.e("MengMuApp", "MengMuApp: ");
	}
	
	public MySelfMsgInfo getMySelfInfo() {
		return mySelfInfo;
	}

	public void setMySelfInfo(MySelfMsgInfo mySelfInfo) {
		this.mySelfInfo = mySelfInfo;
	}

	/**
	 * Persists under the same key that loadPushToken reads, so a token saved by the push callback
	 * survives restarts.
	 */
	public void savePushToken(String token) {
		SharedPreferenceHelper.getInstance().putString("push_device_token", token);
	}

	/**
	 * Also caches the value in pushToken; returns null when no registration has ever succeeded.
	 */
	public String loadPushToken() {
		pushToken = SharedPreferenceHelper.getInstance().getString("push_device_token",null);
		return pushToken;
	}

	public void registerActivity(Activity activity) {
		if (!activities.contains(activity)) {//避免多次注册，因此先判断是否已经含有该Activity
			activities.add(activity);
		}
	}

	public void unregisterActivity(Activity activity) {
		if (activities.contains(activity)) {//避免多次注销
			activities.remove(activity);
		}
	}

	/**
	 * finish only requests each activity's close, so the loop does not wait for them; the service
	 * is then stopped through appContext.
	 */
	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}

		Log.e("MengMuApp", "MengMuApp: exit stop CallListeningService server begin");
		appContext.stopService(new Intent(appContext, CallListeningService.class));
		Log.e("MengMuApp", "MengMuApp: exit stop CallListeningService server end");
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public static MengMuApp getInstance(){
		if(instance == null){
			Log.e("MengMuApp", "getInstance: ");
			instance = new MengMuApp();
		}
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("MengMuApp", "onCreate()");
		setReady(true);
		// Must run before the areaDomain read below and before initPush, whose success callback
		// writes through the same helper.
		SharedPreferenceHelper.getInstance().init(this);
		AppConstants.areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
		initImageLoader();
		initNetwork();
		initPush();
		initUmeng();
		// Set only after the init calls above, so none of them may reach getDeviceUuid or exitApp,
		// which both use appContext.
		appContext = this;
		// Written on each launch, so the stored version follows the installed package.
		SharedPreferenceHelper.getInstance().putString("MengMuTong_Version", AppInfo.getVersionName(this));
	}

	private void initUmeng(){

		// context上下文
		// 在此处调用基础组件包提供的初始化函数 相应信息包括AppKey、渠道名称、设备类型、Push推送业务的secret
		UMConfigure.init(this,"YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET"); // 微信appID, appsecret
	}
	
	/**
	 * On Android 8.0 and later a notification channel must exist before notifications can be
	 * shown, so the channel is created before push registration. The registration result arrives
	 * asynchronously in the callback.
	 */
	private void initPush(){


		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String id = "1132";
			String name = "孟母通";
			String description = "孟母通通知";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			notificationManager.createNotificationChannel(mChannel);
		}
		// 初始化云推送通道
		PushServiceFactory.init(getApplicationContext());
		final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
		cloudPushService.register(getApplicationContext(), new CommonCallback() {

			@Override
			public void onSuccess(String s) {
				// Saves the push service's device id rather than the callback argument; this is
				// the value loadPushToken later returns.
				savePushToken(cloudPushService.getDeviceId());
				Log.e("MengMuApp", "ali onSuccess: token=" + cloudPushService.getDeviceId());
			}

			@Override
			public void onFailed(String s, String s1) {
				// Failure is only logged and nothing is stored, so loadPushToken keeps returning
				// the previously saved value or null.
				Log.e("MengMuApp", "ali onFailed: s=" + s + " ,s1=" + s1);
			}


		});
	}
	
	private void initNetwork(){
		ProcessorProxy.setProcessor(OkHttpProcessor.getInstance());
	}
	
	/**
	 * Configures the global ImageLoader once, caching images in memory and on disk under
	 * AppConstants.CACHE_DIR, which is created here if missing.
	 */
	private void initImageLoader(){
		File cacheDir = new File(AppConstants.CACHE_DIR);
		if(!cacheDir.exists()){
			cacheDir.mkdirs() ;
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		// Cache files are named by the MD5 of the image URI, memory use is bounded near 2 MB, and
		// the disk cache is capped at 500 files. LIFO ordering loads the most recently requested
		// images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) // You can pass your own memory cache implementation
                .discCache(new UnlimitedDiscCache(cacheDir)) // You can pass your own disc cache implementation
                .discCacheFileCount(500)
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("MengMuApp", "onLowMemory()");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("MengMuApp", "onTerminate()");
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("MengMuApp", "onTrimMemory()");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("MengMuApp", "onConfigurationChanged()");
	}


	/**
	 * Returns an id prefixed with mmt. On API 29 and later, where ordinary apps cannot read the
	 * IMEI, it is a random UUID persisted in preferences. On older versions it is the IMEI or the
	 * build serial.
	 */
	public String getDeviceUuid() {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = null;
		String devId;

		if(android.os.Build.VERSION.SDK_INT>=29)
		{
			appContext.getApplicationContext();
			// The UUID is generated once and then reused, so the id and the SIP account built from
			// it stay the same across launches until app data is cleared.
			String elnorioDeviceUuid = SharedPreferenceHelper.getInstance().getString("elnorioDeviceUuid", null);

			Log.e("MengMuApp", "getDevicId() devUuid:" + elnorioDeviceUuid);

			if((elnorioDeviceUuid!=null) && (elnorioDeviceUuid.length() > 0)){
				devId = "mmt" + elnorioDeviceUuid;
			}
			else{
				// Dashes are removed, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
				// 123e4567e89b12d3a456426614174000, giving the id
				// mmt123e4567e89b12d3a456426614174000.
				String newUuid = UUID.randomUUID().toString();
				newUuid = newUuid.replace("-", "");
				Log.e("MengMuApp", "getDevicId() gen devUuid:" + newUuid);

				if (newUuid.length() > 0) {
					devId = "mmt" + newUuid;
					SharedPreferenceHelper.getInstance().putString("elnorioDeviceUuid", newUuid);
				} else {
					devId = "18877665544";
				}
			}

		}
		else {// Android 9 及以下版本 获取devId
			// Without READ_PHONE_STATE, tm.getDeviceId would throw SecurityException, so the build
			// serial is used directly.
			if (ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				devId = "mmt" + android.os.Build.SERIAL;
				Log.e("MengMuApp", "getDevicId() permission error, devId:" + devId);
			} else {
				// A device may report no IMEI; a null or empty value also falls back to the build
				// serial.
				szImei = tm.getDeviceId();
				if ((szImei != null) && (szImei.length() > 0)) {
					devId = "mmt" + szImei;
				} else {

					devId = "mmt" + android.os.Build.SERIAL;
				}

				Log.e("MengMuApp", "getDevicId(), szImei==" + szImei + ", Build.SERIAL==" + android.os.Build.SERIAL + ", devId==" + devId);
			}
		}

		return devId;
	}

	/**
	 * The MQTT broker's address and port, cached by CallListeningService from the server configuration.
	 */
	public String getMqttIp() {
		return mqttIp;
	}

	public void setMqttIp(String mqttIp) {
		this.mqttIp = mqttIp;
	}

	public int getMqttPort() {
		return mqttPort;
	}

	public void setMqttPort(int mqttPort) {
		this.mqttPort = mqttPort;
	}
}
