/*
 * A view that draws a horizontal progress bar as two thick lines with round caps, a fixed-colour
 * track and a fill in the text's colour, with the percentage printed above the end of the fill.
 * setProgress stores the value and redraws.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class NumProgressBar extends View {
    
    private Paint mPaint, txtPaint;
    /**
     * A percentage. It is not clamped here; values above 100 are capped only when the fill is
     * drawn.
     */
    private int progress;
    
    public NumProgressBar(Context context) {
        super(context);
        init();
    }
    
    public NumProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public NumProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(dp2px(10));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        
        txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.parseColor("#FEA03B"));
        txtPaint.setStrokeWidth(1);
        txtPaint.setTextSize(sp2px(15));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pl = getPaddingLeft();
        float sw = getMeasuredWidth() - getPaddingRight();
        float ph = getPaddingTop();
        float sh = getMeasuredHeight() - getPaddingBottom();
        mPaint.setColor(Color.parseColor("#F5F5F5"));
        // The track spans the padded width, 30 dp below the top padding.
        canvas.drawLine(pl, ph + dp2px(30), sw, ph + dp2px(30), mPaint);
        
        // Float maths keeps the fraction: with pl 20, sw 520 and progress 45, endX = 500*45/100+20
        // = 245. A result past sw is clamped to sw.
        float endX = (sw - pl) * progress / 100 + pl;
        endX = endX > sw ? sw : endX;
        mPaint.setColor(Color.parseColor("#FEA03B"));
        canvas.drawLine(pl, ph + dp2px(30), endX, ph + dp2px(30), mPaint);
        
        
        // The label moves according to where the fill ends, in pixels. Past 90 px it sits 30 sp
        // left of endX, from 10 to 90 px it sits 10 sp left, and under 10 px it sits 10 dp right.
        float startX;
        if (endX > 90) {
            startX = endX - sp2px(30);
        } else if (endX >= 10 && endX <= 90) {
            startX = endX - sp2px(10);
        } else {
            startX = endX + dp2px(10);
        }
        // The text baseline is 20 dp below the top padding, above the bar line.
        canvas.drawText(progress + "%", startX, ph + dp2px(20), txtPaint);
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
    
    /**
     * Converts with the system display metrics, not the view's, and truncates to an int: 10 dp at
     * density 2.75 gives 27.
     */
    int dp2px(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }
    
    int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
