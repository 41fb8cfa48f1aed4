/*
 * A ListView that measures itself to its full content height, for use inside a scrolling parent,
 * and whose touch handling can be turned off. onMeasure replaces the height spec with AT_MOST
 * Integer.MAX_VALUE >> 2, so every row is laid out. setControl(false) makes onTouchEvent return
 * false without running ListView's own handling.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    private boolean control = true;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With control false the event is not consumed, so it goes back to the parent views.
        boolean result = control;

        if (control) {
            result = super.onTouchEvent(ev);
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so 1073741823 (MAX_VALUE >> 2) is the
        // largest size it can carry.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
