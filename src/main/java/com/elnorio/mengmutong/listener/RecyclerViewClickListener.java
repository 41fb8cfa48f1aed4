/*
 * Passes each intercepted touch to a GestureDetector and never consumes it, so the RecyclerView
 * still scrolls and its rows still get their own touches. When the detector reports a tap or a
 * long press, the handler finds the row under the point. If that row has an adapter position and a
 * callback exists, the row and its position go to ItemClickCallback.
 */
package com.elnorio.mengmutong.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView, with the row view and its adapter
 * position.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;
    /**
     * Set on each intercepted event rather than in the constructor, because the detector handlers
     * need the RecyclerView the touch came from.
     */
    private RecyclerView recyclerView;

    public RecyclerViewClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A point between rows, or a row with no adapter position such as one being
                // removed, gives NO_POSITION, and then no callback runs.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && RecyclerViewClickListener.this.callback != null)
                    RecyclerViewClickListener.this.callback.onItemClick(child, position);
                // The detector's result is ignored by onInterceptTouchEvent, so returning true
                // here does not stop the event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && RecyclerViewClickListener.this.callback != null)
                    RecyclerViewClickListener.this.callback.onItemLongClick(child, position);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        // Returning false lets the event go on to the RecyclerView and its children; for that
        // reason onTouchEvent below is never called for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
