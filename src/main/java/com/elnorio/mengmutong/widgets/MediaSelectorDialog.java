/*
 * A bottom dialog of five media choices that passes a tap to the static selector and then closes.
 * Because selector is static, one listener serves every instance and must be set before the user
 * taps. While it is null, taps do nothing and the dialog stays open.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.callback.OnMediaSelectListener;

public class MediaSelectorDialog extends Dialog implements View.OnClickListener {
    private LinearLayout container;
    /**
     * Static and shared by all instances, so the last value assigned is the one used.
     */
    public static OnMediaSelectListener selector;
    
    public MediaSelectorDialog(@NonNull Context context) {
        super(context, R.style.clear_cache_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_media_selector);
        initView();
        // Sizes the content in raw pixels, not dp: on a 1080 px wide screen the box is 780 px wide
        // with a 200 px bottom margin. The params object is changed in place after setContentView.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        params.width = width - 300;
        params.bottomMargin = 200;
        
    }
    
    /**
     * Hides the audio recording and pen items; the other three items stay.
     */
    public void hideAudioItem() {
        findViewById(R.id.dialog_audio_record_rl).setVisibility(View.GONE);
        findViewById(R.id.dialog_select_pen_rl).setVisibility(View.GONE);
    }
    
    private void initView() {
        container = (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.dialog_take_photo_rl).setOnClickListener(this);
        findViewById(R.id.dialog_audio_record_rl).setOnClickListener(this);
        findViewById(R.id.dialog_select_photo_rl).setOnClickListener(this);
        findViewById(R.id.dialog_select_video_rl).setOnClickListener(this);
        findViewById(R.id.dialog_select_pen_rl).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if (selector != null) {
            switch (v.getId()) {
                // The take-photo item calls onRecordVideo.
                case R.id.dialog_take_photo_rl:
                    selector.onRecordVideo();
                    break;
                case R.id.dialog_audio_record_rl:
                    selector.onRecordAudio();
                    break;
                case R.id.dialog_select_photo_rl:
                    selector.onPickImage();
                    break;
                case R.id.dialog_select_video_rl:
                    selector.onPickVideo();
                    break;
                case R.id.dialog_select_pen_rl:
                    selector.onWriteImage();
                    break;
            }
            dismiss();
        }
    }
}
