/*
 * Shows a modal yes/no dialog about clearing the cache and reports the choice to a caller-supplied
 * Handler as an empty message whose what is NO_BTN or YES_BTN, then dismisses itself. Back presses
 * and outside touches are disabled, so the user leaves it through one of the two buttons.
 * setEnableView greys out and disables the confirm button, and setSize makes the window wrap its
 * content.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class ClearCacheDialog extends Dialog implements View.OnClickListener{

    /**
     * Message codes the receiving Handler compares against to tell which button was pressed.
     */
    public static final int NO_BTN = 6666;
    public static final int YES_BTN = 1111;

    private Handler handler;
    private TextView noTv;
    private TextView yesTv;
    private TextView tv;

    public ClearCacheDialog(@NonNull Context context,Handler handler) {
        super(context,R.style.clear_cache_dialog);
        // Window features must be requested before setContentView, which the next call runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_clear_cache_view);

        this.handler = handler;

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tv = (TextView) findViewById(R.id.dialog_title);
        noTv = (TextView) findViewById(R.id.dialog_cancel_btn);
        yesTv = (TextView) findViewById(R.id.dialog_yes_btn);

        noTv.setOnClickListener(this);
        yesTv.setOnClickListener(this);
    }

    /**
     * true enables the confirm button at full opacity; false disables it and draws it at 0.4 alpha
     * as a visual cue.
     */
    public void setEnableView(boolean disEnable){
        yesTv.setEnabled(disEnable);

        if (disEnable) {
            yesTv.setAlpha(1.0f);
        }else{
            yesTv.setAlpha(0.4f);
        }
    }

    /**
     * An overload, not an override of Dialog.setTitle(CharSequence): it writes into the layout's
     * title view, not the window title.
     */
    public void setTitle(String title){
        tv.setText(title);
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

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_cancel_btn:
                // The message is only queued here, so the receiver handles it after dismiss has
                // run.
                handler.sendEmptyMessage(NO_BTN);
                dismiss();
                break;
            case R.id.dialog_yes_btn:
                handler.sendEmptyMessage(YES_BTN);
                dismiss();
                break;
        }
    }
}
