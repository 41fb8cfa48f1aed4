/*
 * Full-screen popup that lists items and reports the one picked to a Handler. Callers fill the
 * list with setTypeAndData, mark the current choice with one of the set...Select methods, then
 * show the popup. Tapping a row highlights it, sends a message carrying the type and row index,
 * and dismisses the popup. Tapping the backdrop view only dismisses it.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.HomeworkSelectAdapter;
import com.elnorio.mengmutong.bean.BindChildMsgInfo;
import com.elnorio.mengmutong.bean.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Handler handler;
    private int type;
    private ListView listView;
    /**
     * Raw list whose item type must match the select method used: BindChildMsgInfo for
     * setStuSelect, SubjectInfo for setSubjectSelect, or the cast fails.
     */
    private List mList = new ArrayList();
    private HomeworkSelectAdapter adapter;

    public SelectPopupWindow(View view, Context context, Handler handler, int type) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.handler = handler;
        this.type = type;
        listView = (ListView) view.findViewById(R.id.select_popup_list_view);
        adapter = new HomeworkSelectAdapter(context, mList, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        View blackView = view.findViewById(R.id.black_view);
        blackView.setOnClickListener(this);
    }

    public void setTypeAndData(List list) {
        // A null or empty list is ignored, and the previous items stay shown.
        if (list != null && list.size() > 0) {
            mList.clear();
            mList.addAll(list);

            // More than ten items fixes the list height at 600 pixels. For example, 11 items get
            // that height, while 10 keep the layout's height.
            if (mList.size() > 10) {
                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                lp.height = 600;
                listView.setLayoutParams(lp);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the row whose student id matches. If several rows match, the last one wins, and if
     * none match the selection is left unchanged.
     */
    public void setStuSelect(int id) {
        for (int i = 0; i < mList.size(); i++) {
            if (id == ((BindChildMsgInfo) mList.get(i)).getStudentid()) {
                adapter.setSelectedIndex(i);
            }
        }
    }

    /**
     * The status value is used directly as a row index, so status 2 selects the third row. Values
     * outside 0..size-1 select nothing.
     */
    public void setStatusSelect(int status) {
        for (int i = 0; i < mList.size(); i++) {
            if (status == i) {
                adapter.setSelectedIndex(i);
            }
        }
    }
    public void setSubjectSelect(int id) {
        for (int i = 0; i < mList.size(); i++) {
            if (id == ((SubjectInfo) mList.get(i)).getId()) {
                adapter.setSelectedIndex(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.setSelectedIndex(i);
        Message msg = Message.obtain();
        msg.what = 2019;
        msg.arg1 = type;
        // The row index is boxed into an Integer for obj, and arg1 tells the receiver which list
        // type the pick came from.
        msg.obj = i;
        handler.sendMessage(msg);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.black_view:
                dismiss();
                break;
        }
    }
}
