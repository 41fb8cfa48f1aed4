/*
 * A RelativeLayout whose height is measured under the same constraint as its width, so any height
 * spec it is given is ignored.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The width spec is used for both dimensions to keep the layout square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an exact 300 px width spec makes both sides measure 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
