/*
 * A ProgressDialog in the loading_dialog style that swaps its default content for layout_loading
 * after the standard setup in onCreate.
 */
package com.elnorio.mengmutong.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.elnorio.mengmutong.R;

public class LoadingDialog extends ProgressDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
    }
    
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }
}
