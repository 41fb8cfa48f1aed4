/*
 * A general RecyclerView holder that reports row taps through an AdapterView.OnItemClickListener.
 * It offers chained setters that find a child view by id and change text, colour or image only
 * when the view has the expected type. When the row has no background, the constructor gives it
 * the theme's selectableItemBackground so taps show touch feedback.
 */
package com.elnorio.mengmutong.adapter;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener itemListener;

    public SmartViewHolder(View item, AdapterView.OnItemClickListener itemListener) {
        super(item);
        this.itemListener = itemListener;
        item.setOnClickListener(this);
        // The padding is saved first because setting a background resource can replace the view's
        // padding with the drawable's. It is restored afterwards.
        if (item.getBackground() == null) {
            TypedValue outValue = new TypedValue();
            Resources.Theme theme = item.getContext().getTheme();
            int pl = item.getPaddingLeft();
            int pt = item.getPaddingTop();
            int pr = item.getPaddingRight();
            int pb = item.getPaddingBottom();
            // The background is applied only when the theme resolves the attribute; true asks for
            // references to be followed to the final resource id.
            if (theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true))
                item.setBackgroundResource(outValue.resourceId);
            item.setPadding(pl, pt, pr, pb);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // getAdapterPosition returns -1 while the holder is being removed or its position is
            // pending, and the check drops those taps. The listener receives null as its
            // AdapterView argument.
            int position = getAdapterPosition();
            if (position >= 0)
                itemListener.onItemClick(null, v, position, getItemId());
        }
    }

    public View findChild(int viewId) {
        // An id of 0 means the row view itself. For example, setText(0, "x") sets the text on the
        // row when the row is a TextView.
        if (viewId == 0)
            return itemView;
        else
            return itemView.findViewById(viewId);
    }

    public SmartViewHolder setText(int viewId, CharSequence text) {
        View view = findChild(viewId);
        // A missing view or one of another type is ignored. Returning this lets calls chain, as in
        // setText(a, s).setImageResource(b, r).
        if (view instanceof TextView)
            ((TextView) view).setText(text);
        return this;
    }

    public SmartViewHolder setTextColor(int viewId, int colorId) {
        View view = findChild(viewId);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), colorId));
        return this;
    }

    public SmartViewHolder setImageResource(int viewId, int resId) {
        View view = findChild(viewId);
        if (view instanceof ImageView)
            ((ImageView) view).setImageResource(resId);
        return this;
    }

    public SmartViewHolder setImageUrl(int viewId, String url) {
        View view = findChild(viewId);
        if (view instanceof ImageView) {
            // No placeholder is set here, so the view shows its current image until ImageLoader
            // replaces it.
            ImageLoader.getInstance().displayImage(url, (ImageView) view);
        }
        return this;
    }

}
