/*
 * Binds a RecyclerView list of live courses, each row showing title, student count, teacher name
 * and cover picture. The overrides delegate to createItemViewHolder and bindItemViewHolder. Covers
 * load through Glide with shared options that crop to fill and fall back to the default image on
 * error. Row taps reach the ItemClickListener with the holder's position.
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
import com.elnorio.mengmutong.bean.CourseLiveBean;
import com.elnorio.mengmutong.util.AppConstants;

import java.io.File;
import java.util.List;

public class GuidanceLiveAdapter extends RecyclerView.Adapter {
    private List<CourseLiveBean> courses;
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions options;
    private ItemClickListener listener;

    public GuidanceLiveAdapter(List<CourseLiveBean> list, Context context, ItemClickListener listener) {
        this.courses = list;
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
        bindItemViewHolder((LiveViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return courses == null ? 0 : courses.size();
    }

    public LiveViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_guidance_live, parent, false);
        LiveViewHolder holder = new LiveViewHolder(view, listener);
        return holder;
    }

    public void bindItemViewHolder(LiveViewHolder holder, int position) {
        CourseLiveBean item = courses.get(position);
        // Null entries are skipped, so the row keeps what it showed before.
        if (item != null) {
            String name = item.getTitle();
            String num = item.getCourse_members();
            String coverPic = item.getCoverpic();
            String teacher = item.getRealname();

            holder.nameView.setText(name == null ? "" : name);
            // The suffix "位学员" is added only when a count exists: "25" shows "25位学员", and null
            // shows an empty string.
            holder.numView.setText(num == null ? "" : num + "位学员");
            holder.teacherView.setText(teacher == null ? "" : teacher);

            // Reset to the placeholder before each bind so recycled rows never keep another
            // course's cover.
            holder.coverView.setImageResource(R.mipmap.ic_def_img);
            if (!TextUtils.isEmpty(coverPic)) {
                // The relative cover path is joined to AppConstants.areaDomain with
                // File.separator, which is "/" on Android, so "img/c.png" loads areaDomain +
                // "/img/c.png".
                Glide.with(context).load(AppConstants.areaDomain + File.separator + coverPic).apply(options).into(holder.coverView);
            }
        }
    }

    /**
     * Looks up its four views once per inflated row and listens for taps on the whole row.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener listener;
        private TextView nameView;
        private TextView teacherView;
        private TextView numView;
        private ImageView coverView;

        public LiveViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            coverView = (ImageView) itemView.findViewById(R.id.iv_guidance_item);
            teacherView = (TextView) itemView.findViewById(R.id.tv_guidance_teacher);
            numView = (TextView) itemView.findViewById(R.id.tv_guidance_num);
            nameView = (TextView) itemView.findViewById(R.id.tv_guidance_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when no listener was given; getPosition is read at tap time.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }
    }
}
