/*
 * Measures a TextureView so the video keeps its aspect ratio inside the space the parent offers.
 * setVideoSize and setRotation store their inputs and request a relayout only when a value
 * changes. onMeasure swaps the width and height specs at 90 or 270 degrees, then fits
 * videoWidth:videoHeight to the spec modes. Until both video dimensions are positive, default
 * sizing applies.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.content.Context;
import android.view.TextureView;

public class NiceTextureView extends TextureView {
    private int videoHeight;
    private int videoWidth;

    public NiceTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Relayout happens when either dimension differs from the stored ones.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float viewRotation = getRotation();
        // A quarter turn makes the view's width fill the parent's height, so the constraints trade
        // places.
        if (viewRotation == 90 || viewRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Cross-multiplying compares aspect ratios without floats. For example, 1920x1080
                // video in an exact 1000x1000 space gives 1920000 > 1080000, so height becomes
                // 1080*1000/1920 = 562 and width stays 1000.
                if (videoWidth * height < videoHeight * widthSpecSize) {
                    width = videoWidth * height / videoHeight;
                } else if (videoWidth * height > videoHeight * widthSpecSize) {
                    height = videoHeight * widthSpecSize / videoWidth;
                    width = widthSpecSize;
                } else {
                    width = widthSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                int tempHeight = videoHeight * widthSpecSize / videoWidth;
                if (heightSpecMode != MeasureSpec.AT_MOST || tempHeight <= height) {
                    width = widthSpecSize;
                    height = tempHeight;
                } else {
                    width = videoWidth * height / videoHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                width = videoWidth * height / videoHeight;
                if (width > widthSpecSize && widthSpecMode == MeasureSpec.AT_MOST) {
                    width = widthSpecSize;
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            } else {
                // With neither side exact, the video's own size is used and then shrunk to any
                // AT_MOST bound, keeping the ratio.
                width = videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && videoHeight > height) {
                    width = videoWidth * height / videoHeight;
                } else {
                    height = videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
