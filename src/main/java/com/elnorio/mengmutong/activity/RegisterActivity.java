/*
 * Registers a user with a mobile number, an SMS code and a password, then logs in automatically
 * with the same credentials. Each text change calls updateButtonStates, which copies the trimmed
 * inputs into the mobile, code and password fields and enables or disables the two buttons. Clicks
 * either send an SMS code or submit registration. Network results come back on Handlers, where
 * msg.what 0 means a server response and 1 means a failure message in msg.obj. A successful
 * registration stores the token, then calls login(), whose result opens IndexActivity or the login
 * screen and finishes this activity. The area passed in the intent supplies the display name, the
 * request domain and the area code.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BaseUserBean;
import com.elnorio.mengmutong.bean.BeanUserResult;
import com.elnorio.mengmutong.bean.DeviceTokenResultInfo;
import com.elnorio.mengmutong.bean.LoginBean;
import com.elnorio.mengmutong.bean.RegisterBean;
import com.elnorio.mengmutong.bean.ResponseBean;
import com.elnorio.mengmutong.bean.SmsBean;
import com.elnorio.mengmutong.ui.RegisterViewHolder;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.net.OkHttpProcessor;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private RegisterViewHolder layout;
	private Button nextButton;
	private Button codeButton;

	private EditText mobileInput, codeInput, passwordInput;
	/**
	 * Snapshots of the trimmed inputs, refreshed by updateButtonStates; sendSmsCode,
	 * submitRegister and login read these fields rather than the EditTexts.
	 */
	private String mobile, code, password;
	/**
	 * Comes from the "areabean_key" intent extra and stays null when that extra is absent.
	 */
	private ResponseBean area;

	private String TAG = "RegisterActivity";
	private String areaName;
	private SharedPreferenceHelper prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist);
		MengMuApp.getInstance().registerActivity(this);
		prefs = SharedPreferenceHelper.getInstance();
		// The stored area name is read before initViews, which uses it as the fallback label when
		// no area was passed in.
		areaName = prefs.getString("area_name_key", "");
		loadArea();

		initViews();
		bindListeners();
		// Run once at start so both buttons reflect the empty inputs before the user types.
		updateButtonStates();
	}

	private void loadArea() {
		// 地址数据
		Intent intent = getIntent();
		if (intent != null) {
			area = (ResponseBean) intent
					.getSerializableExtra("areabean_key");
		}
	}

	/** 初始化控件 */
	private void initViews() {
		layout = new RegisterViewHolder(this);
		nextButton = (Button) layout.getNextButton();
		codeButton = (Button) layout.getGetCodeButton();
		mobileInput = layout.getPhoneEdit();
		codeInput = layout.getCodeEdit();
		passwordInput = layout.getPwdEdit();
		nextButton.setText(R.string.register);

		/** Init AreaCode TextView*/
		if (null == area) {
			if (!TextUtils.isEmpty(areaName)) {
				layout.getAreaCodeView().setText(areaName);
			} else {
				layout.getAreaCodeView().setText("未知");
			}
		} else {
			layout.getAreaCodeView().setText(
					(area == null) ? "未知" : area.getName());
		}
	}

	/** 为按钮绑定监听事件 */
	private void bindListeners() {
		codeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		mobileInput.addTextChangedListener(this);
		codeInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);

		// 注册协议
		findViewById(R.id.tv_regprotocol).setOnClickListener(this);
	}

	/** 获取验证码和注册两个按钮的状态 */
	private void updateButtonStates() {
		mobile = mobileInput.getText().toString().trim();
		code = codeInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		// The code button is enabled only for a non-empty mobile that UiHelper.isValidPhone
		// accepts.
		if (TextUtils.isEmpty(mobile)) {
			disableView(codeButton);
		} else if (UiHelper.isValidPhone(mobile)) {
			enableView(codeButton);
		} else {
			disableView(codeButton);
		}

		// Next is enabled only when the code is non-empty, the password is 6 to 16 characters
		// after trimming, and the mobile is valid. For example, a valid mobile with code "1234"
		// and password "abc12" (5 characters) leaves Next disabled, and "abc123" enables it.
		if (TextUtils.isEmpty(code)) {
			disableView(nextButton);
		} else if (TextUtils.isEmpty(password)) {
			disableView(nextButton);
		} else if (UiHelper.isValidPhone(mobile)) {
			enableView(codeButton);
			if (password.length() >= 6 && password.length() <= 16) {
				enableView(nextButton);
			} else {
				disableView(nextButton);
			}
		} else {
			disableView(nextButton);
			disableView(codeButton);
		}
	}

	/** 控件相应事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get:
			// Validity is checked again at click time, and the SMS request is sent only if the
			// button ends up enabled.
			if (TextUtils.isEmpty(mobile)) {
				disableView(codeButton);
			} else if (UiHelper.isValidPhone(mobile)) {
				enableView(codeButton);
			} else {
				disableView(codeButton);
			}
			if (codeButton.isEnabled()) {
				sendSmsCode();
			}
			break;
		case R.id.tv_regprotocol:
			UiHelper.startActivity(RegisterActivity.this,
					OtherWebActivity.class);
			break;
		case R.id.btn_next:
			// Re-reads the inputs so the request carries the current text and the length rule is
			// applied once more.
			updateButtonStates();
			if (nextButton.isEnabled()) {
				submitRegister();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * what 0 keeps the button disabled after a sent code; what 1 shows the failure text from
	 * msg.obj and re-enables the button so the user can retry.
	 */
	private Handler sendSmsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				disableView(codeButton);
				break;
			case 1:
				UiHelper.showToastOnce(RegisterActivity.this,
						(String) msg.obj);
				enableView(codeButton);
				break;
			default:
				break;
			}
		}
	};

	/** 发送验证码 */
	private void sendSmsCode() {
		SmsBean smsBean = new SmsBean(mobile, "register");
		BaseUserBean bean = new BaseUserBean("Sms.sendSms", smsBean);
		String json = JsonUtils.getInstance().toJson(bean);

		if (UiHelper.isNetworkAvailable(RegisterActivity.this)) {
			// The SMS request goes to the area's domain plus the fixed JSON API path.
			ApiService.getInstance().postJsonToUrl(
					area.getDomain() + "/service/mengmu/api/json/", json,
					sendSmsHandler);
		} else {
			UiHelper.showToast(RegisterActivity.this, R.string.no_net);
		}
		// The button is disabled and the countdown started after either branch, including when
		// there is no network.
		disableView(codeButton);
		startCountDown(codeButton);
	}

	private Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A server response carries a BeanUserResult, and error code 0 means the account
				// was created.
				BeanUserResult result = (BeanUserResult) msg.obj;
				if (result.getErrorCode() == 0) {
					// The returned token and the mobile, stored as the login username, are saved
					// before the automatic login starts.
					prefs.putString("token_key_value",
							result.getResult().getToken());
					prefs.putString("login_username",
							mobile);
					UiHelper.showToast(RegisterActivity.this,
							R.string.register_sucess);
					login();
				} else {
					UiHelper.showToastOnce(RegisterActivity.this,
							result.getErrorMessage());
				}
				break;
			case 1:
				UiHelper.showToastOnce(RegisterActivity.this,
						"注册失败:" + (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private void submitRegister() {
		if (!UiHelper.isNetworkAvailable(this)) {
			UiHelper.showToast(this, R.string.no_net);
		} else {
			RegisterBean registBean = new RegisterBean();
			registBean.setMobile(mobile);
			registBean.setPassword(password);
			registBean.setCode(code);
			if (area != null) {
				// The area code is sent only when an area was passed in.
				registBean.setArea_code(area.getArea_code());
			}
			BaseUserBean bean = new BaseUserBean("User.registerMobile",
					registBean);
			String json = JsonUtils.getInstance().toJson(bean);
			Log.e("register", "postRegist");
			if (UiHelper.isNetworkAvailable(RegisterActivity.this)) {
				ApiService.getInstance().postUserBean(json, registerHandler);
			} else {
				UiHelper.showToast(RegisterActivity.this, R.string.no_net);
			}
		}
	}

	/** EditText 监听 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateButtonStates();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void login() {
		showLoadDialog("登陆中");
		OkHttpProcessor.getInstance().setRequestType(0);

		LoginBean registBean = new LoginBean();
		registBean.setAcct(mobile);
		registBean.setPwd(password);
		// The account type "2" and app id "mmt" are fixed values sent with every login from this
		// screen.
		registBean.setAcct_type("2");
		registBean.setAppid("mmt");
		if (area != null) {
			registBean.setArea_code(area.getArea_code());
		}
		BaseUserBean bean = new BaseUserBean("User.login", registBean);
		String json = JsonUtils.getInstance().toJson(bean);

		if (UiHelper.isNetworkAvailable(RegisterActivity.this)) {
			ApiService.getInstance().postUserBean(json, loginHandler);
		} else {
			// Closed here because no response will arrive to close the dialog.
			dismissLoadDialog();
			UiHelper.showToast(RegisterActivity.this, R.string.no_net);
		}
	}

	private Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismissLoadDialog();
				BeanUserResult data = (BeanUserResult) msg.obj;
				if (data != null) {
					if (data.getErrorCode() == 0) {
						SharedPreferenceHelper.getInstance().putString(
								"token_key_value",
								data.getResult().getToken());
						SharedPreferenceHelper.getInstance().putString(
								"mobile_key_value",
								(mobile));

						UiHelper.startActivity(RegisterActivity.this,
								IndexActivity.class);
						// The push token from the app is submitted, with its result sent to
						// deviceTokenHandler.
						addHandler(deviceTokenHandler, MengMuApp.getInstance().loadPushToken());
					} else {
						UiHelper.showToastOnce(RegisterActivity.this, "登陆失败:"
								+ data.getErrorMessage());
						// A rejected login sends the user to the login screen instead of the
						// index.
						gotoLogin();
					}
				}
				// Runs after every server response, including a null result, so this screen closes
				// whether or not login succeeded.
				finish();
				break;
			case 1:
				Log.d(TAG, "error===" + (msg.obj));
				dismissLoadDialog();
				UiHelper.showToastOnce(RegisterActivity.this,
						"登陆失败:" + (msg.obj));
				gotoLogin();
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 提交token
	private Handler deviceTokenHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DeviceTokenResultInfo info = (DeviceTokenResultInfo) msg.obj;
				if (info != null) {
					if (info.getErrorCode() != 0) {// 保存失败
						String errorstr = info.getErrorMessage();
						if (!TextUtils.isEmpty(errorstr)) {
							UiHelper.showToastOnce(RegisterActivity.this,
									errorstr);
						}
						return;
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
