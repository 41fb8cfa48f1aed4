/*
 * Binds a RecyclerView list of invited family members, each row showing phone, invite time,
 * acceptance status and avatar. Rows are inflated in createItemViewHolder and filled in
 * bindItemViewHolder, and the overrides onCreateViewHolder and onBindViewHolder just delegate,
 * casting to FamilyMemberViewHolder. Two channels reach the caller. A tap on the whole row goes to
 * the ItemClickListener with the adapter position. A tap on the delete text posts a Message with
 * what set to 12 and the row position to the Handler given to the constructor.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.FamilyMemberInfo;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 邀请用户adapter
 */

public class FamilyMemberAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference as given, so changes the caller makes to the list appear only after the
     * adapter is told to refresh.
     */
    private List<FamilyMemberInfo> members;
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private Handler handler;

    public FamilyMemberAdapter(Context context, List<FamilyMemberInfo> members, ItemClickListener listener, Handler handler) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        this.handler = handler;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FamilyMemberViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    public FamilyMemberViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent but not attached; RecyclerView attaches it later.
        View view = inflater.inflate(R.layout.item_family_member, parent, false);
        FamilyMemberViewHolder holder = new FamilyMemberViewHolder(view, listener);
        return holder;
    }

    public void bindItemViewHolder(FamilyMemberViewHolder holder, final int position) {
        // A null entry skips all binding, so the recycled row keeps whatever it showed before.
        FamilyMemberInfo invite = members.get(position);
        if (invite != null) {
            String phone = invite.getMobile();
            String time = invite.getCreate_time();
            String status = invite.getStatus();
            String headerPic = invite.getHeaderpic();
            // 手机号码
            holder.phoneView.setText(phone == null ? "" : phone);
            // 邀请时间
            holder.timeView.setText(time == null ? "" : time);
            // 接受状态
            if (!TextUtils.isEmpty(status) && status.equals("1")) {
                // Only the exact string "1" counts as accepted and shows green; null, empty or any
                // other value shows the pending text in orange.
                holder.statusView.setText("已接受");
                holder.statusView.setTextColor(Color.parseColor("#65D04D"));
            } else {
                holder.statusView.setText("待接受");
                holder.statusView.setTextColor(Color.parseColor("#FEA03B"));
            }
            // 头像
            holder.avatarView.setImageResource(R.drawable.user_default);
            // The default avatar is set first so a recycled row never keeps the previous member's
            // picture, whether this member has no picture or while the new one loads.
            if (!TextUtils.isEmpty(headerPic)) {
                ImageLoader.getInstance().displayImage(headerPic, holder.avatarView);
            }
            // 删除按钮
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is boxed into obj as an Integer for the
                    // Handler to read.
                    Message message = Message.obtain();
                    message.what = 12;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Finds the row's five views once per inflated row and acts as the click listener for the
     * whole row.
     */
    class FamilyMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView phoneView;
        private TextView timeView;
        private TextView statusView;
        private TextView deleteView;
        private CircleImageView avatarView;

        private ItemClickListener listener;

        public FamilyMemberViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            avatarView = (CircleImageView) itemView.findViewById(R.id.invite_user_img);
            phoneView = (TextView) itemView.findViewById(R.id.item_family_member_phone_tv);
            timeView = (TextView) itemView.findViewById(R.id.item_family_member_time_tv);
            statusView = (TextView) itemView.findViewById(R.id.item_family_member_status_tv);
            deleteView = (TextView) itemView.findViewById(R.id.item_family_member_delete_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, row taps are ignored; getPosition is read at tap time, unlike the
            // delete button's bind-time position.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }
}
