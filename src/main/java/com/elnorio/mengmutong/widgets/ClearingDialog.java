/*
 * Shows a non-cancelable progress dialog that plays the frame animation in its image view while
 * shown. The animation is started in the constructor and again in show, and the dismiss listener
 * stops it. The image's drawable must be an AnimationDrawable, or the casts throw
 * ClassCastException.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.elnorio.mengmutong.R;

public class ClearingDialog extends Dialog{

    private AnimationDrawable animDrawable;
    private ImageView loadingImg;

    public ClearingDialog(@NonNull Context context) {
        super(context, R.style.clear_cache_dialog);

        setContentView(R.layout.dialog_clearing_view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        loadingImg = (ImageView) findViewById(R.id.dialog_clearing_iv);
        startAnim();

        // Stops the animation on every dismiss, which is why show starts it again.
        setOnDismissListener(dismissListener);
    }

    private void startAnim(){
        // The drawable is read on each call rather than kept, so a drawable swapped on the image
        // view is still the one started.
        animDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animDrawable.start();
    }

    @Override
    public void show() {
        super.show();
        // Starts again after a dismiss; AnimationDrawable.start has no effect if the animation is
        // already running.
        startAnim();
    }

    private void stopAnim(){
        animDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animDrawable.stop();
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            stopAnim();
        }
    };

}
