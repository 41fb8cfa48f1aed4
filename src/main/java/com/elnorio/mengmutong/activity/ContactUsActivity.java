/*
 * Shows a fixed contact page under a constant header title, with a back button that closes the
 * screen.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private String title = "联系我们";
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        initViews();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        // title is a non-empty constant, so the header is always shown with that text. The check
        // follows the same pattern as CommonH5Activity.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.ibtn_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }
}
