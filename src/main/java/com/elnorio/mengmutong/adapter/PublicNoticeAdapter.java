/*
 * Feeds a RecyclerView with public notices; each row shows title, school, time, description and a
 * read/unread label. onCreateViewHolder inflates a row and wraps it in a holder that carries the
 * click listener given to the constructor. onBindViewHolder hands off to bindNotice, which fills
 * that holder from the notice at the same position. Row taps go from the holder straight to the
 * listener with the holder's position, and the caller maps that back to its own list. The list is
 * kept by reference, so the caller's changes show after a notify call.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.PublicNoticesInfo;

import java.util.List;

public class PublicNoticeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PublicNoticesInfo> notices;
    private ItemClickListener clickListener;

    private LayoutInflater inflater;

    public PublicNoticeAdapter(Context context, List<PublicNoticesInfo> notices, ItemClickListener clickListener) {
        this.context = context;
        this.notices = notices;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public PublicNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout_ attributes on the row's root are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.item_public_notice, null, false);
        PublicNoticeViewHolder holder = new PublicNoticeViewHolder(view, clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindNotice((PublicNoticeViewHolder) holder, position);
    }

    public void bindNotice(PublicNoticeViewHolder holder, int position) {
        // A null notice is skipped, and none of the row's views are written.
        PublicNoticesInfo notice = notices.get(position);
        if (notice != null) {
            //公告标题
            final String title = notice.getTitle();
            //公告来源的校园
            final String school = notice.getDepartment_name();
            //公告发表时间
            final String time = notice.getCreate_time();
            //公告内容
            final String content = notice.getDescription();

            //公告阅读状态
            int status = notice.getStatus();

            // Null fields become empty text, so a recycled row does not keep the text of the
            // notice it showed before.
            holder.titleView.setText(title == null ? "": title);
            holder.schoolView.setText(school == null ? "": school);
            holder.timeView.setText(time == null ? "": time);
            holder.contentView.setText(content == null ? "": content);

            // A status of 0 gives red "未读" and 1 gives grey "已读". Any other value leaves the label
            // text and colour from whichever notice was last bound to this holder.
            if (status == 0) {
                holder.unreadView.setText("未读");
                holder.unreadView.setTextColor(Color.parseColor("#FF0000"));
            } else if (status == 1) {
                holder.unreadView.setText("已读");
                holder.unreadView.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return notices == null ? 0: notices.size();
    }

    /**
     * Holds one row's text views and passes taps on the whole row to the adapter's listener.
     */
    class PublicNoticeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView titleView;
        private TextView unreadView;
        private TextView schoolView;
        private TextView timeView;
        private TextView contentView;

        private ItemClickListener listener;

        public PublicNoticeViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            titleView = (TextView) itemView.findViewById(R.id.item_public_notice_title_tv);
            unreadView = (TextView) itemView.findViewById(R.id.item_public_notice_unread_tv);
            schoolView = (TextView) itemView.findViewById(R.id.item_public_notice_school_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.item_public_notice_time_tv);
            contentView = (TextView) itemView.findViewById(R.id.item_public_notice_content_tv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener makes taps do nothing. getPosition gives the holder's current
            // position in the layout.
            if (listener != null)
                listener.onItemClick(v, getPosition());
        }
    }
}
