/*
 * Shows a bottom sheet offering two choices for a head image, reported through the static
 * callback: choose(0) for the photo option and choose(1) for the picture option, while cancel only
 * dismisses. The callback is static, so every instance shares it and it stays set until replaced.
 * If it is null at click time, the choice is dropped and the dialog still closes.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.HeadChoiceCallback;

public class HeadDialog extends Dialog implements View.OnClickListener{

    private TextView photoTv;
    private TextView pictureTv;
    private TextView cancelTv;

    /**
     * Static and shared by every instance; assign it before the dialog is clicked.
     */
    public static HeadChoiceCallback callback;

    public HeadDialog(@NonNull Context context) {
        super(context, R.style.dialog);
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

        setContentView(R.layout.dialog_head_up_view);

        initView();
    }

    private void initView(){
        photoTv = (TextView) findViewById(R.id.dialog_head_view_photo_tv);
        pictureTv = (TextView) findViewById(R.id.dialog_head_view_picture_tv);
        cancelTv = (TextView) findViewById(R.id.dialog_head_view_cancel_tv);
        photoTv.setOnClickListener(this);
        pictureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_head_view_photo_tv:
                // Without a callback the click only dismisses.
                if (callback != null) {
                    callback.choose(0);
                }
                dismiss();
                break;
            case R.id.dialog_head_view_picture_tv:
                if (callback != null) {
                    callback.choose(1);
                }
                dismiss();
                break;
            case R.id.dialog_head_view_cancel_tv:
                dismiss();
                break;
        }
    }

}
