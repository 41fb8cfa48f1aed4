/*
 * A TextView that draws a one-pixel rounded outline in a settable colour around itself, but only
 * while it holds text. Every constructor chains into the three-argument one, which builds the
 * single stroke Paint reused on each draw; setBorderColor stores the colour that onDraw applies on
 * the next pass.
 */
package com.elnorio.mengmutong.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

@SuppressLint("AppCompatCustomView")
public class TextViewBorder extends TextView {
    private Paint mPaint;
    /**
     * Starts as the app's primary colour, read from resources when the view is created.
     */
    private int borderColor = getResources().getColor(R.color.colorPrimary);
    public TextViewBorder(Context context) {
        this(context,null);
    }

    public TextViewBorder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextViewBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String s = getText().toString();
        int length = s.length();
        // With empty text nothing is drawn at all, neither the outline nor the text itself.
        if (length !=0) {
            mPaint.setColor(borderColor);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Inset by 2 pixels on each side so the stroke stays inside the view; a 100x40 view
            // gives the rect (2,2,98,38), drawn with corners of radius 5.
            RectF rectF = new RectF(2,2,width-2,height-2);
            canvas.drawRoundRect(rectF, 5, 5, mPaint);
            super.onDraw(canvas);

        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();//重绘

        requestLayout();
    }
}
