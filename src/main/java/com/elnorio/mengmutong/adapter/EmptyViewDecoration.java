/*
 * Draws a centred no-data text across the RecyclerView it is attached to whenever that list's
 * adapter reports zero items. attach adds at most one instance per list and otherwise just forces
 * a redraw.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.elnorio.mengmutong.R;

/**
 * The default empty view of the project's list adapters (setDefaultEmptyView): draws "暂无数据"
 * in the middle of the list while its adapter holds no item.
 */
public class EmptyViewDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private EmptyViewDecoration(Context context) {
        text = context.getString(R.string.no_data);
        paint.setColor(ContextCompat.getColor(context, R.color.grayDark));
        // This is 16 scaled pixels converted to device pixels, so it follows the user's font
        // scale; with scaledDensity 2.0 the text size is 32 px.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static void attach(RecyclerView recyclerView, Context context) {
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            // An instance that is already present is redrawn instead of adding a second one, which
            // would paint the text twice.
            if (recyclerView.getItemDecorationAt(i) instanceof EmptyViewDecoration) {
                recyclerView.invalidate();
                return;
            }
        }
        recyclerView.addItemDecoration(new EmptyViewDecoration(context));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() != null && parent.getAdapter().getItemCount() == 0) {
            // y is the text baseline, so the text sits just above the vertical middle.
            c.drawText(text, parent.getWidth() / 2f, parent.getHeight() / 2f, paint);
        }
    }
}
