/*
 * Binds a RecyclerView list of upcoming guided lessons, each row showing lesson title, lesson
 * index with course title, start time and a cover image. onCreateViewHolder and onBindViewHolder
 * delegate to createItemViewHolder and bindItemViewHolder. Covers load with Glide using one
 * RequestOptions built in the constructor, which crops to fill and shows the default image on
 * error. Row taps go to the ItemClickListener with the holder's position.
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
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.LiveHeraldInfo;
import com.elnorio.mengmutong.util.AppConstants;

import java.io.File;
import java.util.List;

/**
 * 导学预告
 */

public class GuidanceHeraldAdapter extends RecyclerView.Adapter {
    private List<LiveHeraldInfo> heralds;
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions options;
    private ItemClickListener listener;

    public GuidanceHeraldAdapter(List<LiveHeraldInfo> list, Context context, ItemClickListener listener) {
        this.heralds = list;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.ic_def_img);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((HeraldViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return heralds == null ? 0 : heralds.size();
    }

    public HeraldViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_guidance_herald, parent, false);
        HeraldViewHolder holder = new HeraldViewHolder(view, listener);
        return holder;
    }

    public void bindItemViewHolder(HeraldViewHolder holder, int position) {
        LiveHeraldInfo item = heralds.get(position);
        // A null entry skips binding, leaving the row as it was.
        if (item != null) {
            String title = item.getLesson_title();
            String index = item.getLesson_index();
            String asset_title = item.getTitle();
            String time = item.getStart_time_desc();
            holder.titleView.setText(title == null ? "" : title);
            index = index == null ? "" : index;
            asset_title = asset_title == null ? "" : asset_title;
            // Missing parts become empty strings around the fixed two-space gap: index "3" with no
            // title gives "3  ", and a title with no index gives "  " plus the title.
            holder.subjectView.setText(index + "  " + asset_title);
            holder.timeView.setText(time == null ? "" : time);
            // The placeholder is set first so a recycled row does not show the previous cover
            // while Glide loads, nor when this item has no cover.
            holder.coverView.setImageResource(R.mipmap.ic_def_img);
            if (!TextUtils.isEmpty(item.getCoverpic())) {
                // The cover path is treated as relative and joined to AppConstants.areaDomain with
                // File.separator, which is "/" on Android, so "covers/a.jpg" becomes areaDomain +
                // "/covers/a.jpg".
                Glide.with(context).load(AppConstants.areaDomain + File.separator + item.getCoverpic()).apply(options).into(holder.coverView);
            }
        }
    }

    /**
     * Caches the four row views once per inflation and forwards taps on the whole row.
     */
    class HeraldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener listener;
        private TextView subjectView;
        private TextView timeView;
        private TextView titleView;
        private ImageView coverView;

        public HeraldViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            coverView = (ImageView) itemView.findViewById(R.id.iv_herald_guidance_item);
            subjectView = (TextView) itemView.findViewById(R.id.tv_guidance_herald_subject);
            timeView = (TextView) itemView.findViewById(R.id.tv_guidance_herald_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_guidance_herald_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener taps do nothing; the position is read at tap time.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }
}
