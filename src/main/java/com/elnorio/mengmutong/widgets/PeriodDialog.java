/*
 * A dialog sliding in at the right edge that lists lessons and marks one as selected. It starts
 * with an empty list; reflushData copies new lessons in and moves the mark. Tapping a row passes
 * that lesson and its position to the static callback and closes the dialog.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.PeriodAdapter;
import com.elnorio.mengmutong.bean.LessonBean;
import com.elnorio.mengmutong.listener.LessonSelectListener;

import java.util.ArrayList;
import java.util.List;

public class PeriodDialog extends Dialog implements AdapterView.OnItemClickListener{
    private Activity context;
    private ListView listView;
    private PeriodAdapter adapter;
    /**
     * Owned by the dialog and shared with the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<LessonBean> lessons = new ArrayList<>();
    private Handler handler;
    
    /**
     * Static and shared by every instance. While it is null, a tap only closes the dialog.
     */
    public static LessonSelectListener callback;
    
    public PeriodDialog(Activity context, Handler handler, int initIndex) {
        super(context, R.style.period_dialog);
        this.context = context;
        this.handler = handler;
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.dialogStyle_right);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_period_view);
        initView(initIndex);
    }
    
    /**
     * Makes the window full height and only as wide as its content. The constructor does not call
     * this, so callers apply it themselves.
     */
    public void setSize(){
        Window window = getWindow();
        if(window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }
    
    private void initView(int initIndex){
        listView = (ListView) findViewById(R.id.dialog_period_list_view);
        adapter = new PeriodAdapter(context,lessons);
        listView.setAdapter(adapter);
        // The selected index is set while the list is still empty.
        adapter.setSelectedIndex(initIndex);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }
    
    /**
     * Copies the given items, so later changes to the caller's list do not show here. A null list
     * clears the list, and the adapter is told to redraw afterwards.
     */
    public void reflushData(List<LessonBean> lessons, int selectedIndex){
        this.lessons.clear();
        if(lessons!=null){
            this.lessons.addAll(lessons);
        }
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // lessons is never null, so this check only guards against a missing callback.
        if(callback != null && lessons!=null){
            callback.onLessonSelected(lessons.get(position),position);
        }
        dismiss();
    }
}
