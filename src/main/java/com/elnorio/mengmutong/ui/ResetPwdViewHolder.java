/*
 * Finds the reset password screen's phone, code and new password inputs and its two buttons in the
 * activity once, for the screen to read and wire up.
 */
package com.elnorio.mengmutong.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnorio.mengmutong.R;

/**
 * Views of the reset password screen (act_resetpwd).
 */
public class ResetPwdViewHolder {

    private final EditText phoneEdit;
    private final EditText codeEdit;
    private final EditText newPwdEdit;
    private final View resetButton;
    private final Button codeButton;

    public ResetPwdViewHolder(Activity activity) {
        phoneEdit = (EditText) activity.findViewById(R.id.et_phone);
        codeEdit = (EditText) activity.findViewById(R.id.et_code);
        newPwdEdit = (EditText) activity.findViewById(R.id.et_pwd);
        resetButton = activity.findViewById(R.id.btn_resetpwd);
        // Unlike the reset action, the code button is cast to Button, so the view under btn_get
        // must be a Button or a subclass; callers can then use Button methods on it without
        // casting.
        codeButton = (Button) activity.findViewById(R.id.btn_get);
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public EditText getCodeEdit() {
        return codeEdit;
    }

    public EditText getNewPwdEdit() {
        return newPwdEdit;
    }

    public View getResetButton() {
        return resetButton;
    }

    public Button getCodeButton() {
        return codeButton;
    }
}
