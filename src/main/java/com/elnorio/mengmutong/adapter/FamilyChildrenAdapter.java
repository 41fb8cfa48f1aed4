/*
 * Backs a list widget with child records and shows each child's name and head picture in a row.
 * getCount reports the list size, or 0 when the list is null. getView reuses a recycled row when
 * one is offered. Each row keeps its name and image views in a holder stored as the row's tag, so
 * findViewById runs once per inflated row and not on every bind.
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
import com.elnorio.mengmutong.bean.FamilyChildrenInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FamilyChildrenAdapter extends BaseAdapter {

    private Context context;
    private List<FamilyChildrenInfo> children;
    private LayoutInflater inflater;

    public FamilyChildrenAdapter(Context context, List<FamilyChildrenInfo> children) {
        this.children = children;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return children == null ? 0: children.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here: a position outside 0..getCount()-1 throws.
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the child, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A new row is inflated and
        // given its holder. Otherwise the tag still holds the holder that was attached when that
        // row was first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_child_msg, null, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        FamilyChildrenInfo child = children.get(position);
        // A null entry is skipped, so none of the row's views are written for that position.
        if (child != null) {
            String realname = child.getRealname();
            //孺子姓名
            holder.nameView.setText(realname == null ? "": realname);

            //默认图片
            holder.headerView.setImageResource(R.drawable.user_default);

            // The picture is reset to the default drawable before this check. A reused row
            // therefore shows the default instead of the previous child's picture when this child
            // has no URL.
            if (!TextUtils.isEmpty(child.getHeader_pic())) {
                ImageLoader.getInstance().displayImage(child.getHeader_pic(), holder.headerView);
            }
        }

        return convertView;
    }

    /**
     * Caches the two child views of one inflated row so later binds can skip the lookups.
     */
    private class ChildViewHolder {

        private TextView nameView;
        private ImageView headerView;

        public ChildViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.item_share_child_name_tv);
            headerView = (ImageView) view.findViewById(R.id.item_share_child_header_img);
        }
    }
}
