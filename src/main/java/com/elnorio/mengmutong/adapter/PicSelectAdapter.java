/*
 * Shows a grid of chosen media paths, at most six. An entry equal to "addBtn" renders as an add
 * button, and any other path is loaded with Glide, center-cropped, with a delete icon on top.
 * Tapping delete sends message 170 to the handler given at construction, with the row's position
 * in arg1, and the handler's owner changes the list and refreshes. A play-video marker appears
 * when the list holds exactly one entry.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;

import java.util.List;

/**
 * 选择图片的adapter
 */
public class PicSelectAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;
    private Handler handler;
    private RequestOptions options;
    /**
     * Always true in this class, so every selected item gets center-crop scaling and a visible
     * delete icon.
     */
    private boolean cropImages = true;  //显示对已经选择的图片进行裁剪

    public PicSelectAdapter(Context context, List<String> paths, Handler handler) {
        this.context = context;
        this.paths = paths;
        this.handler = handler;
        options = new RequestOptions().centerCrop();
    }
    @Override
    public int getCount() {
        int size = paths == null ? 0 : paths.size();
        // Caps the visible rows: with 8 paths, getCount returns 6 and positions 6 and 7 are never
        // drawn.
        if (size > 6) {
            return 6;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PicSelectViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_select_file,null, false);
            holder = new PicSelectViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PicSelectViewHolder) convertView.getTag();
        }
        String path = paths.get(position);
        // An empty path returns the row as it is, without loading an image or attaching the delete
        // listener.
        if (TextUtils.isEmpty(path)) {
            return convertView;
        }
        // "addBtn" is a marker entry, not a file path; it gets a centered add image and no
        // overlays.
        if (null != path && path.equals("addBtn")) {
            holder.image.setImageResource(R.mipmap.add_content_image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(context).load(R.mipmap.add_content_image).into(holder.image);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            if (cropImages) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            Glide.with(context).load(path).apply(options).into(holder.image);
            // This checks the whole list's size, so the marker appears only when this path is the
            // list's only entry.
            if (paths.size() == 1) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        }

        // The listener is set again on each bind so it carries the current position; arg1 holds
        // that position for message 170.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    //内部类
    class PicSelectViewHolder {
        private ImageView image;
        private ImageView deleteIcon;
        private ImageView videoIcon;    //播放视频的标志
        public PicSelectViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_picture_img);
            deleteIcon = (ImageView) view.findViewById(R.id.delete_img);
            videoIcon = (ImageView) view.findViewById(R.id.video_img);
        }
    }
}
