/*
 * Binds a two-level list of schools and their meetings into RecyclerView rows. Type 0 items are
 * SchoolGroup headers and type 1 items are MeetingInfo rows; the constructor maps each type to its
 * layout, and bindItem casts each item by its view type. The RecyclerView is stored on attach so
 * that setDefaultEmptyView can attach an empty-state decoration to it.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.EmptyViewDecoration;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.entity.SchoolGroup;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

import java.util.List;

public class CommunicateLiveAdapter extends BaseMultiItemQuickAdapter {
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored here for setDefaultEmptyView, so that method must be called after the adapter is
        // set on a RecyclerView.
        this.recyclerView = recyclerView;
    }

    public void setDefaultEmptyView(Context context) {
        EmptyViewDecoration.attach(recyclerView, context);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        // Every list item must implement MultiItemEntity, or this cast fails.
        bindItem(helper, (MultiItemEntity) item);
    }

    public CommunicateLiveAdapter(List list) {
        super(list);
        /**
         * 初始化item的类型和布局
         */
        addItemType(0, R.layout.item_communicate_live_group);
        addItemType(1, R.layout.item_communicate_live_child);
    }

    protected void bindItem(@NonNull BaseViewHolder helper, MultiItemEntity item) {
        // The casts follow the view type, so a type 0 item must be a SchoolGroup and a type 1 item
        // a MeetingInfo.
        switch (helper.getItemViewType()) {
            case 0: // 绑定分组的数据
                SchoolGroup root = (SchoolGroup) item;
                helper.setText(R.id.tv_item_live_title, root.getSchoolName() == null ? "" : root.getSchoolName());
                break;
            case 1: // 绑定子项的数据
                MeetingInfo child = (MeetingInfo) item;
                /**
                 * 专门执行设置数据操作
                 */
                helper.setText(R.id.tv_item_live_title2, child.getTitle() == null ? "" : child.getTitle())
                        .setText(R.id.tv_item_live_name, child.getUser_real_name() == null ? "" : child.getUser_real_name())
                        .setText(R.id.tv_item_live_content, child.getRemark() == null ? "" : child.getRemark());
                // Glide loads the meeting's cover image, center-cropped, into the row's image
                // view; null text fields above are shown as empty strings.
                Glide.with(helper.itemView.getContext()).load(child.getCover_img()).apply(new RequestOptions().centerCrop()).into((ImageView) helper.getView(R.id.iv_item_live));
                break;
            default:
                break;
        }
    }
}
