/*
 * A full-screen dialog that pages through a list of picture strings with a ViewPager and shows a
 * "(current/total)" counter. The adapter gets the dialog's handler so that it can close the
 * dialog. The counter reads "(0/total)" until setCtrlIndex or a swipe updates it.
 */
package com.elnorio.mengmutong.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.LookBigPicAdapter;

import java.util.List;

public class LookBigPictureDialog extends Dialog {
    private Context context;
    private List<String> list;
    private TextView numberTv;
    private ViewPager viewPager;
    private LookBigPicAdapter adapter;
    private int total;
    
    
    /**
     * Bound to the thread that builds the dialog, so the adapter's messages are handled on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // message sent by the adapter when a picture is clicked
            if(msg.what == 168){
                dismiss();
            }
        }
    };
    
    public LookBigPictureDialog(@NonNull Context context, List<String> list) {
        super(context, R.style.look_big_bitmap_dialog);
        this.context = context;
        this.list = list;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_look_big_picture);
        initView(context);
        // A null list counts as zero pictures, which gives the label "(0/0)".
        total = list!=null?list.size():0;
        numberTv.setText("(" + 0 + "/" + total + ")");
    }
    
    /**
     * Moves to a zero-based page and shows it one-based: index 2 of 5 pictures shows "(3/5)".
     * Nothing happens if the pager is missing.
     */
    public void setCtrlIndex(int index){
        if(viewPager!=null){
            viewPager.setCurrentItem(index);
            numberTv.setText("(" + (index + 1) + "/" + total + ")");
        }
    }
    
    private void initView(Context context){
        numberTv = (TextView) findViewById(R.id.look_big_pic_num_tv);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new LookBigPicAdapter(list,context,handler);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
            }
            
            @Override
            public void onPageSelected(int position) {
            
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // The counter is updated when the pager starts settling, by which point
                // getCurrentItem already gives the target page. Dragging and idle change nothing.
                switch (state) {
                    //完成切换
                    case ViewPager.SCROLL_STATE_SETTLING:
                        int index = viewPager.getCurrentItem();
                        numberTv.setText("(" + (index + 1) + "/" + total + ")");
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                }
            }
        });
    }
}
