/*
 * A right-anchored dialog that lists remote devices found by a search and reports back only
 * through the Handler it is given. The owner fills it with reflushData. Tapping a device sends
 * message 111 with that device and closes the dialog, and tapping the search text empties the
 * list, sends message 117 and restarts the refresh animation. One shared Runnable, posted on the
 * same Handler, stops that animation 30 seconds after the latest start. Full-height sizing is
 * applied only when the owner calls setSize.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;

public class TvRightDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView searchTv;
    private ListView listView;
    private Handler handler;
    private ImageView flushImg;
    private AnimationDrawable animDrawable;
    private Activity context;
    private DeviceAdapter mAdapter;
    private List<RemoteDevice> devices = new ArrayList<>();
    /**
     * Created once so removeCallbacks can find and cancel the stop already queued by an earlier
     * start.
     */
    private final Runnable stopAnimRunnable = new Runnable() {
        @Override
        public void run() {
            stopAnim();
        }
    };

    public TvRightDialog(Activity context, Handler handler) {
        super(context, R.style.period_dialog);
        this.context = context;
        this.handler = handler;
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.dialogStyle_right);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.tv_right_dialog);
        initView(context);
    }

    private void initView(Context context) {
        searchTv = (TextView) this.findViewById(R.id.tv_right_search_device_tv);
        listView = (ListView) this.findViewById(R.id.tv_right_device_list_view);
        flushImg = (ImageView) this.findViewById(R.id.tv_right_search_device_flush_img);
        mAdapter = new DeviceAdapter(devices, context, true);
        listView.setAdapter(mAdapter);
        searchTv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        startAnim();
    }

    /**
     * Stretches the window to full screen height while keeping its width to its content, with
     * decor padding removed; does nothing if the dialog has no window.
     */
    public void setSize() {
        Window window = getWindow();
        if (null != window) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * 刷新dialog 数据
     * @param devices
     */
    public void reflushData(List<RemoteDevice> devices) {
        // Null input is ignored and keeps the current entries.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void startAnim() {
        animDrawable = (AnimationDrawable) flushImg.getDrawable();
        animDrawable.start();
        // Cancelling the pending stop first means starts at 0s and 20s keep the animation running
        // until 50s.
        handler.removeCallbacks(stopAnimRunnable);
        handler.postDelayed(stopAnimRunnable, 30000);
    }

    private void stopAnim() {
        // Reads the drawable again rather than relying on the cached field, so it stops whatever
        // the image currently shows.
        animDrawable = (AnimationDrawable) flushImg.getDrawable();
        animDrawable.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mAdapter.setSelectedIndex(i);
        mAdapter.notifyDataSetChanged();
        Message message = new Message();
        message.what = 111;
        // Takes the device from the backing list at the tapped row's position; the list is only
        // changed in place, so it matches the rows the adapter was built over.
        message.obj = devices.get(i);
        handler.sendMessage(message);
        dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_search_device_tv://点击搜索
                if (devices != null) {
                    devices.clear();
                }
                mAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(117);
                startAnim();
                break;
        }

    }

}
