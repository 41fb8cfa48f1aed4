/*
 * All strokes gather in one Path: a touch-down starts a subpath, and moves and lifts extend it.
 * onDraw and getSignatureBitmap stroke that same path with one black paint. empty stays true until
 * a move or lift adds a segment, so a tap alone does not count as a signature.
 */
package com.elnorio.mengmutong.signaturepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records the strokes drawn on it and gives them back as a bitmap on white.
 */
public class SignaturePad extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean empty = true;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is in pixels, 3 dp scaled by density; at density 3.0 this is 9 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll views from taking over the gesture while the user
                // signs.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the batched historical points first, so fast strokes keep their shape
                // instead of joining only the latest positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                empty = false;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                empty = false;
                break;
            default:
                // Other actions, including ACTION_CANCEL and extra pointers, are not consumed.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * Clears the pad.
     */
    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    /**
     * The strokes on a white bitmap of the view's size, or null when nothing is drawn.
     */
    public Bitmap getSignatureBitmap() {
        // Also returns null before layout, while the view has no size.
        if (empty || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
