/*
 * Lays out the content at full width with the menu beyond its right edge, so the menu comes into
 * view only as the row's own scroll moves right; scrollMenu keeps that scroll between 0 and the
 * menu width. The nested listener, added to a RecyclerView, tracks the touched row and the one
 * open row, scrolls a row with a horizontal drag and, on release, settles it fully open or closed.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row that slides left to uncover a menu. The first child is the row content and fills the
 * width; the second child is the menu, laid out to the right of it.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // This first pass uses the parent's specs only to learn the content's natural height,
        // which then becomes the row height; the content is then re-measured to exactly the row
        // size.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        setMeasuredDimension(width, height);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The menu may take any width it wants but must match the row height.
        if (getChildCount() > 1)
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        if (getChildCount() > 1)
            getChildAt(1).layout(width, 0, width + getMenuWidth(), b - t);
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void scrollMenu(int x) {
        // Clamped: with a 120 px menu, 150 scrolls to 120 and -20 scrolls to 0.
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    /**
     * Slides rows of a RecyclerView: a horizontal drag moves the touched row, releasing past half
     * the menu leaves it open; touching another row, or tapping the open row's content, closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private SwipeItemLayout touched;
        private SwipeItemLayout opened;
        private float downX, downY;
        private int startScroll;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // Only rows that are themselves SwipeItemLayout children of the list can
                    // slide.
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    if (opened != null && opened != touched) {
                        opened.scrollMenu(0);
                        opened = null;
                        // Consuming the down sends the rest of this gesture to onTouchEvent, which
                        // ignores it because dragging is false, so the closing tap does nothing
                        // else.
                        return true;
                    }
                    if (touched != null) {
                        startScroll = touched.getScrollX();
                        // A tap on the content of the open row closes it.
                        if (startScroll > 0 && e.getX() < touched.getRight() - startScroll) {
                            touched.scrollMenu(0);
                            opened = null;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // The drag must pass the touch slop and be more horizontal than vertical, so
                    // vertical list scrolling still works.
                    if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        // Keeps an outer container, such as a pager, from taking the gesture.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!dragging || touched == null)
                return;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving left scrolls further open: from scroll 0, a finger 80 px left of
                    // downX gives a scroll of 80.
                    touched.scrollMenu(startScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Settles by the halfway point: with a 120 px menu, scroll 61 opens fully and
                    // 60 closes.
                    boolean open = touched.getScrollX() > touched.getMenuWidth() / 2;
                    touched.scrollMenu(open ? touched.getMenuWidth() : 0);
                    opened = open ? touched : null;
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
