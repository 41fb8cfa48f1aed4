/*
 * Reports every size change of a LinearLayout to one optional listener, after the layout has
 * handled the change itself.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizableLinearLayout extends LinearLayout {

    public interface OnSizeChangeListener {
        void onSizeChange(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangeListener onSizeChangeListener;

    /**
     * Only one listener is kept, so a new call replaces the old one, and passing null turns the
     * callback off.
     */
    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    public ResizableLinearLayout(Context context) {
        super(context);
    }

    public ResizableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent runs first, so the layout's own state is updated before the listener sees the
        // new and old sizes. With no listener set, nothing else happens.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onSizeChange(w, h, oldw, oldh);
        }
    }

}
