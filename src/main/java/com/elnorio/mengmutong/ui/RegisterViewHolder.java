/*
 * Finds the register screen's phone, code and password inputs, its area code label and its two
 * buttons in the activity once, and exposes each through a getter. The activity must have set its
 * content first, or every field is null.
 */
package com.elnorio.mengmutong.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

/**
 * Views of the register screen (act_regist).
 */
public class RegisterViewHolder {

    private final View nextButton;
    private final View getCodeButton;
    private final EditText phoneEdit;
    private final EditText codeEdit;
    private final EditText pwdEdit;
    private final TextView areaCodeView;

    public RegisterViewHolder(Activity activity) {
        // Both buttons are kept as plain views, so only the three inputs and the area label are
        // type-checked by a cast.
        nextButton = activity.findViewById(R.id.btn_next);
        getCodeButton = activity.findViewById(R.id.btn_get);
        phoneEdit = (EditText) activity.findViewById(R.id.et_phone);
        codeEdit = (EditText) activity.findViewById(R.id.et_code);
        pwdEdit = (EditText) activity.findViewById(R.id.et_pwd);
        areaCodeView = (TextView) activity.findViewById(R.id.tv_area);
    }

    public View getNextButton() {
        return nextButton;
    }

    public View getGetCodeButton() {
        return getCodeButton;
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public EditText getCodeEdit() {
        return codeEdit;
    }

    public EditText getPwdEdit() {
        return pwdEdit;
    }

    public TextView getAreaCodeView() {
        return areaCodeView;
    }
}
