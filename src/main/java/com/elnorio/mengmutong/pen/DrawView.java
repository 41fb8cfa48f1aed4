/*
 * Strokes persist in an offscreen ARGB bitmap that drawLine paints into and onDraw copies to the
 * screen. On each resize a new bitmap of the new size replaces the old one. The old content is
 * copied to its top-left corner, cropped if the view shrank.
 */
package com.elnorio.mengmutong.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The writing surface: strokes are drawn into a bitmap of the view's size.
 */
public class DrawView extends View {
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public DrawView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        // Lines drawn before the view first gets a non-zero size are dropped.
        if (bitmapCanvas == null) {
            return;
        }
        bitmapCanvas.drawLine(startX, startY, stopX, stopY, paint);
        // postInvalidate rather than invalidate, so callers off the UI thread can use this method
        // too.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
