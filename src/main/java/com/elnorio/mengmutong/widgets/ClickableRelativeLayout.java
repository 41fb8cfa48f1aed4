/*
 * Can block its children from touches: after setChildClickable(false), onInterceptTouchEvent
 * claims every touch stream, so events go to this layout's own onTouchEvent instead. The default,
 * true, lets touches reach the children.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickableRelativeLayout extends RelativeLayout {

    private boolean childClickable = true;

    public ClickableRelativeLayout(Context context) {
        super(context);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting on ACTION_DOWN routes the whole gesture to this layout.
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
