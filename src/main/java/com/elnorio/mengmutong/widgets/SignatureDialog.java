/*
 * Bottom-anchored dialog where the user draws a signature and sends it to a Handler as a Bitmap. A
 * hint view covers the pad at first and disappears when tapped. Until then, both the clear and
 * send buttons only show a toast asking for a signature. Send also refuses when the pad returns no
 * bitmap. Otherwise it posts a message with what 0 and the bitmap as obj, and it does not dismiss
 * the dialog itself.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.signaturepad.views.SignaturePad;
import com.elnorio.mengmutong.util.UiHelper;

public class SignatureDialog extends Dialog implements View.OnClickListener {

    private SignaturePad signaturePad;
    private TextView clearTv, signatureTv, hintTv;

    private Handler handler;
    private Context context;


    public SignatureDialog(@NonNull Context context, Handler handler) {
        super(context, R.style.dialog);
        this.handler = handler;
        this.context = context;
        final Window window = getWindow();
        // The window sits at the bottom, spans the full width and wraps its height to the layout,
        // using the animations from dialogStyle_bot.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle_bot);
        // This must come before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_signature);
        initView();
    }

    private void initView() {
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        clearTv = (TextView) findViewById(R.id.clear_signature_canvas);
        signatureTv = (TextView) findViewById(R.id.send_signature_canvas);
        hintTv = (TextView) findViewById(R.id.hint_signature_tv);
        clearTv.setOnClickListener(this);
        signatureTv.setOnClickListener(this);
        hintTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hint_signature_tv:
                hintTv.setVisibility(View.GONE);
                break;
            case R.id.clear_signature_canvas:
                // A visible hint means it has not been tapped away yet, so both clear and send are
                // blocked.
                if (hintTv.getVisibility() == View.VISIBLE) {
                    UiHelper.showToast(context, R.string.please_input_your_signature);
                    return;
                }
                signaturePad.clear();
                break;
            case R.id.send_signature_canvas:
                if (hintTv.getVisibility() == View.VISIBLE) {
                    UiHelper.showToast(context, R.string.please_input_your_signature);
                    return;
                }
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                // This is checked even after the hint is gone, because the pad may still return no
                // bitmap.
                if (signatureBitmap == null) {
                    UiHelper.showToast(context, R.string.please_input_your_signature);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = signatureBitmap;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

}
