/*
 * An EditText that tells an optional listener when the Back key goes down, before the input method
 * handles the key, so a host can react to Back while the soft keyboard is open.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class InputEditText extends EditText {
    private OnBackListener backListener;
    public interface OnBackListener{
        void onBack(TextView v);
    }
    
    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }
    
    public InputEditText(Context context) {
        super(context);
    }
    
    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    
    /**
     * Only the ACTION_DOWN of Back triggers the listener, so one press reports once. It returns
     * false every time, so the key is never consumed and the keyboard and window still handle Back
     * as usual.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(backListener != null){
                backListener.onBack(this);
            }
            return false;
        }
        return false;
    }
}
