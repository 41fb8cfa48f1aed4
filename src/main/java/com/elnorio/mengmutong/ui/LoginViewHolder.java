/*
 * Finds the login screen's phone and password inputs and its three actions in the activity once,
 * and keeps them for the screen's code, which reads the inputs and sets listeners on the actions.
 */
package com.elnorio.mengmutong.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnorio.mengmutong.R;

/**
 * Views of the login screen (act_login).
 */
public class LoginViewHolder {

    private final EditText phoneEdit;
    private final EditText pwdEdit;
    private final View loginButton;
    private final View forgetPwdButton;
    private final View registerButton;

    public LoginViewHolder(Activity activity) {
        phoneEdit = (EditText) activity.findViewById(R.id.et_phone);
        pwdEdit = (EditText) activity.findViewById(R.id.et_pwd);
        // The three actions are kept as plain views with no cast, so the layout may use any view
        // type for them; only the two inputs must be EditText.
        loginButton = activity.findViewById(R.id.btn_login);
        forgetPwdButton = activity.findViewById(R.id.tv_forgetpwd);
        registerButton = activity.findViewById(R.id.tv_register);
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public EditText getPwdEdit() {
        return pwdEdit;
    }

    public View getLoginButton() {
        return loginButton;
    }

    public View getForgetPwdButton() {
        return forgetPwdButton;
    }

    public View getRegisterButton() {
        return registerButton;
    }
}
