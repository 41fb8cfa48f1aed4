/*
 * Login screen: it takes a phone number and password, enables the login button only when both are
 * filled and the number passes UiHelper.isValidPhone, and posts a User.login request built from
 * those fields plus the stored area code. Area state lives in SharedPreferenceHelper (area_code,
 * area_domain_key, area_name_key) and is re-read from there in onCreate, onRestart and onStart.
 * AreasActivity opens whenever no area is known, and its results come back through
 * onActivityResult. Replies arrive on loginHandler, which on success stores the token and phone,
 * starts CallListeningService, opens IndexActivity and finishes this screen.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.AreaBean;
import com.elnorio.mengmutong.bean.BaseUserBean;
import com.elnorio.mengmutong.bean.BeanUserResult;
import com.elnorio.mengmutong.bean.DeviceTokenResultInfo;
import com.elnorio.mengmutong.bean.LoginBean;
import com.elnorio.mengmutong.bean.ResponseBean;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.service.CallListeningService;
import com.elnorio.mengmutong.ui.LoginViewHolder;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private LoginViewHolder loginViews;
	private EditText accountEdit, passwordEdit;
	private View loginButton;
	/**
	 * Last serialized login request body, rebuilt on every doLogin call.
	 */
	private String loginJson;
	private String logTag = "LoginActivity";
	private long lastTime = 0L;
	private List<String> items = new ArrayList<>();

	/**
	 * Area bean passed in under the areabean_key extra; read once from onCreate.
	 */
	private ResponseBean initialArea;
	/**
	 * Area code sent with the login request; reloaded from the area_code preference by
	 * restoreAreaState and overwritten by a 101 result.
	 */
	private String areaCode;
	private boolean regetAreaFlag;
	/**
	 * Times of the previous and current title taps, compared to detect taps under one second
	 * apart.
	 */
	private long previousClickTime;
	private long currentClickTime;
	private TextView areaTextView;
	/**
	 * Area returned with request code 201; its domain, name and code are also copied into
	 * preferences.
	 */
	private ResponseBean selectedArea;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the stored area code so that a change made while this screen was stopped is
		// used by the next login.
		restoreAreaState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		MengMuApp.getInstance().registerActivity(this);
		loginViews = new LoginViewHolder(this);
		accountEdit = loginViews.getPhoneEdit();
		passwordEdit = loginViews.getPwdEdit();

		loginButton = loginViews.getLoginButton();
		areaTextView = (TextView) findViewById(R.id.login_area_tv);
		areaTextView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginViews.getForgetPwdButton().setOnClickListener(this);
		loginViews.getRegisterButton().setOnClickListener(this);

		accountEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);

		initAreaFromIntent();
		// Sets the initial enabled state and fills account and password, which openAreaPicker and
		// doLogin read.
		updateLoginButtonState();
		restoreAreaState();

		// Long-press is disabled and onCreateActionMode returns false, so no cut/copy/paste
		// selection menu can start on the password field.
		passwordEdit.setLongClickable(false);
		passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});

		findViewById(R.id.tv_title).setOnClickListener(this);
		findViewById(R.id.tv_user_protocol).setOnClickListener(this);
		findViewById(R.id.tv_privacy_protocol).setOnClickListener(this);

	}

	private void initAreaFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			initialArea = (ResponseBean) intent
					.getSerializableExtra("areabean_key");
		}
	}

	/**
	 * An empty string is used when no area code has been saved.
	 */
	private void restoreAreaState() {
		areaCode = SharedPreferenceHelper.getInstance().getString("area_code",
				"");
		Log.d(logTag, "code===" + areaCode);

		Intent intent = getIntent();
		if (intent != null) {
			regetAreaFlag = intent.getBooleanExtra(
					"reget_area_key", false);
		}
	}

	/**
	 * Runs on every keystroke through onTextChanged. Input is trimmed first, so a password of only
	 * spaces counts as empty and leaves the button disabled. The trimmed values are the ones
	 * doLogin sends.
	 */
	private void updateLoginButtonState() {
		account = accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			if (UiHelper.isValidPhone(account)) {
				enableView(loginButton);
			} else {
				disableView(loginButton);
			}
		} else {
			disableView(loginButton);
		}
	}

	private int debugTapCount = 0;
	/**
	 * Passed as the env extra to every AreasActivity launch. It is replaced by the value
	 * DebugActivity returns under request code 100, and becomes null if that result carries no env
	 * extra.
	 */
	private String env = "1";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title:
				// A tap within 1000 ms of the previous one increments the count, and a slower tap
				// resets it to 0. The first tap compares against 0, so it always resets. Quick
				// taps 2 through 17 raise the count to 16, the first value above 15, so the 17th
				// quick tap opens DebugActivity and the count restarts.
				currentClickTime = System.currentTimeMillis();
				if (currentClickTime - previousClickTime < 1000) {
					debugTapCount++;
				} else {
					debugTapCount = 0;
				}
				previousClickTime = currentClickTime;

				if (debugTapCount > 15) {
					debugTapCount = 0;
					// 连续快速点击标题，打开调试页
					startActivityForResult(
							new Intent(this, DebugActivity.class), 100);
				}
				break;
			case R.id.login_area_tv:
				openAreaPicker();
				break;
			case R.id.btn_login:
				// If no area domain has been saved, AreasActivity opens with a plain
				// startActivity, so no result returns here and this click sends no request.
				if (TextUtils.isEmpty(SharedPreferenceHelper.getInstance().getString("area_domain_key", ""))) {
					Intent it = new Intent(LoginActivity.this, AreasActivity.class);
					it.putExtra("fromActivity", "LoginActivityArea");
					it.putExtra("mobile", "");
					it.putExtra("env", env);
					startActivity(it);
					break;
				}
				// Refreshes account and password from the fields. The username is saved even when
				// the button turns out to be disabled, and onStart uses it to prefill the account
				// field.
				updateLoginButtonState();
				SharedPreferenceHelper.getInstance().putString(
						"login_username", account);
				// Network is checked here and again inside doLogin, which is also reached from the
				// 101 result without this check.
				if (loginButton.isEnabled()) {
					if (UiHelper.isNetworkAvailable(this)) {
						doLogin();
					} else {
						UiHelper.showToast(this, R.string.check_net_connect_please);
					}
				}
				break;

			case R.id.tv_register:
				Bundle bundle1 = new Bundle();
				bundle1.putString("fromActivity", "RegisterActivity");
				bundle1.putString("mobile", "");
				bundle1.putString("env", env);
				UiHelper.startActivityWithBundle(LoginActivity.this, AreasActivity.class, bundle1);
				break;
			case R.id.tv_forgetpwd:
				Bundle bundle2 = new Bundle();
				bundle2.putString("fromActivity", "ResetPwdActivity");
				bundle2.putString("mobile", "");
				bundle2.putString("env", env);
				UiHelper.startActivityWithBundle(LoginActivity.this, AreasActivity.class, bundle2);
				break;
			case R.id.tv_user_protocol:
				// Protocol pages need an area domain. Without one the area picker opens instead,
				// and its 101 result also starts a login.
				if (TextUtils.isEmpty(AppConstants.areaDomain)) {
					openAreaPicker();
					break;
				}
				String url = AppConstants.areaDomain + "/service/Mengmuh5/help/agreement";
				Intent intent = new Intent(this, CommonH5Activity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "用户协议");
				startActivity(intent);
				break;
			case R.id.tv_privacy_protocol:
				if (TextUtils.isEmpty(AppConstants.areaDomain)) {
					openAreaPicker();
					break;
				}
				String url2 = AppConstants.areaDomain + "/service/Mengmuh5/help/privacy_agreement";
				Intent intent2 = new Intent(this, CommonH5Activity.class);
				intent2.putExtra("url", url2);
				intent2.putExtra("title", "隐私政策");
				startActivity(intent2);
				break;
			default:
				break;
		}
	}

	/**
	 * Request code 101: the chosen area code comes back in onActivityResult, is saved, and a login
	 * starts at once with the current account and password.
	 */
	private void openAreaPicker() {
		Intent it = new Intent(LoginActivity.this, AreasActivity.class);
		it.putExtra("fromActivity", "LoginActivityArea");
		it.putExtra("mobile", account);
		it.putExtra("env", env);
		startActivityForResult(it, 101);
	}

	/**
	 * The loading dialog shows before posting. Replies with what 0 or 1 on loginHandler dismiss
	 * it, and the no-network branch dismisses it here.
	 */
	private void doLogin() {
		showLoadDialog("登陆中");
		OkHttpProcessor.getInstance().setRequestType(0);
		LoginBean loginBean = new LoginBean();
		loginBean.setAcct(account);
		loginBean.setPwd(password);
		loginBean.setArea_code(areaCode);
		loginBean.setAcct_type("2");
		loginBean.setAppid("mmt");
		// Wraps the fields under the method name User.login; the account type and app id are fixed
		// literals.
		BaseUserBean bean = new BaseUserBean("User.login", loginBean);

		loginJson = JsonUtils.getInstance().toJson(bean);
		if (UiHelper.isNetworkAvailable(this)) {
			ApiService.getInstance().postUserBean(loginJson, loginHandler);
		} else {
			dismissLoadDialog();
			UiHelper.showToast(this, R.string.no_net);
		}
	}

	/**
	 * Shows a toast only for what 0 with a non-zero error code and a non-empty message. Success
	 * and any other code are ignored.
	 */
	private Handler deviceTokenHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0){
				DeviceTokenResultInfo tokenResultInfo = (DeviceTokenResultInfo) msg.obj;
				if (tokenResultInfo != null) {
					if (tokenResultInfo.getErrorCode() != 0){
						String errMsg = tokenResultInfo.getErrorMessage();
						if (!TextUtils.isEmpty(errMsg)){
							UiHelper.showToastOnce(LoginActivity.this, errMsg);
						}
					}
				}
			}
		}
	};

	/**
	 * Dispatches on msg.what: 0 carries a BeanUserResult, 1 an error shown as text, 2 an AreaBean
	 * to cache, and 3 a message shown before the login button is disabled. Cases 2 and 3 leave the
	 * loading dialog as it is.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					dismissLoadDialog();
					BeanUserResult userResult = (BeanUserResult) msg.obj;
					if (userResult != null) {
						// Success needs both error code 0 and a non-empty token, and a zero code
						// without a token is reported as a failure. A null result only closes the
						// dialog.
						if (userResult.getErrorCode() == 0) {
							if (userResult.getResult() != null
									&& !TextUtils.isEmpty(userResult.getResult().getToken())) {
								Log.e("LoginActivity", "== start CallListeningService Service ==");
								// The token and phone are persisted before IndexActivity opens,
								// and finish closes this screen last. The phone saved is the
								// trimmed account captured at the last keystroke or login click.
								LoginActivity.this.startService(new Intent(LoginActivity.this, CallListeningService.class));
								SharedPreferenceHelper.getInstance().putString(
										"token_key_value", userResult.getResult().getToken());
								SharedPreferenceHelper
										.getInstance()
										.putString(
												"mobile_key_value",
												LoginActivity.this.account);
								UiHelper.startActivity(LoginActivity.this,
										IndexActivity.class);
								clearInputs();

								// Passes the push token with deviceTokenHandler to addHandler;
								// that handler only reports errors.
								String deviceToken = MengMuApp.getInstance().loadPushToken();
								Log.e("MengMuApp", "handleMessage: deviceToken="+deviceToken);
								addHandler(deviceTokenHandler, deviceToken);

								finish();
							} else {
								UiHelper.showToastOnce(LoginActivity.this,  "登陆失败:令牌不存在");
							}
						} else {
							UiHelper.showToastOnce(LoginActivity.this, "登陆失败:"
									+ userResult.getErrorMessage());
						}
					}

					break;
				case 1:
					Log.d(logTag, "error===" + msg.obj);
					dismissLoadDialog();
					UiHelper.showToastOnce(LoginActivity.this, "登陆失败:" + msg.obj);
					break;
				case 2:
					AreaBean areaBean = (AreaBean) msg.obj;
					saveAreaList(areaBean);
					break;
				case 3:
					UiHelper.showToastOnce(LoginActivity.this, "" + msg.obj);
					disableView(loginButton);
					break;
			}
		}

	};
	private String account;
	private String password;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateLoginButtonState();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Each setText fires onTextChanged, so clearing the fields also disables the login button
	 * again.
	 */
	private void clearInputs() {
		accountEdit.setText("");
		passwordEdit.setText("");
	}

	/**
	 * Stores the area list as Gson JSON under area_object_key. A null bean leaves the stored value
	 * unchanged.
	 */
	private void saveAreaList(AreaBean areaBean) {
		if (areaBean != null) {
			List<ResponseBean> areaList = areaBean.getResponseList();
			Gson gson = new Gson();
			String json = gson.toJson(areaList);
			Log.i(logTag, "areaBean.==" + areaBean.toString() + "mengmuapp.json=="
					+ json);
			SharedPreferenceHelper.getInstance().putString(
					"area_object_key", json);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Prefills the account with the last username saved on a login click. The null default
		// means nothing is set when none was saved.
		String username = SharedPreferenceHelper.getInstance().getString(
				"login_username", null);
		if (username != null) {
			accountEdit.setText(username);
		}

		// An empty stored area name keeps the layout's own text.
		String area_name_key = SharedPreferenceHelper.getInstance().getString("area_name_key", "");
		if (!TextUtils.isEmpty(area_name_key)){
			areaTextView.setText(area_name_key);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 comes from openAreaPicker, 201 returns a full area bean, and 100 comes from
		// DebugActivity. A null data intent leaves all state unchanged.
		if (requestCode == 101) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String curArea = bundle.getString("curArea");
				SharedPreferenceHelper.getInstance().putString("area_code", curArea);
				areaCode = curArea;
				doLogin();
			}
		}else if (requestCode == 201) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				selectedArea = (ResponseBean) bundle.getSerializable("areabean_key");
				if (selectedArea != null) {
					SharedPreferenceHelper.getInstance().putString("area_domain_key", selectedArea.getDomain());
					SharedPreferenceHelper.getInstance().putString("area_name_key", selectedArea.getName());
					SharedPreferenceHelper.getInstance().putString("area_code", selectedArea.getArea_code());
					// Refreshes AppConstants.areaDomain from the preference just saved, so the
					// protocol links and the requests built from it use the new domain.
					AppConstants.areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
				}
			}
		}else if (requestCode == 100) {
			if (data != null){
				env = data.getStringExtra("env");
			}
		}
	}
}
