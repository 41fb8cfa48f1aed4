/*
 * Tracks one stroke at a time with inStroke and the last point, and draws each step as a line from
 * the previous point. A move without a down starts a new stroke; an up without a down draws
 * nothing.
 */
package com.elnorio.mengmutong.pen;

import android.graphics.Paint;

/**
 * Follows the stroke in view coordinates and paints it on the DrawView. Each stroke takes the
 * colour and width of PenConfig at pen-down.
 */
public class StrokeRecorder {
    private final DrawView drawView;
    private final Paint paint;
    private boolean inStroke = false;
    private float lastX, lastY;

    public StrokeRecorder(DrawView drawView, int color, Paint paint) {
        this.drawView = drawView;
        // The constructor colour lasts only until the first penDown overwrites it from PenConfig.
        this.paint = paint != null ? paint : new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(color);
    }

    public void penDown(float x, float y) {
        paint.setColor(PenConfig.penColor);
        paint.setStrokeWidth(PenConfig.penWidth);
        inStroke = true;
        // A zero-length line with a round cap leaves a dot where the stroke starts.
        drawView.drawLine(x, y, x, y, paint);
        lastX = x;
        lastY = y;
    }

    public void penMove(float x, float y) {
        if (!inStroke) {
            penDown(x, y);
            return;
        }
        drawView.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
    }

    public void penUp(float x, float y) {
        if (inStroke) {
            penMove(x, y);
        }
        inStroke = false;
    }
}
