/*
 * Feeds a single-choice popup list whose rows come from one of three kinds of data, picked once by
 * the type passed to the constructor: 1 for BindChildMsgInfo entries (child names), 2 for plain
 * strings and 3 for SubjectInfo entries (subject names). getView casts each element by that type,
 * so the list must hold only the matching class or the cast throws. setSelectedIndex stores the
 * choice and triggers a redraw. The selected row then shows a check icon and theme-colored text,
 * and every other row is reset to black text with the icon hidden.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BindChildMsgInfo;
import com.elnorio.mengmutong.bean.SubjectInfo;

import java.util.List;

/**
 * 作业列表弹框中的适配器
 */
public class HomeworkSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * A raw list, because the element class depends on type; see the casts in getView.
     */
    private List items;
    private int type;
    /**
     * Starts at 0 as an int default, so the first row appears selected until another index is set.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    public HomeworkSelectAdapter(Context context, List items, int type) {
        this.items = items;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws at once so the check mark moves without the caller refreshing the list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HomeworkSelectViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_homework_select_window,null, false);
            holder = new HomeworkSelectViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkSelectViewHolder) convertView.getTag();
        }
        // A type other than 1, 2 or 3 leaves the row's text untouched.
        switch (type) {
            case 1: //设置孩子姓名
                BindChildMsgInfo itemInfo = (BindChildMsgInfo) items.get(position);
                String studentname = itemInfo.getStudentname();
                // An empty name clears the text so a recycled row does not keep its old label.
                if (!TextUtils.isEmpty(studentname)) {
                    holder.textView.setText(studentname);
                } else {
                    holder.textView.setText("");
                }
                break;

            case 2: //设置文字
                String mStr = (String) items.get(position);
                if (!TextUtils.isEmpty(mStr)) {
                    holder.textView.setText(mStr);
                }
                break;

            case 3: //设置科目
                SubjectInfo subject = (SubjectInfo) items.get(position);
                if (!TextUtils.isEmpty(subject.getName())) {
                    holder.textView.setText(subject.getName());
                }
                break;
        }
        // Both branches set the icon and the color, so a recycled row never carries a stale
        // selection look.
        if (selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.colorTheme));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class HomeworkSelectViewHolder{
        private TextView textView;
        private ImageView checkIcon;
        public HomeworkSelectViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.item_homework_tv);
            checkIcon = (ImageView) view.findViewById(R.id.item_homework_img);
        }
    }
}
