/*
 * Inflates the subclass's layout in onCreateView and passes a ViewHolder to convertView for
 * filling in; onStart then applies the stored size, margins, gravity, dim and animation to the
 * dialog window. The fluent setters only store values, so they take effect only if called before
 * the dialog starts.
 */
package com.elnorio.mengmutong.widgets.basedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog built from a layout: the subclass names the layout and fills its views. Size, side
 * margins (dp), gravity, dim and window animation are set before show.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Side margin in dp, used only when no width is set; width and height are also in dp, and 0
     * means unset.
     */
    private int marginLR;
    private int width;
    private int height;
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.5f;
    private int animStyle;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, so only the title is dropped.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        // convertView runs here, before onStart applies the window settings.
        convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.gravity = gravity;
        // Without a width, the dialog spans the screen minus both margins: at 1080 px wide,
        // density 3 and 15 dp margins, it is 1080 - 90 = 990 px.
        params.width = width > 0 ? dp2px(width) : getResources().getDisplayMetrics().widthPixels - 2 * dp2px(marginLR);
        // Without a height, the dialog wraps its content.
        params.height = height > 0 ? dp2px(height) : WindowManager.LayoutParams.WRAP_CONTENT;
        // 0 keeps the window's default animation.
        if (animStyle != 0)
            params.windowAnimations = animStyle;
        window.setAttributes(params);
    }

    private int dp2px(float dp) {
        // The float result is truncated, so 1.5 dp at density 1 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public BaseDialog setMarginLR(int marginLR) {
        this.marginLR = marginLR;
        return this;
    }

    public BaseDialog setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public BaseDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseDialog setDimAmout(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseDialog show(FragmentManager manager) {
        // Each show gets a tag made from the current time in milliseconds.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    public static class ViewHolder {

        private final View convertView;
        /**
         * Views found by ID are cached so repeat lookups skip findViewById.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            // The cast is unchecked: if T does not match the real view type, the
            // ClassCastException appears at the caller's assignment.
            return (T) view;
        }
    }
}
