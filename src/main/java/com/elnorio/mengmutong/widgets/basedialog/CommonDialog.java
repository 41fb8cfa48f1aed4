/*
 * A dialog whose layout resource and view-binding step are supplied by the caller through chained
 * setters after newInstance(). The layout id goes into the saved-state bundle and is read back in
 * onCreate, so it survives recreation. The convert listener lives only in a field, so after
 * recreation convertView does nothing until a listener is set again.
 */
package com.elnorio.mengmutong.widgets.basedialog;

import android.os.Bundle;

/**
 * BaseDialog whose layout and content are given by the caller.
 */
public class CommonDialog extends BaseDialog {

    public interface ViewConvertListener {
        void convertView(ViewHolder holder, BaseDialog dialog);
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_LAYOUT_ID = "layout_id";

    private int layoutId;
    private ViewConvertListener convertListener;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public CommonDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field is the fallback when the bundle lacks the key, so a value set
            // before onCreate stays when nothing was saved.
            layoutId = savedInstanceState.getInt(KEY_LAYOUT_ID, layoutId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_ID, layoutId);
    }

    @Override
    public int intLayoutId() {
        // 0 if setLayoutId was never called and nothing was restored.
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialog dialog) {
        if (convertListener != null)
            convertListener.convertView(holder, dialog);
    }
}
