/*
 * Lists lessons by title, painting the selected row yellow and the rest white. The selection is a
 * position that starts at the first row. setSelectedIndex only stores a new position, so the
 * caller must refresh the list for the colors to move. Rows are recycled through a view holder
 * kept in each row's tag.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.LessonBean;

import java.util.List;

public class PeriodAdapter extends BaseAdapter {

    private Context context;
    private List<LessonBean> lessons;
    private int selectedIndex = 0;  //默认选中第一个

    public PeriodAdapter(Context context, List<LessonBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    /**
     * 设置选中的item
     * @param index
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        // A null lesson list counts as zero rows.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int i) {
        return lessons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PeriodViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_period_item,null, false);
            holder = new PeriodViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.dialog_period_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (PeriodViewHolder) convertView.getTag();
        }
        holder.titleText.setText(lessons.get(i).getLesson_title());
        // Each row gets a color in both branches, so a recycled row never keeps the highlight of
        // its previous position.
        if (selectedIndex == i) {
            holder.titleText.setTextColor(Color.YELLOW);
        } else {
            holder.titleText.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    private class PeriodViewHolder {
        private TextView titleText;
    }
}
