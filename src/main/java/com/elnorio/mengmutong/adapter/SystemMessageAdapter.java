/*
 * Shows stored system messages in a RecyclerView and handles taps and deletes on them. bindMessage
 * writes each message's time and its content, passed through StringUtils.fullWidthToHalf. It also
 * writes a type label, then loads the picture with ImageLoader over a default placeholder. The
 * holder reads the adapter's messages, context and repository directly. Its click handler branches
 * on the view id. A tap on the main area opens AttendanceNotifyDetailActivity for type "1" or
 * FamilyInviteActivity for type "2", passing message fields in a Bundle. The delete button first
 * deletes the message through MessageDbHelper and removes it from the shown list only when that
 * call returns a nonzero count.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AttendanceNotifyDetailActivity;
import com.elnorio.mengmutong.activity.FamilyInviteActivity;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.MessageInfo;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.util.StringUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter {

    private ItemClickListener listener;

    private Context context;
    private List<MessageInfo> messages;

    private MessageDbHelper repository;

    @Override
    public SystemMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((SystemMessageViewHolder) holder, position);
    }

    /**
     * The list is kept by reference and shrinks on delete, so the caller's list loses the same
     * entry.
     */
    public SystemMessageAdapter(Context context, List<MessageInfo> messages, MessageDbHelper repository) {
        this.context = context;
        this.messages = messages;
        this.repository = repository;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public SystemMessageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false);
        return new SystemMessageViewHolder(viewItem, listener);
    }

    public void bindMessage(SystemMessageViewHolder holder, int position) {
        //消息时间标题
        final String timeTitle = messages.get(position).getTime();
        //判断消息的类型是考勤或"邀请"中的哪一个
        final String msgType = messages.get(position).getType();
        final String content = messages.get(position).getContent();

        // Null time or content becomes empty text, so a recycled row does not keep old values.
        holder.timeView.setText(timeTitle == null ? "": timeTitle);
        holder.contentView.setText(content == null ? "": StringUtils.fullWidthToHalf(content));
        // The type label is written only when the time is non-empty and the type is "1" or "2".
        // Otherwise the label keeps whatever text this holder last showed.
        if (!TextUtils.isEmpty(timeTitle)) {
            if ("1".equals(msgType)) {
                //考勤通知
                holder.typeView.setText(context.getResources().getString(R.string.attence_notify));
            } else if ("2".equals(msgType)) {
                //家庭邀请通知
                holder.typeView.setText(context.getResources().getString(R.string.invite_notify));
            }
        }

        //缩略图
        holder.picView.setImageResource(R.drawable.default_unload);
        // The placeholder set above stays when the URL is null; otherwise ImageLoader replaces it.
        if (messages.get(position).getPicUrl() != null) {
            holder.picView.setTag(messages.get(position).getPicUrl());
            if (messages.get(position).getPicUrl().equals(holder.picView.getTag())) {
                ImageLoader.getInstance().displayImage(messages.get(position).getPicUrl(), holder.picView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0: messages.size();
    }

    class SystemMessageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private ItemClickListener listener;

        //消息类型文本
        private TextView typeView;
        //消息时间文本
        private TextView timeView;
        //消息图片
        private ImageView picView;
        //消息内容文本
        private TextView contentView;

        private RelativeLayout mainLayout;
        private Button deleteBtn;

        public SystemMessageViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            typeView = (TextView) itemView.findViewById(R.id.item_notify_type_tv);
            timeView = (TextView) itemView.findViewById(R.id.item_notify_time_tv);
            picView = (ImageView) itemView.findViewById(R.id.item_notify_img);
            contentView = (TextView) itemView.findViewById(R.id.item_notify_content_tv);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.item_notify_main_rl);
            deleteBtn = (Button) itemView.findViewById(R.id.item_notify_delete_btn);

            // Only the main area and the delete button take clicks; other parts of the row do not.
            mainLayout.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // delta receives the count that deleteMessage returns; 0 is treated as failure.
            int delta = 0;
            switch (v.getId()) {
                case R.id.item_notify_main_rl:
                    // The position is read at tap time, so it refers to the message now in this
                    // slot.
                    String type = messages.get(getPosition()).getType();
                    // An empty type shows a toast and opens nothing.
                    if (TextUtils.isEmpty(type)) {
                        UiHelper.showToastOnce(context, "类型错误");
                        return;
                    }
                    if (type.equals("1")) {
                        // Every field the attendance detail screen is given travels in this
                        // Bundle; renaming a key changes what the receiving screen finds under it.
                        Bundle bundleAtt = new Bundle();
                        bundleAtt.putString("real_name", messages.get(getPosition()).getRealName());
                        bundleAtt.putString("school_name", messages.get(getPosition()).getSchoolName());
                        bundleAtt.putString("class_name", messages.get(getPosition()).getClassName());
                        bundleAtt.putInt("stu_id", messages.get(getPosition()).getStuId());
                        bundleAtt.putString("desc", messages.get(getPosition()).getContent());
                        bundleAtt.putString("time", messages.get(getPosition()).getTime());
                        bundleAtt.putString("pic_url", messages.get(getPosition()).getPicUrl());
                        bundleAtt.putString("camera_url", messages.get(getPosition()).getCameraUrl());
                        UiHelper.startActivityWithBundle(context, AttendanceNotifyDetailActivity.class, bundleAtt);
                    } else if (type.equals("2")) {
                        //邀请通知
                        Bundle bundle = new Bundle();
                        // Only the relate_id is passed to the invite screen.
                        bundle.putString("relate_id", messages.get(getPosition()).getRelate_id());
                        UiHelper.startActivityWithBundle(context, FamilyInviteActivity.class, bundle);
                    }
                     else {
                        // Any type other than "1" or "2" shows a toast and opens nothing.
                        UiHelper.showToastOnce(context, "未知的消息类型");
                        return;
                    }
                    break;
                case R.id.item_notify_delete_btn:
                    //删除操作
                    delta = repository.deleteMessage(messages.get(getPosition()).getMsgId(), messages.get(getPosition()).getUid());
                    // The entry leaves the list only after the database delete reports a change,
                    // so the list and the database stay in step. A failed delete shows a toast and
                    // keeps the row.
                    if (delta != 0) {
                        //本地数据库删除成功
                        //展示信息中删除
                        messages.remove(getPosition());
                        // Every visible row is rebound after the removal, so positions in the
                        // holders match the shortened list.
                        notifyDataSetChanged();
                    } else {
                        UiHelper.showToastOnce(context, "删除失败");
                        return;
                    }
                    break;
            }
        }
    }
}
