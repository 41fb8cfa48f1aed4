/*
 * Shows a child's school, class and name in read-only fields and lets the user bind or unbind that
 * child with one button. The intent extras decide both the field contents and the mode. In bind
 * mode the button sends the request at once. In unbind mode it first opens a confirmation dialog,
 * whose yes answer comes back through the handler. Either request is posted as JSON with the
 * stored token. Its callback hands the reply to the same handler, which shows the server error or,
 * on success, opens the index screen and closes this one.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.BindAndUnbindInfo;
import com.elnorio.mengmutong.bean.StudentIdInfo;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;

/**
 *  绑定、解绑幼儿
 */

public class ChildClassBindActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleView;
    private EditText schoolInput;
    private EditText classInput;
    private EditText nameInput;
    private Button bindButton;

    /**
     * Copied from the launching intent. A null string leaves the matching field empty. studentId
     * is 0 when the extra is absent, since Bundle.getInt defaults to 0.
     */
    private String schoolName;
    private String className;
    private String childName;
    private int studentId;

    private ClearCacheDialog dialog;

    /**
     * Sets the mode for the whole screen: true means bind, false means unbind. It is set once from
     * the intent and read by the button label, the click branch and the success toast.
     */
    private boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_class_bind_view);
        MengMuApp.getInstance().registerActivity(this);

        readExtras();
        initViews();
    }

    private void readExtras() {
        // The keys read here are the ones ChildMsgSearchActivity puts into its bundle, and that
        // screen always sets is_bind to true.
        Bundle bundle = getIntent().getExtras();
        schoolName = bundle.getString("school_into");
        className = bundle.getString("class_into");
        childName = bundle.getString("child_name");
        studentId = bundle.getInt("student_id");
        isBind = bundle.getBoolean("is_bind");

    }

    private void initViews() {

        backImage = (ImageView) findViewById(R.id.child_class_bind_title_back_img);
        titleView = (TextView) findViewById(R.id.child_class_bind_title_tv);
        schoolInput = (EditText) findViewById(R.id.child_class_bind_school_into_et);
        classInput = (EditText) findViewById(R.id.child_class_bind_class_into_et);
        nameInput = (EditText) findViewById(R.id.child_class_bind_name_et);
        bindButton = (Button) findViewById(R.id.child_class_bind_bind_btn);

        // The fields only display the child that was found earlier. The request itself carries
        // only studentId, so these texts never reach the server.
        schoolInput.setEnabled(false);
        classInput.setEnabled(false);
        nameInput.setEnabled(false);

        bindButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        if (schoolName != null) {
            schoolInput.setText(schoolName);
        }

        if (className != null) {
            classInput.setText(className);
        }

        if (childName != null) {
            nameInput.setText(childName);
        }

        if (isBind) {
            bindButton.setText(getResources().getString(R.string.bind));
        } else {
            bindButton.setText(getResources().getString(R.string.unbind));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.child_class_bind_title_back_img:
                // 返回
                this.finish();
                break;
            // Binding goes straight to the server. Unbinding needs a confirmation first, and
            // reaches sendBindRequest through the handler once the dialog reports YES_BTN.
            case R.id.child_class_bind_bind_btn:
                if (isBind) {
                    // 绑定
                    sendBindRequest("Supervise.bindChild");
                } else {
                    // 显示解绑提示框
                    showUnbindDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出解绑提示框
     */
    private void showUnbindDialog() {

        // The dialog is created on the first tap and reused afterwards. It is given the handler so
        // that its yes button can post ClearCacheDialog.YES_BTN back here.
        if (dialog == null) {
            dialog = new ClearCacheDialog(this, handler);
        }

        dialog.show();
        dialog.setTitle("确定解除绑定该小孩吗?");
        dialog.setSize();
    }


    /**
     * Created on the main thread, so messages posted from the network callbacks are handled on the
     * UI thread. It handles three codes: YES_BTN from the dialog, 1 for a server reply and 2 for a
     * transport error. YES_BTN is tested first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ClearCacheDialog.YES_BTN) {
                // 发起解绑请求
                sendBindRequest("Supervise.unbindChild");

            } else if (msg.what == 1) {
                // 获取绑定、解绑结果
                BeanResult result = (BeanResult)msg.obj;
                if (result != null) {
                    int errcode = result.getErrorCode();

                    // A nonzero error code means the server refused the request. Its message is
                    // shown once and the screen stays open, so the user can press the button
                    // again.
                    if (errcode != 0) {
                        String reason = result.getErrorMessage();
                        if (reason != null) {
                            UiHelper.showToastOnce(ChildClassBindActivity.this, reason);
                        }
                    } else {

                        // isBind has not changed since onCreate, so the toast matches the action
                        // that was sent.
                        if (isBind) {
                            // 绑定
                            UiHelper.showToast(ChildClassBindActivity.this, R.string.bind_success);
                        } else {
                            // 解绑
                            UiHelper.showToast(ChildClassBindActivity.this, R.string.unbind_success);
                        }
                        // 跳转到首页
                        UiHelper.startActivity(ChildClassBindActivity.this, IndexActivity.class);
                        // Finishing after starting the index screen takes this screen off the back
                        // stack.
                        ChildClassBindActivity.this.finish();
                    }
                }
            } else if (msg.what == 2) {
                // 获取绑定、解绑结果失败
                String err = (String)msg.obj;
                if (err != null) {
                    UiHelper.showToastOnce(ChildClassBindActivity.this, err);
                }
            }
        }
    };

    /**
     * Builds the request body from the action name, the studentId and the token, converts it to
     * JSON and posts it to the area API endpoint. Nothing is sent, and no toast appears, when no
     * token is stored or the conversion gives null. Both callbacks only post a Message, so all UI
     * work stays in the handler.
     */
    private void sendBindRequest(String action) {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();

        String token = helper.getString("token_key_value", null);
        if (token != null) {

            // 构造请求消息体
            StudentIdInfo info = new StudentIdInfo(studentId);
            BindAndUnbindInfo bindInfo = new BindAndUnbindInfo(action, info, token);


            // 转换为json串
            String jsonData = JsonUtils.getInstance().toJson(bindInfo);

            if (jsonData != null) {

                // 发起绑定、解绑请求
                OkHttpProcessor processor = OkHttpProcessor.getInstance();
                // The shared OkHttpProcessor gets request type 0 before posting through
                // ProcessorProxy. The search screen uses the same value.
                processor.setRequestType(0);

                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        jsonData,
                        new ApiCallback<BeanResult>() {
                            @Override
                            public void onSuccess(BeanResult result) {
                                Message msg = new Message();
                                // Code 1 marks a parsed reply for the handler, and code 2 below
                                // marks an error string.
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errInfo) {
                                // 获取绑定结果失败

                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = errInfo;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }
}
