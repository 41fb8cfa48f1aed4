/*
 * Shows NewCommentInfo comments as RecyclerView rows with commenter name, text, an optional author
 * reply, an avatar loaded through Universal Image Loader, and a like CheckBox whose label is the
 * like count. Liking changes no data here: a tap on the box sends message 101 to the caller's
 * Handler with the row position and the new checked state, leaving the caller to update its data
 * and the list. The comments list passed to the constructor is used directly as the adapter's
 * data.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.NewCommentInfo;
import com.elnorio.mengmutong.listener.TouchMarker;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoticesNewCommentAdapter extends RecyclerView.Adapter<NoticesNewCommentAdapter.NoticesNewCommentViewHolder> {
    private List<NewCommentInfo> comments;
    private Context context;
    private TouchMarker listener;
    private Handler handler;

    public NoticesNewCommentAdapter(Context context, TouchMarker listener,
                                    List<NewCommentInfo> comments, Handler handler){
        // The new list is replaced by the argument a few lines below, so comments ends up as the
        // caller's list, null included.
        this.comments = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.comments = comments;
        this.handler = handler;
    }
    @Override
    public NoticesNewCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_comment, parent, false);
        return new NoticesNewCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticesNewCommentViewHolder holder, final int position) {
        NewCommentInfo info = comments.get(position);
        if (info != null){
            //评论人名字
            String name = info.getPerson_name();
            //评论内容
            String content = info.getContent();
            // A null or empty author reply hides that line with GONE; otherwise it is shown with
            // the "作者回复: " prefix.
            String answer = info.getAuthor_answer();
            //点赞数量
            int assistNum = info.getAssist_num();

            //是否点赞 1为已点赞
            int isAssisted = info.getIs_assist();
            //头像地址
            String imageUrl = info.getHeader_img();
            //是否有作者回复
            if (TextUtils.isEmpty(answer)){
                holder.answerText.setVisibility(View.GONE);
            }else {
                holder.answerText.setText("作者回复: " + answer);
                holder.answerText.setVisibility(View.VISIBLE);
            }

            holder.nameText.setText(name == null ? "" : name);
            holder.contentText.setText(content == null ? "" : content);

            //点赞数：
            if (assistNum > 0){
                // The checked state follows is_assist only while the count is above 0: is_assist 1
                // checks the box, any other value unchecks it.
                if (isAssisted == 1)
                    holder.loveCheckBox.setChecked(true);
                else {
                    holder.loveCheckBox.setChecked(false);
                }
                //文字显示的是点赞的数量
                holder.loveCheckBox.setText(String.valueOf(assistNum));
            }else {
                // A zero or negative count always shows "0" unchecked, e.g. assist_num 0 with
                // is_assist 1 still shows an unchecked box.
                holder.loveCheckBox.setChecked(false);
                holder.loveCheckBox.setText("0");
            }
            //先设置默认头像
            holder.avatarImage.setImageResource(R.drawable.user_default);
            // The default avatar is set first, so an empty URL or a slow load never shows the
            // previous comment's picture.
            if (!TextUtils.isEmpty(imageUrl)){
                ImageLoader.getInstance().displayImage(imageUrl, holder.avatarImage);
            }

            //设置点赞
            holder.loveCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将要发送的消息
                    Message oMsg = Message.obtain();
                    // A CheckBox toggles itself before running its click listener, so isChecked is
                    // the new state: tapping an unchecked box at row 4 sends {4, 1}, and
                    // unchecking it sends {4, 2}.
                    oMsg.what = 101;
                    //发送position和勾选状态
                    oMsg.obj = new int[]{position, holder.loveCheckBox.isChecked() ? 1 : 2};
                    //向handler发送消息
                    handler.sendMessage(oMsg);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return comments == null ? 0 : comments.size();
    }

    class NoticesNewCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nameText;
        private TextView contentText;
        private TextView answerText;
        private CircleImageView avatarImage;
        private CheckBox loveCheckBox;

        public NoticesNewCommentViewHolder(View view){
            super(view);
            nameText = (TextView) view.findViewById(R.id.new_comment_name_tv);
            contentText = (TextView) view.findViewById(R.id.new_comment_content_tv);
            answerText = (TextView) view.findViewById(R.id.new_comment_answer_tv);
            avatarImage = (CircleImageView) view.findViewById(R.id.new_comment_user_img);
            // Only child views are looked up here; no click listener is set on the row view.
            loveCheckBox = (CheckBox) view.findViewById(R.id.new_comment_love_cb);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
