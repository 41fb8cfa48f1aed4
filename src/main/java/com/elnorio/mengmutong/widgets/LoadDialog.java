/*
 * A modal loading dialog that shows a hint text and runs a frame animation from the moment it is
 * built until it is dismissed.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class LoadDialog extends Dialog {
    private ImageView loadingImg;
    private TextView hintTv;
    private AnimationDrawable animDrawable;
    /**
     * Stops the animation on every dismissal. startAnim runs only in the constructor, so a dialog
     * shown again after a dismiss stays still.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            stopAnim();
        }
    };
    
    public LoadDialog(@NonNull Context context, String hint) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading_view);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        loadingImg = (ImageView) findViewById(R.id.dialog_loading_iv);
        hintTv = (TextView) findViewById(R.id.dialog_loading_tv);
        startAnim();
        setOnDismissListener(dismissListener);
        hintTv.setText(hint);
    }
    
    private void startAnim() {
        // The dialog_loading_iv image must hold an AnimationDrawable, or the cast throws while the
        // dialog is being built.
        animDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animDrawable.start();
    }
    
    private void stopAnim() {
        animDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animDrawable.stop();
    }
}
