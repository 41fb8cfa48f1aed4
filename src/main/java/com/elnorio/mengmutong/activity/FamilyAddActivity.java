/*
 * Collects a phone number, sends it to the add-member API and, when the server returns an id,
 * opens the share screen with that phone and id, then closes itself. Results arrive on one
 * Handler: message 15 carries the add result and 16 an error string.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.FamilyAddResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;

import java.util.List;

/**
 * 添加家长成员
 */
public class FamilyAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add);
        MengMuApp.getInstance().registerActivity(this);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.family_add);
        confirmButton = (Button) findViewById(R.id.family_confirm_btn);
        phoneInput = (EditText) findViewById(R.id.input_member_num_et);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.family_confirm_btn:
                // 添加
                String phone = phoneInput.getText().toString().trim();
                // Only the trimmed length is checked, not the characters. Exactly 11 characters
                // passes after surrounding spaces are removed, while 10 or 12 shows the
                // invalid-number toast.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    ApiService.getInstance().addFamilyMember(phone, handler);
                } else {
                    UiHelper.showToastOnce(FamilyAddActivity.this, "请输入正确的手机号");
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 15) {
                // 添加结果
                FamilyAddResult result = (FamilyAddResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    // The first element of the result list is used as the new member's id.
                    List<String> data = result.getResult();
                    // A success with an empty or null list does nothing: no toast, and the screen
                    // stays open.
                    if (data != null && data.size() > 0) {
                        Bundle bundle = new Bundle();
                        // The phone is read again from the input when the reply arrives, not taken
                        // from the request. The keys mobile and id match what FamilyShareActivity
                        // reads.
                        bundle.putString("mobile", phoneInput.getText().toString().trim());
                        bundle.putString("id", data.get(0));
                        UiHelper.startActivityWithBundle(FamilyAddActivity.this, FamilyShareActivity.class, bundle);
                        UiHelper.showToastOnce(FamilyAddActivity.this, "添加成功");
                        // Closing here means going back from the share page skips this form.
                        finish();
                    }
                } else {
                    UiHelper.showToastOnce(FamilyAddActivity.this, "添加失败");
                }
            } else if (msg.what == 16) {
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(FamilyAddActivity.this, error);
                }
            }
        }
    };
}
