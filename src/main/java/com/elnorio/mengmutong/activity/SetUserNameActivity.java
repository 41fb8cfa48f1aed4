package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.EditNameInfo;
import com.elnorio.mengmutong.bean.NickNameInfo;
import com.elnorio.mengmutong.bean.SetNickResultInfo;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.StringUtils;
import com.elnorio.mengmutong.util.UiHelper;

/**
 * 设置用户昵称
 *
 */
public class SetUserNameActivity extends BaseActivity {
	/**
	 * Stored when the user confirms, so the success handler can write the same value that was
	 * sent.
	 */
	private String nickName;

	private EditText nameInput;
	private TextView confirmButton;
	private ImageView backButton;

	/**
	 * The API callbacks post here, so the result is handled on the thread that created this
	 * handler. A `what` of 0 carries a SetNickResultInfo and 1 an error string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				SetNickResultInfo result = (SetNickResultInfo) msg.obj;
				// A null result does nothing, and the page stays open.
				if(result != null){
					if(result.getErrorCode() != 0){
						String errorStr = result.getErrorMessage();
						if(errorStr != null){
							UiHelper.showToastOnce(SetUserNameActivity.this, errorStr);
						}
					}else{
						// The cached profile is updated only after the server accepts the name,
						// then the page goes to the profile screen and closes.
						MengMuApp.getInstance().getMySelfInfo().setNickname(nickName);
						// 跳转到用户信息界面
						UiHelper.startActivity(SetUserNameActivity.this, MySelfMsgActivity.class);
						SetUserNameActivity.this.finish();
					}
				}
			} else if(msg.what == 1){
				String errorStr = (String)msg.obj;
				if(errorStr != null){
					UiHelper.showToastOnce(SetUserNameActivity.this, errorStr);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_name_view);
		MengMuApp.getInstance().registerActivity(this);
		nameInput = (EditText)findViewById(R.id.set_user_name_et);
		confirmButton = (TextView)findViewById(R.id.set_user_name_confirm_tv);
		Bundle extra = getIntent().getExtras();
		String originalName = extra.getString("user_name");
		if(originalName != null){
			nameInput.setText(originalName);
			// Puts the cursor after the existing name so the user can keep typing.
			nameInput.setSelection(nameInput.getText().length());
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickName = nameInput.getText().toString();
				// Names that are empty or only whitespace are rejected before any request is made.
				if(TextUtils.isEmpty(nickName) || StringUtils.isBlank(nickName)){
					UiHelper.showToast(SetUserNameActivity.this, R.string.nick_name_is_not_null);
				}else{
					submitNickname(nickName);
				}
			}
		});
		
		backButton = (ImageView)findViewById(R.id.set_user_name_title_back_img);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * 修改昵称请求接口
	 *
	 * @param nickId
	 *            设置的昵称
	 */
	private void submitNickname(String nickId) {
		String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
		// With no stored token, no request is sent and no message is shown.
		if (token != null) {
			NickNameInfo nickInfo = new NickNameInfo(nickId);
			// 完成信息修改
			EditNameInfo editInfo = new EditNameInfo("My.editNickname",
					nickInfo, token);
			String json = JsonUtils.getInstance().toJson(editInfo);
			// A null JSON body sends nothing.
			if (json != null) {
				// The request type is set on the shared processor before posting, so it applies to
				// this call.
				OkHttpProcessor.getInstance().setRequestType(0);
				ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/", json, new ApiCallback<SetNickResultInfo>() {
					@Override
					public void onSuccess(SetNickResultInfo model) {
						Message message = new Message();
						message.what = 0;
						message.obj = model;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String msg) {
						Message message = new Message();
						message.what = 1;
						message.obj = msg;
						handler.sendMessage(message);
					}
				});
			}
		}
	}
}
