/*
 * A bottom sheet for picking a pen width or a pen colour. Two tabs switch which radio group is
 * shown. Checking a button in either group reports the choice to the Callback given at
 * construction and closes the dialog. Width button N reports selectLine(N, N), and colour button N
 * reports the colour resource pen_color_N together with N.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class PenSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * colorTv holds the line_tv view and lineTv holds the color_tv view. onClick dispatches by
     * view id, not by field.
     */
    private TextView colorTv, lineTv;
    private RadioGroup wRg, cRg;
    private Callback callback;
    /**
     * Fires only when the checked button changes, so tapping the width that is already checked
     * neither reports nor closes. The dialog closes even when the callback is null or the id
     * matches no case.
     */
    private RadioGroup.OnCheckedChangeListener wListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.w_rb1:
                    if (callback != null) {
                        callback.selectLine(1, 1);
                    }
                    break;
                case R.id.w_rb2:
                    if (callback != null) {
                        callback.selectLine(2, 2);
                    }
                    break;
                case R.id.w_rb3:
                    if (callback != null) {
                        callback.selectLine(3, 3);
                    }
                    break;
                case R.id.w_rb4:
                    if (callback != null) {
                        callback.selectLine(4, 4);
                    }
                    break;
                case R.id.w_rb5:
                    if (callback != null) {
                        callback.selectLine(5, 5);
                    }
                    break;
            }
            dismiss();
        }
    };
    /**
     * Passes a colour resource id, not a resolved colour value, so the callback has to resolve it.
     * The index runs from 1 to 6.
     */
    private RadioGroup.OnCheckedChangeListener cListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.color_rb1:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_1, 1);
                    }
                    break;
                case R.id.color_rb2:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_2, 2);
                    }
                    break;
                case R.id.color_rb3:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_3, 3);
                    }
                    break;
                case R.id.color_rb4:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_4, 4);
                    }
                    break;
                case R.id.color_rb5:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_5, 5);
                    }
                    break;
                case R.id.color_rb6:
                    if (callback != null) {
                        callback.selectColor(R.color.pen_color_6, 6);
                    }
                    break;
            }
            dismiss();
        }
    };
    
    public PenSelectDialog(@NonNull Context context, Callback callback) {
        super(context, R.style.dialog);
        this.callback = callback;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle_bot);
        // Comes before setContentView, because the feature must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_select_paint_color);
        
        initView();
    }
    
    
    private void initView() {
        colorTv = (TextView) findViewById(R.id.line_tv);
        lineTv = (TextView) findViewById(R.id.color_tv);
        colorTv.setOnClickListener(this);
        lineTv.setOnClickListener(this);
        wRg = (RadioGroup) findViewById(R.id.w_rg);
        wRg.setOnCheckedChangeListener(wListener);
        cRg = (RadioGroup) findViewById(R.id.c_rg);
        cRg.setOnCheckedChangeListener(cListener);
    }
    
    @Override
    public void onClick(View v) {
        // line_tv shows the width group and color_tv shows the colour group, and each hides the
        // other. The layout decides which group is visible first.
        switch (v.getId()) {
            case R.id.line_tv:
                cRg.setVisibility(View.GONE);
                wRg.setVisibility(View.VISIBLE);
                break;
            case R.id.color_tv:
                cRg.setVisibility(View.VISIBLE);
                wRg.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * selectLine gets the width and the button number, which are equal for each of the five
     * buttons. selectColor gets a colour resource id and its 1-based index.
     */
    public interface Callback {
        void selectLine(int lineWidth, int lineId);
        
        void selectColor(int colorId, int colorIndex);
    }
}
