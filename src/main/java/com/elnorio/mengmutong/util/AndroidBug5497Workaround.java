package com.elnorio.mengmutong.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen (translucent status bar) window, adjustResize does not shrink the content when
 * the soft keyboard opens; this shrinks the content view to the visible area itself.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private final ViewGroup.LayoutParams params;
    private int lastHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int visible = r.bottom;
        if (visible == lastHeight) {
            return;
        }
        int full = content.getRootView().getHeight();
        // A hidden part larger than a quarter of the screen is taken to be the keyboard.
        params.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        lastHeight = visible;
    }
}
