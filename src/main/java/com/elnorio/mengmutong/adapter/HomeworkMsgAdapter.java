/*
 * Shows HomeworkMsgInfo messages as RecyclerView rows with sender name, avatar, time, and either
 * the message text or a heart image depending on the message type. An attachment area below is
 * chosen by attach_type: plain text when the type is empty, a fixed audio picture for "audio", or
 * a Glide-loaded thumbnail otherwise, with a play icon only for "video". Before loading, the
 * avatar and attachment views are cleared and given a placeholder, so a reused row cannot briefly
 * show, or later receive, the previous message's picture. Row clicks forward the position to the
 * ItemClickListener given to the constructor.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.HomeworkMsgInfo;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.widgets.CircleImageView;

import java.util.List;

public class HomeworkMsgAdapter extends RecyclerView.Adapter<HomeworkMsgAdapter.HomeworkMsgViewHolder>{
    private ItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private List<HomeworkMsgInfo> items;
    private RequestOptions requestOptions;

    public HomeworkMsgAdapter(Context context, List<HomeworkMsgInfo> items, ItemClickListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // One options object serves both the avatar and the attachment loads, so a failed
        // attachment load also shows user_default.
        requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.user_default);
    }

    @Override
    public HomeworkMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_* attributes in the XML are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.item_homework_msg, null, false);
        return new HomeworkMsgViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(HomeworkMsgViewHolder holder, int position) {
        // A null entry is skipped and the row keeps its previous content.
        HomeworkMsgInfo item = items.get(position);
        //数据不为null
        if (item != null){
            //用户名称
            String realName = item.getReal_name();
            // Null fields become "" so a reused row does not keep the previous message's text;
            // time is handled the same way below.
            holder.usernameText.setText(realName == null ? "" : realName);

            //消息内容
            String content = item.getContent();
            holder.contentText.setText(content == null ? "" : content);

            //消息时间
            String time = item.getCreate_time_text();
            holder.timeText.setText(time == null ? "" : time);

            /*****消息类型******/
            //-----【1、】当消息类型为2时，页面显示【心形】图片：
            if (item.getType() == 2){
                // Type 2 shows the heart instead of the text; any other type shows the text and
                // hides the heart.
                holder.contentText.setVisibility(View.GONE);
                holder.loveImage.setVisibility(View.VISIBLE);
            }else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.loveImage.setVisibility(View.GONE);
            }

            //设置默认图片
            Glide.with(context).clear(holder.avatarImage);
            // The clear cancels any load still pending for this view from an earlier bind, then
            // the default avatar stays unless the new URL loads.
            holder.avatarImage.setImageResource(R.drawable.user_default);

            //设置用户头像
            String avatarImage = item.getHeader_pic();
            // An empty avatar URL leaves the default picture from the step above.
            if (!TextUtils.isEmpty(avatarImage)){
                Glide.with(context)
                        .load(avatarImage)
                        .apply(requestOptions)
                        .into(holder.avatarImage);
            }

            //-----【2、】附件类型与附件内容
            String attachType = item.getAttach_type();
            String attachImage = item.getAttach();
            // With no attach_type, attach is treated as text rather than a URL, and both image
            // views are hidden.
            if (TextUtils.isEmpty(attachType)){
                //-----【2-1、】附件类型为空时直接显示附件文本；
                holder.attachImage.setVisibility(View.GONE);
                holder.videoImage.setVisibility(View.GONE);
                holder.attachText.setVisibility(View.VISIBLE);
                holder.attachText.setText(attachImage == null ? "" : attachImage);
            }else {
                //-----【2-2、】附件类型不为空时显示附图；
                holder.attachText.setVisibility(View.GONE);
                // Any non-empty type switches to the image form of the attachment area.
                holder.attachImage.setVisibility(View.VISIBLE);
                //设置默认图片
                Glide.with(context).clear(holder.attachImage);
                // Cleared and reset first, so a missing URL or a slow load shows ic_def_img rather
                // than a stale picture.
                holder.attachImage.setImageResource(R.mipmap.ic_def_img);

                //-----【3、】附图类型【语音】
                if (attachType.equals("audio")) {
                    // Audio gets a fixed picture without any network load, and never the play
                    // icon.
                    holder.attachImage.setImageResource(R.mipmap.pic_audio_default);
                    holder.videoImage.setVisibility(View.GONE);
                } else {
                    //-----【4、】附图类型为图像或视频
                    if (!TextUtils.isEmpty(attachImage)) {
                        //图像：holder.attachImage（消息图）
                        Glide.with(context)
                                .load(attachImage)
                                .apply(requestOptions)
                                .into(holder.attachImage);
                    }
                    // Only "image" and "video" set the play icon's visibility in this branch; the
                    // thumbnail above is loaded for every non-audio type that has a URL.
                    if (attachType.equals("image")) {
                        holder.videoImage.setVisibility(View.GONE);

                    } else if (attachType.equals("video")) {
                        //视频：holder.videoImage（视频播放图标）
                        holder.videoImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    class HomeworkMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ItemClickListener listener;
        private TextView usernameText;
        private CircleImageView avatarImage;
        private TextView contentText;
        private TextView timeText;
        private ImageView attachImage;
        private ImageView loveImage;
        private TextView attachText;
        private ImageView videoImage;

        /**
         * Looks up every child view once; the whole row view is the click target.
         */
        public HomeworkMsgViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            usernameText = (TextView) itemView.findViewById(R.id.item_homework_msg_username_tv);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.item_homework_msg_user_iv);
            contentText = (TextView) itemView.findViewById(R.id.item_homework_msg_user_content_tv);
            timeText = (TextView) itemView.findViewById(R.id.item_homework_msg_time_tv);
            attachImage = (ImageView) itemView.findViewById(R.id.item_homework_msg_iv);
            loveImage = (ImageView) itemView.findViewById(R.id.item_homework_msg_user_love_iv);
            attachText = (TextView) itemView.findViewById(R.id.item_homework_content_tv);
            videoImage = (ImageView) itemView.findViewById(R.id.item_homework_video_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null){
                // Position is read at click time, not bind time.
                listener.onItemClick(view, getPosition());
            }
        }
    }
}
