/*
 * Lets the user choose between normal and debug mode and, in debug mode, one of three AEC options
 * kept in a one-line text file on external storage. On open, loadConfig checks the button that
 * matches the leading field of the file. It creates the file with the hardware option if the file
 * is missing. Confirming returns the mode to the caller under result code 100 with the extra env.
 * The chosen AEC option is written to the file only when debug mode is selected.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.UiHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 调试模式设置
 */

public class DebugActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup modeGroup;
    private RadioButton normalRb;
    private RadioGroup aecGroup;
    private RadioButton defaultRb;
    private RadioButton hardwareRb;
    private RadioButton softwareRb;
    private TextView aecLabel;
    private TextView divider;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        modeGroup = (RadioGroup) findViewById(R.id.radio_group);
        normalRb = (RadioButton) findViewById(R.id.normal_rb);
        aecGroup = (RadioGroup) findViewById(R.id.radio_group_aec);
        defaultRb = (RadioButton) findViewById(R.id.default_rb);
        hardwareRb = (RadioButton) findViewById(R.id.hardware_rb);
        softwareRb = (RadioButton) findViewById(R.id.software_rb);
        aecLabel = (TextView) findViewById(R.id.tv_aec);
        divider = (TextView) findViewById(R.id.line);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.yes_btn).setOnClickListener(this);
        // The AEC group, its label and the divider show only while debug is checked. Nothing here
        // checks a mode button at start, so their first visibility comes from the layout.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.normal_rb:
                        aecGroup.setVisibility(View.GONE);
                        aecLabel.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        break;
                    case R.id.debug_rb:
                        aecGroup.setVisibility(View.VISIBLE);
                        aecLabel.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        loadConfig();
    }

    /**
     * 加载配置信息
     */
    private void loadConfig() {

        File file = new File("/mnt/sdcard/elnorio/aecCfg.txt");
        // A missing file is written with the hardware option, so the file and the checked button
        // agree from the first visit on.
        if (!file.exists()) {
            aecGroup.check(R.id.hardware_rb);
            writeConfig("1##4##2");
        } else {
            FileInputStream in = null;
            BufferedReader reader = null;
            try {
                in = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(in));
                // Only the first line is read, and only its leading field matters: 1## selects
                // hardware, 0## software and 2## default. Any other prefix, or an empty file,
                // leaves the AEC group as the layout set it.
                String line = reader.readLine();
                if (line != null && line.startsWith("1##")) {
                    aecGroup.check(R.id.hardware_rb);
                } else if (line != null && line.startsWith("0##")) {
                    aecGroup.check(R.id.software_rb);
                } else if (line != null && line.startsWith("2##")) {
                    aecGroup.check(R.id.default_rb);
                }
            } catch (Exception e) {
                // Read errors are only logged, and the radio group keeps whatever state it had.
                e.printStackTrace();
            } finally {

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.yes_btn:
                Intent intent = new Intent();
                // env is 1 for normal mode and 0 for debug mode. It is returned under result code
                // 100, which is set before finish() so the caller receives it.
                intent.putExtra("env", normalRb.isChecked() ? "1" : "0");
                setResult(100, intent);

                // 保存Radio选中项配置
                if (!normalRb.isChecked()) {
                    saveSelectedConfig();
                }
                finish();
                break;
        }
    }

    private void saveSelectedConfig() {

        // All three options share the same trailing fields; only the leading value changes, and it
        // matches the prefixes loadConfig recognises. If no AEC button is checked, nothing is
        // written.
        if (defaultRb.isChecked()) {
            writeConfig("2##4##2");
        } else if (hardwareRb.isChecked()) {
            writeConfig("1##4##2");
        } else if (softwareRb.isChecked()) {
            writeConfig("0##4##2");
        }
    }

    /**
     * Creates the directory and the file when needed, then replaces the file's content with
     * configInfo, because FileOutputStream without append truncates the file. Every failure only
     * shows a toast and is not passed back, so onClick finishes the screen either way.
     */
    private void writeConfig(String configInfo) {

        File dir = new File("/mnt/sdcard/elnorio");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File("/mnt/sdcard/elnorio/aecCfg.txt");

        if (!file.exists()) {

            try {
                // If the file cannot be created, the method stops here before any write.
                file.createNewFile();
            } catch (IOException e) {
                // 创建失败
                UiHelper.showToastOnce(this, "设置失败，文件创建出错");
                return;
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // getBytes() uses the platform default charset. The config strings are plain ASCII, so
            // they encode to the same bytes under any common charset.
            out.write(configInfo.getBytes());
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // 写入失败
            UiHelper.showToastOnce(this, "设置失败，文件未找到");
        } catch (IOException e) {
            e.printStackTrace();
            // 写入失败
            UiHelper.showToastOnce(this, "设置失败，文件写入出错");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
