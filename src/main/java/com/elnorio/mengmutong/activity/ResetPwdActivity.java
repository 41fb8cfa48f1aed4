/*
 * Resets a forgotten password using the mobile number, an SMS code sent for the "forgetpwd"
 * purpose, and a new password. It has the same structure as registration: text changes recompute
 * the button states from trimmed snapshots, and clicks send the code or submit the reset. Results
 * come back on Handlers, where msg.what 0 is a server response and 1 is a failure message. A
 * successful reset stores the mobile as the login username, clears the inputs and opens the login
 * screen. Both requests go to the domain of the area passed in the intent.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BaseUserBean;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.RegisterBean;
import com.elnorio.mengmutong.bean.ResponseBean;
import com.elnorio.mengmutong.bean.SmsBean;
import com.elnorio.mengmutong.ui.ResetPwdViewHolder;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;

public class ResetPwdActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private ResetPwdViewHolder layout;
	private EditText mobileInput, codeInput, passwordInput;
	private Button codeButton;
	private View resetButton;
	private ResponseBean area;
	/**
	 * Trimmed copies of the inputs, refreshed on every text change and read by both requests.
	 */
	private String mobile, code, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resetpwd);
		MengMuApp.getInstance().registerActivity(this);
		loadArea();
		initViews();
		bindListeners();
		updateButtonStates();
	}

	private void loadArea() {
		Intent intent = getIntent();
		if (intent != null) {
			area = (ResponseBean) intent
					.getSerializableExtra("areabean_key");
		}
	}

	/** 初始化控件 */
	private void initViews() {
		layout = new ResetPwdViewHolder(this);
		mobileInput = layout.getPhoneEdit();
		codeInput = layout.getCodeEdit();
		passwordInput = layout.getNewPwdEdit();
		resetButton = layout.getResetButton();
		codeButton = layout.getCodeButton();

		TextView areaView = (TextView) findViewById(R.id.tv_area);
		// Shows the area's name, or "未知" when no area was passed in.
		areaView.setText((area == null) ? "未知" : area.getName());

	}

	/** 为按钮绑定监听器 */
	private void bindListeners() {
		codeButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		mobileInput.addTextChangedListener(this);
		codeInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
	}

	/** 更新按钮的显示状态 */
	private void updateButtonStates() {
		mobile = mobileInput.getText().toString().trim();
		code = codeInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		// An empty mobile disables both buttons at once.
		if (TextUtils.isEmpty(mobile)) {
			disableView(resetButton);
			disableView(codeButton);
		} else if (UiHelper.isValidPhone(mobile)) {
			enableView(codeButton);
		} else {
			disableView(codeButton);
		}

		// Reset is enabled only with a non-empty code, a valid mobile and a password of 6 to 16
		// characters. For example, a 17-character password keeps it disabled.
		if (TextUtils.isEmpty(code)) {// 验证码没输入
			disableView(resetButton);
		} else if (TextUtils.isEmpty(password)) {// 密码没输入
			disableView(resetButton);
		} else if (UiHelper.isValidPhone(mobile)) {
			enableView(codeButton);
			if (password.length() >= 6
					&& password.length() <= 16) {
				enableView(resetButton);
			} else {
				disableView(resetButton);
			}
		} else {
			disableView(resetButton);
			disableView(codeButton);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get:
			// Only emptiness is tested here, so any non-empty mobile lets the code request go out.
			if (TextUtils.isEmpty(mobile)) {
				disableView(codeButton);
			} else {
				enableView(codeButton);
			}
			if (codeButton.isEnabled()) {
				sendSmsCode();
			}
			break;

		case R.id.btn_resetpwd:
			// Refreshes the snapshots and re-applies the rules before submitting.
			updateButtonStates();
			if (resetButton.isEnabled()) {
				submitResetPassword();
			}
			break;
		default:
			break;
		}
	}

	// 重置密码数据提交
	private void submitResetPassword() {
		if (!UiHelper.isNetworkAvailable(ResetPwdActivity.this)) {
			UiHelper.showToast(ResetPwdActivity.this, R.string.no_net);
		} else {
			RegisterBean registBean = new RegisterBean();
			registBean.setMobile(mobile);
			registBean.setPassword(password);
			registBean.setCode(code);
			// RegisterBean is reused for the "User.forgetPwd" call, and no area code is set on it.
			BaseUserBean bean = new BaseUserBean("User.forgetPwd", registBean);
			String json = JsonUtils.getInstance().toJson(bean);

			if (UiHelper.isNetworkAvailable(ResetPwdActivity.this)) {
				ApiService.getInstance().postJsonToUrl(
						area.getDomain() + "/service/mengmu/api/json/", json,
						resetHandler);
			} else {
				UiHelper.showToast(ResetPwdActivity.this, R.string.no_net);
			}
		}
	}

	// 重置密码----返回
	private Handler resetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Error code 0 in the BeanResult means the password was changed.
				BeanResult response = (BeanResult) msg.obj;
				if (response.getErrorCode() == 0) {
					UiHelper.showToast(ResetPwdActivity.this,
							R.string.resetpwd_sucess);
					SharedPreferenceHelper.getInstance().putString(
							"login_username", mobile);
					// The inputs are cleared before leaving, which also re-disables the buttons
					// through onTextChanged.
					clearInputs();
					gotoLogin();
				} else {
					UiHelper.showToastOnce(ResetPwdActivity.this,
							response.getErrorMessage());
				}
				break;
			case 1:
				UiHelper.showToastOnce(ResetPwdActivity.this, "重置密码失败"
						+ (String) msg.obj);
				// A failed request also clears all three fields, so the user must type them again.
				clearInputs();
				break;
			default:
				break;
			}
		};
	};

	// 获取验证码
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				disableView(codeButton);
				break;
			case 1:
				UiHelper.showToastOnce(ResetPwdActivity.this, (String) msg.obj);
				enableView(codeButton);
				break;
			default:
				break;
			}
		}
	};

	/** 提交发送验证码 */
	private void sendSmsCode() {
		// With no network this returns without disabling the button or starting the countdown.
		if (!UiHelper.isNetworkAvailable(ResetPwdActivity.this)) {
			UiHelper.showToast(ResetPwdActivity.this, R.string.no_net);
		} else {
			SmsBean smsBean = new SmsBean(mobile, "forgetpwd");
			BaseUserBean bean = new BaseUserBean("Sms.sendSms", smsBean);
			String json = JsonUtils.getInstance().toJson(bean);

			if (UiHelper.isNetworkAvailable(ResetPwdActivity.this)) {
				ApiService.getInstance().postJsonToUrl(
						area.getDomain() + "/service/mengmu/api/json/", json,
						codeHandler);
			} else {
				UiHelper.showToast(ResetPwdActivity.this, R.string.no_net);
			}
			disableView(codeButton);
			startCountDown(codeButton);
		}
	}

	/** 清除 输入的数据 */
	private void clearInputs() {
		// Each setText fires onTextChanged, so updateButtonStates runs and both buttons end up
		// disabled.
		mobileInput.setText("");
		codeInput.setText("");
		passwordInput.setText("");
	}

	/** editText监听 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit to the three watched fields recomputes the button states.
		updateButtonStates();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
