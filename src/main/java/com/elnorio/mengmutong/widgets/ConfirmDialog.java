/*
 * Shows a two-button confirm dialog whose result goes to the caller's Handler as a message code
 * chosen by type. Either button dismisses the dialog first, then sends. With type 1, the default,
 * confirm sends 184 and cancel sends nothing. With type 2, confirm sends 196 carrying the object
 * from setObj and cancel sends 197. Any other type only dismisses. setContent sets the two button
 * labels, and the title stays empty until setTitle.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

    private int type = 1;
    private Context context;
    private Handler handler;
    private TextView noTv;
    private TextView yesTv;
    private TextView titleTv;

    /**
     * Payload for the type 2 confirm message; it has to be set before the click, and it is null
     * otherwise.
     */
    private Object obj;

    public ConfirmDialog(@NonNull Context context,Handler handler) {
        super(context, R.style.center_dialog);
        this.context = context;
        this.handler = handler;

        // Has to come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        initView();
    }

    private void initView(){
        noTv = (TextView) findViewById(R.id.cancelBtn);
        yesTv = (TextView) findViewById(R.id.confirmBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("");
        noTv.setOnClickListener(this);
        yesTv.setOnClickListener(this);
    }

    public void setSize(){
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * An overload of Dialog.setTitle(CharSequence) that fills the layout's title view instead of
     * the window title.
     */
    public void setTitle(String title){
        titleTv.setText(title);
    }

    /**
     * yes labels the confirm button and no labels the cancel button.
     */
    public void setContent(String yes,String no){
        yesTv.setText(yes);
        noTv.setText(no);
    }

    public void setType(int t){
        type = t;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                processCancel();
                break;
            case R.id.confirmBtn:
                processConfirm();
                break;
        }
    }

    private void processConfirm(){
        dismiss();
        switch (type) {
            case 1:
                handler.sendEmptyMessage(184);
                break;
            case 2:
                // Only this branch carries data, so it builds a pooled Message instead of an empty
                // one.
                Message msg = Message.obtain();
                msg.what = 196;
                msg.obj = obj;
                handler.sendMessage(msg);
                break;
        }
    }

    private void processCancel(){
        dismiss();
        switch (type) {
            case 2:
                handler.sendEmptyMessage(197);
                break;
        }
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
