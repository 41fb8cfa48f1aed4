/*
 * Settings screen that opens help, about and video-quality screens and runs three account actions:
 * clearing cached files and stored messages, deleting the account, and logging out. Clear-cache
 * and delete-account each use a ClearCacheDialog constructed with its own Handler. That handler
 * starts the work when it receives ClearCacheDialog.YES_BTN and later receives that action's
 * completion codes. Delete-account (on success) and log-out both end by clearing the stored token,
 * calling MengMuApp.exitApp and opening LoginActivity.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BaseResult;
import com.elnorio.mengmutong.bean.ExitLoginInfo;
import com.elnorio.mengmutong.bean.ExitLoginResultInfo;
import com.elnorio.mengmutong.bean.PlatfromInfo;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;

import java.io.File;

/**
 * 功能：帮助，关于，注销，清除缓存，画质设置，退出
 * 
 */
public class MineSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both confirmation dialogs are created on first click and reused afterwards.
	 */
	private ClearCacheDialog cacheDialog; // 清除缓存
	private TextView qualityTextView;
	private ClearCacheDialog unregisterDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		MengMuApp.getInstance().registerActivity(this);
		qualityTextView = (TextView) findViewById(R.id.tv_quality);
		findViewById(R.id.mine_setting_about_rl).setOnClickListener(this);
		findViewById(R.id.mine_setting_exit_login_btn).setOnClickListener(this);
		findViewById(R.id.mine_setting_title_back_img).setOnClickListener(this);
		findViewById(R.id.mine_setting_video_quality_rl).setOnClickListener(this);
		findViewById(R.id.mine_setting_clear_cache_rl).setOnClickListener(this);
		findViewById(R.id.mine_setting_unRegister_rl).setOnClickListener(this);
		findViewById(R.id.mine_setting_help_rl).setOnClickListener(this);
		findViewById(R.id.mine_setting_give_me_good_rl).setOnClickListener(this);

		// onStart replaces this text right after with 高清 or 标清 taken from VideoIsHeight, so that
		// flag decides what is shown.
		qualityTextView.setText(SharedPreferenceHelper.getInstance().getString("quality", ""));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, including on return from
		// VideoQualitySetActivity, so a changed setting shows without a result handler.
		if(SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false)){
			qualityTextView.setText("高清");
		}else{
			qualityTextView.setText("标清");
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.mine_setting_title_back_img:
			finish();
			break;
		
		case R.id.mine_setting_video_quality_rl://视频画面质量
			bundle = new Bundle();
			UiHelper.startActivityForResult(this, VideoQualitySetActivity.class,
					bundle, 101);
			break;
		case R.id.mine_setting_clear_cache_rl://清除缓存
			showClearCacheDialog();
			break;
		case R.id.mine_setting_unRegister_rl://注销
			showUnregisterDialog();
			break;
		case R.id.mine_setting_help_rl://帮助
			UiHelper.startActivity(this, HelpActivity.class);
			break;
		case R.id.mine_setting_about_rl://关于
			UiHelper.startActivity(this, AboutActivity.class);
			break;
		case R.id.mine_setting_exit_login_btn://退出
			// exitLogin must read the token before the next line clears it, because exitLogin
			// sends nothing when the token is null. The local logout goes ahead without waiting
			// for the server reply.
			exitLogin();
			SharedPreferenceHelper.getInstance().putString(
					"token_key_value", null);
			MengMuApp.getInstance().exitApp();
			UiHelper.startActivity(this, LoginActivity.class);
			break;
		}
	}

	/**
	 * YES_BTN starts clearing, 1 closes the loading dialog, and 98 and 99 show an error taken from
	 * an ExitLoginResultInfo or a plain string when there is one.
	 */
	private Handler cacheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ClearCacheDialog.YES_BTN) {
				showLoadDialog("请稍后...");
				// File deletion runs on a worker thread, while the message table is cleared here
				// on the main thread.
				clearCacheFiles();
				MessageDbHelper db = new MessageDbHelper(MineSettingActivity.this);
				db.clearMessages();
			} else if (msg.what == 1) {
				dismissLoadDialog();
			} else if (msg.what == 98) {
				ExitLoginResultInfo info = (ExitLoginResultInfo) msg.obj;
				if (info != null) {
					if (info.getErrorCode() != 0) {
						String errMsg = info.getErrorMessage();
						if (!TextUtils.isEmpty(errMsg)) {
							UiHelper.showToastOnce(MineSettingActivity.this,
									errMsg);
						}
					}
				}
			} else if (msg.what == 99) {
				String errMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errMsg)) {
					UiHelper.showToastOnce(MineSettingActivity.this, errMsg);
				}
			}
		}
	};

	/**
	 * YES_BTN shows the loading dialog and sends the request. 10002 (success) and 10001 (failure)
	 * come from the network callbacks; both close the dialog, and only success clears the token
	 * and returns to login.
	 */
	private Handler unregisterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ClearCacheDialog.YES_BTN) {
				showLoadDialog("注销中...");
				unregisterAccount();
			} else if (msg.what == 10002) {
				UiHelper.showToast(MineSettingActivity.this,
						R.string.unRegister_accounter_ok);
				MineSettingActivity.this.dismissLoadDialog();
				SharedPreferenceHelper.getInstance().putString("token_key_value", null);
				MengMuApp.getInstance().exitApp();
				UiHelper.startActivity(MineSettingActivity.this,
						LoginActivity.class);
			} else if (msg.what == 10001) {
				UiHelper.showToast(MineSettingActivity.this,
						R.string.unRegister_accounter_failed);
				MineSettingActivity.this.dismissLoadDialog();
			}
		};
	};

	/**
	 * 注销账号
	 */
	private void unregisterAccount() {
		final String token = SharedPreferenceHelper.getInstance().getString(
				"token_key_value", null);
		// Nothing is sent when no token is stored.
		if (token != null) {
			// The body is built by string concatenation from the method name User.writeOff and the
			// stored token.
			String jsonbeanWh = "{\"method\":\"User.writeOff\"," + "\"token\":\""
					+ token + "\"}";
			OkHttpProcessor.getInstance().setRequestType(0);
			Log.e("MineSettingActivity", "unRegisterAccount, AppConstants.url_host=="
					+ AppConstants.areaDomain
					+ ", AppConstants.url_openapi== /service/mengmu/api/json/");
			ProcessorProxy.getInstance().post(AppConstants.areaDomain
					+ "/service/mengmu/api/json/", jsonbeanWh,
					new ApiCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult result) {
							// A non-zero error code and a transport error are treated alike: both
							// post 10001.
							int ret_code = result.getErrorCode();
							String ret_msg = result.getErrorMessage();
							if (ret_code == 0) {// 注销成功
								// Results go through unregisterHandler with a 100 ms delay, so the
								// UI work runs on the main thread that created the handler and not
								// inside the callback.
								unregisterHandler.sendEmptyMessageDelayed(10002, 100);
							} else {
								unregisterHandler.sendEmptyMessageDelayed(10001, 100);
							}
						}

						@Override
						public void onError(String error) {
							unregisterHandler.sendEmptyMessageDelayed(10001, 100);
						}
					});
		}
	}

	/**
	 * 清除缓存
	 */
	private void clearCacheFiles() {
		// Deletion of ROOT_DIR runs only when CACHE_DIR exists. Either way, message 1 is posted
		// 2000 ms later, so the loading dialog stays up at least two seconds after deletion ends.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 缓存目录存在时清理缓存文件
				File cacheFile = new File(AppConstants.CACHE_DIR);
				if (cacheFile.exists()) {
					MediaFileUtils.deleteRecursively(AppConstants.ROOT_DIR);
				}
				// 延时通知关闭加载框
				cacheHandler.sendEmptyMessageDelayed(1, 2000);
			}
		});
		thread.start();

	}

	private void showUnregisterDialog() {
		// Created once with unregisterHandler. Title and size are applied after show on every
		// open.
		if (unregisterDialog == null) {
			unregisterDialog = new ClearCacheDialog(this, unregisterHandler);
		}
		unregisterDialog.show();
		unregisterDialog.setTitle(getResources().getString(
				R.string.unRegister_accounter_confirm));
		unregisterDialog.setSize();
	}

	private void showClearCacheDialog() {
		if (cacheDialog == null) {
			cacheDialog = new ClearCacheDialog(this, cacheHandler);
		}
		cacheDialog.show();
		cacheDialog.setTitle(getResources().getString(
				R.string.clearing_app_all_file));
		cacheDialog.setSize();
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// Reads the session token and the push token. The request goes out only when a token is
		// stored and JSON conversion succeeds. Both callbacks are empty, so the reply, success or
		// error, has no effect on this screen.
		final String token = SharedPreferenceHelper.getInstance().getString(
				"token_key_value", null);
		String deviceToken = MengMuApp.getInstance().loadPushToken();
		if (token != null) {
			// 封装成对象
			PlatfromInfo platfromInfo = new PlatfromInfo(1, deviceToken);
			// 封装成对象
			ExitLoginInfo exitLoginInfo = new ExitLoginInfo("User.logout",
					platfromInfo, token);

			// 转换成json
			String jsonbeanMobile = JsonUtils.getInstance().toJson(
					exitLoginInfo);
			if (jsonbeanMobile != null) {

				OkHttpProcessor.getInstance().setRequestType(0);
				ProcessorProxy.getInstance().post(
						AppConstants.areaDomain + "/service/mengmu/api/json/",
						jsonbeanMobile, new ApiCallback<ExitLoginResultInfo>() {

							@Override
							public void onSuccess(ExitLoginResultInfo result) {
							}

							@Override
							public void onError(String error) {
							}
						});
			}
		}
	}

}
