/*
 * Shows a full-screen dialog with class and child details that closes itself after a five-second
 * countdown shown in timeTv. The constructor fills the text views and posts the runnable on the
 * caller's handler. Each run lowers curTime, shows it and reposts after 1000 ms until it reaches
 * zero, then dismisses. The back button or back key dismisses and sends 169, and the dump text,
 * hidden until setDumpVisible, dismisses without a message. The dismiss listener removes the
 * pending runnable, so no tick stays queued after the dialog closes.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class FullHintDialog extends Dialog implements View.OnClickListener{

    private TextView classInfoTv;
    private TextView timeTv;
    private TextView childNameTv;
    private TextView classNameTv;
    private TextView gradeTv;
    private TextView schoolTv;
    private TextView dumpTv;

    /**
     * Seconds left; runs at 1s to 5s show 4, 3, 2, 1, 0, and the dialog closes at 0. Counting
     * starts at construction, not at show.
     */
    private int curTime = 5;
    private Context context;
    private Handler mHandler;

    public FullHintDialog(@NonNull Context context, String classInfo, String childName,String className,String grade,String school, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.mHandler = handler;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside touch also closes the dialog; the dismiss listener stops the countdown, but
        // no 169 message is sent.
        setCanceledOnTouchOutside(true);
        // Removes the decor padding so the MATCH_PARENT size fills the screen.
        window.getDecorView().setPadding(0,0,0,0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setContentView(R.layout.dialog_full);

        initView(classInfo, childName, className,grade,school);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(runnable);
            }
        });
    }

    private void initView(String classInfo, String childName,String className,String grade,String school){
        timeTv = (TextView) findViewById(R.id.time_tv);
        classInfoTv = (TextView) findViewById(R.id.class_info_value_tv);
        childNameTv = (TextView) findViewById(R.id.child_name_value_tv);
        classNameTv = (TextView) findViewById(R.id.clazz_value_tv);
        gradeTv = (TextView) findViewById(R.id.grade_value_tv);
        schoolTv = (TextView) findViewById(R.id.school_value_tv);
        dumpTv = (TextView) findViewById(R.id.dump_tv);

        // Null values are shown as empty text.
        classInfoTv.setText(classInfo==null?"":classInfo);
        childNameTv.setText(childName==null?"":childName);
        classNameTv.setText(className==null?"":className);
        gradeTv.setText(grade==null?"":grade);
        schoolTv.setText(school==null?"":school);

        // Removing first leaves only one countdown chain on the shared handler.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable,1000);

        dumpTv.setOnClickListener(this);
        dumpTv.setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    mHandler.sendEmptyMessage(169);
                }
                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs.
                return false;
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            curTime--;
            timeTv.setText(String.valueOf(curTime));
            if (curTime <= 0) {
                // Removing first leaves no tick queued when the dismiss runs.
                mHandler.removeCallbacks(runnable);
                dismiss();
            }else {
                mHandler.postDelayed(this,1000);
            }
        }
    };

    public void setDumpVisible(){
        dumpTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                dismiss();
                mHandler.sendEmptyMessage(169);
                break;
            case R.id.dump_tv:
                // The dump path closes the dialog without sending 169, unlike the back path.
                mHandler.removeCallbacks(runnable);
                dismiss();
                break;
        }
    }
}
