/*
 * Passes the EditText holding the content and a View to the commit handler.
 */
package com.elnorio.mengmutong.listener;

import android.view.View;
import android.widget.EditText;

public interface CommitListener {
    void onCommit(EditText content , View v);
}
