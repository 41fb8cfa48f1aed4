// Stand-in for Android-PickerView's wheel (com.contrarywind): a picker that shows its adapter's items around a centre row; dragging or tapping a row selects it and tells the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int currentItem;
    private float downY, offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2.2f;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (currentItem >= count()) {
            currentItem = Math.max(0, count() - 1);
        }
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        offset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int indexAt(int index) {
        int count = count();
        if (cyclic && count > 0) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE), heightMeasureSpec));
    }

    /**
     * Rows are drawn flat with the centre row in black, with none of the library's curved wheel
     * look.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int shift = Math.round(offset / itemHeight);
        float rest = offset - shift * itemHeight;
        for (int row = -VISIBLE / 2 - 1; row <= VISIBLE / 2 + 1; row++) {
            int index = indexAt(currentItem - shift + row);
            if (index < 0) {
                continue;
            }
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + row * itemHeight + rest - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps at once to the nearest whole row, with no fling or eased scroll as
                // in the library's wheel; an offset of 1.6 rows rounds to 2 and selects two items
                // back.
                int moved = Math.round(offset / itemHeight);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) < itemHeight / 4) {
                    moved = -Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                offset = 0;
                select(currentItem - moved);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        index = cyclic ? indexAt(index) : Math.max(0, Math.min(index, count - 1));
        boolean changed = index != currentItem;
        currentItem = index;
        invalidate();
        if (changed && listener != null) {
            listener.onItemSelected(index);
        }
    }
}
