/*
 * Runs refreshFocusItemToCenter on each key release while this view or a descendant has focus,
 * then passes the event to the normal RecyclerView dispatch.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CenterRecyclerView extends RecyclerView {

    private Activity mContext;

    public CenterRecyclerView(Context context) {
        this(context, null);
    }

    public CenterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && this.hasFocus()) {
            refreshFocusItemToCenter();
        }
        // The base result is returned in every case, so the hook never consumes a key event.
        return super.dispatchKeyEvent(event);
    }

    private void refreshFocusItemToCenter() {
    }
}
