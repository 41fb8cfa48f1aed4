/*
 * Looks up a child from a user name and password, then opens ChildClassBindActivity in bind mode
 * with what the server found. A click on search first checks both inputs. doSearch then wraps them
 * with the stored token in a Supervise.searchChild request and posts it as JSON. The network
 * callback turns the reply into a Message. The handler, on the UI thread, either shows the
 * server's error or copies school, class, name and student id into a bundle for the bind screen.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.ChildrenMsgInfo;
import com.elnorio.mengmutong.bean.SearchChildInfo;
import com.elnorio.mengmutong.bean.SearchChildResultInfo;
import com.elnorio.mengmutong.bean.UserInfo;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.StringUtils;
import com.elnorio.mengmutong.util.UiHelper;

public class ChildMsgSearchActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backImage;

    private EditText userInput;
    private TextView searchLabel;

    /**
     * Read together with userInput on each search; neither value is stored in a field between
     * searches.
     */
    private EditText pwdInput;
    private Button searchButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_msg_search_view);
        MengMuApp.getInstance().registerActivity(this);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.child_msg_search_title_tv);
        backImage = (ImageView) findViewById(R.id.child_msg_search_title_back_img);

        userInput = (EditText) findViewById(R.id.child_msg_search_user_et);
        searchLabel = (TextView) findViewById(R.id.child_msg_search_search_tv);

        pwdInput = (EditText) findViewById(R.id.child_msg_search_pwd_et);
        searchButton = (Button) findViewById(R.id.child_msg_search_search_btn);

        // One listener serves both the search button and the back arrow, and tells them apart by
        // view id.
        searchButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.child_msg_search_title_back_img:
                    // 返回
                    ChildMsgSearchActivity.this.finish();
                    break;
                case R.id.child_msg_search_search_btn:
                    // 查询
                    String user = userInput.getText().toString();
                    String pwd = pwdInput.getText().toString();

                    // Both fields must pass both checks. A failure on either field shows the same
                    // toast and sends no request.
                    if (TextUtils.isEmpty(user) || StringUtils.isBlank(user) || TextUtils.isEmpty(pwd) || StringUtils.isBlank(pwd)){
                        // 用户名或密码为空
                        UiHelper.showToast(ChildMsgSearchActivity.this, R.string.user_or_pwd_can_not_null);
                    } else {
                        // 发起查询请求
                        doSearch();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 0 carries the parsed reply and code 1 an error string. These codes differ from
            // the ones in ChildClassBindActivity, but each handler is only fed by its own
            // callbacks.
            if (msg.what == 0) {
                // 获取查询结果
                SearchChildResultInfo result = (SearchChildResultInfo)msg.obj;
                if (result != null) {
                    int errcode = result.getErrorCode();

                    // A nonzero error code shows the server's message once and keeps the user on
                    // this screen.
                    if (errcode != 0) {
                        String reason = result.getErrorMessage();
                        if (reason != null) {
                            UiHelper.showToastOnce(ChildMsgSearchActivity.this, reason);
                        }
                    } else {

                        // 将查询到的信息发送给绑定信息界面
                        ChildrenMsgInfo childrenMsgInfo = result.getResult();
                        // A successful reply with no result object ends here and gives no
                        // feedback.
                        if (childrenMsgInfo != null) {
                            String schoolName =childrenMsgInfo.getSchoolname();
                            String className = childrenMsgInfo.getClassname();
                            String childName = childrenMsgInfo.getRealname();
                            int studentId = childrenMsgInfo.getStudentid();

                            Bundle bundle = new Bundle();
                            // Only non-null strings are stored. A missing name arrives as an
                            // absent key, which the bind screen reads back as null, and it then
                            // leaves that field blank.
                            if (schoolName != null) {
                                bundle.putString("school_into", schoolName);
                            }

                            if (className != null) {
                                bundle.putString("class_into", className);
                            }

                            if (childName != null) {
                                bundle.putString("child_name", childName);
                            }
                            bundle.putInt("student_id",studentId);
                            // is_bind true puts the bind screen in bind mode, so its button sends
                            // Supervise.bindChild without a confirmation.
                            bundle.putBoolean("is_bind", true);
                            // 跳转到bind界面
                            UiHelper.startActivityWithBundle(ChildMsgSearchActivity.this, ChildClassBindActivity.class, bundle);
                        }
                    }
                }
            } else if (msg.what == 1) {
                // 查询失败
                String err = (String)msg.obj;
                if (err != null) {
                    UiHelper.showToastOnce(ChildMsgSearchActivity.this, err);
                }
            }
        }
    };

    /**
     * Reads both inputs again instead of taking them as parameters, and returns at once if either
     * is zero-length. It also returns without sending when no token is stored or when JSON
     * conversion gives null.
     */
    private void doSearch() {
        // 发起查询请求
        String user = userInput.getText().toString();
        String pwd = pwdInput.getText().toString();

        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            return;
        }

        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();

        String token = helper.getString("token_key_value", null);
        if (token != null) {

            // The credentials are nested in a UserInfo next to the action name and token, the same
            // layout the bind request uses for the student id.
            UserInfo userInfo = new UserInfo(user, pwd);

            // 构造请求消息体
            SearchChildInfo searchChildInfo = new SearchChildInfo("Supervise.searchChild",userInfo,  token);

            // 转换为json串
            String jsonData = JsonUtils.getInstance().toJson(searchChildInfo);

            if (jsonData != null) {

                // 发起查询请求
                OkHttpProcessor processor = OkHttpProcessor.getInstance();
                processor.setRequestType(0);

                // Posts to the same endpoint as the bind and unbind requests; the action name
                // inside the body tells them apart.
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/",
                        jsonData,
                        new ApiCallback<SearchChildResultInfo>() {
                            @Override
                            public void onSuccess(SearchChildResultInfo result) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(String errInfo) {
                                // 查询失败

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = errInfo;
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }
}
