/*
 * Shows a full-width input sheet at the bottom of the screen for writing a comment. Sending passes
 * the trimmed text to the caller's Handler as the message obj, with what set to 128 when type is 1
 * and to 100 otherwise. Empty input shows a toast and sends nothing, and onClick does not dismiss
 * the dialog.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.UiHelper;

public class CommentDialog extends Dialog implements View.OnClickListener{

    private TextView sendTv;
    private EditText et;

    private Handler handler;
    private Context context;
    /**
     * Selects the message code; it starts at 0, so messages use 100 unless setType(1) was called.
     */
    private int type;

    public CommentDialog(@NonNull Context context,Handler handler) {
        super(context, R.style.dialog);
        this.handler = handler;
        this.context = context;

        Window window = getWindow();
        // Anchors the window to the bottom edge with the slide style's animations.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle_bot);

        // Has to come before setContentView below, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes the decor padding so the MATCH_PARENT width reaches both screen edges.
        window.getDecorView().setPadding(0,0,0,0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setContentView(R.layout.dialog_answer_comment);

        initView();
    }

    private void initView(){
        sendTv = (TextView) findViewById(R.id.dialog_new_comment_send_tv);
        et = (EditText) findViewById(R.id.dialog_new_comment_et);
        sendTv.setOnClickListener(this);
    }

    public void setType(int t){
        type = t;
    }

    public void setHint(String hit){
        et.setHint(hit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_new_comment_send_tv:
                // Trimming makes whitespace-only input empty: "  " becomes "" and triggers the
                // toast.
                String content = et.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    UiHelper.showToastOnce(context,"请输入内容!");
                }else {
                    // Message.obtain takes a message from the shared pool instead of allocating
                    // one.
                    Message msg = Message.obtain();
                    if (type == 1) {
                        msg.what = 128;
                    }else{
                        msg.what = 100;
                    }
                    msg.obj = content;
                    handler.sendMessage(msg);
                }
                break;
        }
    }
}
