/*
 * Shows grade names in a RecyclerView and colors one as selected. Rows use an anonymous ViewHolder
 * that caches nothing, so each bind looks up the text view again. The selected index is plain
 * state set through setSelectedPosition. It starts at 0, and a new value shows only after the list
 * rebinds.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

import java.util.List;

/**
 * 年级分类的Menu
 */

public class GradeMenuAdapter extends RecyclerView.Adapter {

    private List<String> grades;
    private Context context;
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public GradeMenuAdapter(List<String> grades, Context context) {
        this.context = context;
        this.grades = grades;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_grade_menu, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView mTvContent = (TextView) holder.itemView.findViewById(R.id.tv_guidance_rvmenus);
        String str = grades.get(position);
        mTvContent.setText(str);
        // Every bind sets a color on both branches, so a recycled row never keeps a stale
        // highlight.
        if (selectedPosition == position){
            mTvContent.setTextColor(context.getResources().getColor(R.color.colorTheme));
        }else{
            mTvContent.setTextColor(context.getResources().getColor(R.color.grayLight));
        }
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }

}
