/*
 * Lets the user view and change three WebRTC settings stored as ints through
 * SharedPreferenceHelper: a log level, FEC on or off, and RTX on or off. onCreate fills the text
 * field and the two switches from the stored values, the confirm button writes them back with
 * saveConfig and closes the screen, and cancel closes it without writing anything.
 */
package com.elnorio.mengmutong.multiInteract;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

public class WebrtcConfigActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText logLevelInput;
    private Switch fecSwitch;
    private Switch rtxSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webrtc_config);
        logLevelInput = (EditText) findViewById(R.id.loglevel);
        fecSwitch = (Switch) findViewById(R.id.bIsEnableFec);
        rtxSwitch = (Switch) findViewById(R.id.bIsEnableRtx);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.comfirm).setOnClickListener(this);

        // A missing key reads as the default MultiInteractPresenter uses: level 255, FEC and RTX on.
        int logLevel = SharedPreferenceHelper.getInstance().getInt("webrtc_loglevel", 255);
        int isEnableFec = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableFec", 1);
        int isEnableRtx = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableRtx", 1);
        Log.e("WebrtcConfigActivity", "loglevel = " + logLevel
                + ", isEnableFec = " + isEnableFec
                + ", isEnableRtx = " + isEnableRtx);

        logLevelInput.setText(logLevel + "");
        // Any nonzero stored flag shows as on, and saving writes 1 or 0 back, so a stored 2
        // becomes 1 after confirm.
        fecSwitch.setChecked(isEnableFec == 0 ? false : true);
        rtxSwitch.setChecked(isEnableRtx == 0 ? false : true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.comfirm:
                // Saving happens before finish, so the values are stored by the time the screen
                // closes.
                saveConfig();
                finish();
                break;
        }
    }

    private void saveConfig() {
        String loglevel = logLevelInput.getText().toString();
        // An empty field saves 0, not the 255 that onCreate falls back to when the key is missing.
        int level = TextUtils.isEmpty(loglevel) ? 0 : Integer.parseInt(loglevel);
        int isEnableFec = fecSwitch.isChecked() ? 1 : 0;
        int istEnableRtx = rtxSwitch.isChecked() ? 1 : 0;

        Log.e("WebrtcConfigActivity", "resetWebrtcConfig " +
                " level = " + level +
                ", isEnableFec = " + isEnableFec +
                ", isEnableRtx = " + istEnableRtx);
        // The toast echoes the values exactly as they are about to be saved, so an empty level
        // field shows as 0.
        Toast.makeText(this, "level = " + level
                        + ", isEnableFec = " + isEnableFec
                        + ", isEnableRtx = " + istEnableRtx,
                Toast.LENGTH_LONG).show();

        // These keys must match the ones read in onCreate, or the next visit shows the defaults
        // again.
        SharedPreferenceHelper.getInstance().putInt("webrtc_loglevel", level);
        SharedPreferenceHelper.getInstance().putInt("webrtc_isEnableFec", isEnableFec);
        SharedPreferenceHelper.getInstance().putInt("webrtc_isEnableRtx", istEnableRtx);

    }
}
