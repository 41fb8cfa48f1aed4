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
 * 本地照片的adapter
 */
public class PictureAdapter extends BaseAdapter {

    private List<String> pictures;  //图片路径的集合
    private Context context;
    private Handler handler;
    /**
     * Row heights are derived from this width; zero or less keeps the layout's own height.
     */
    private int itemWidth;  //控件的宽度
    private RequestOptions options = new RequestOptions().centerInside();

    public PictureAdapter(List<String> pictures, Context context, Handler handler, int itemWidth) {
        this.pictures = pictures;
        this.context = context;
        this.handler = handler;
        this.itemWidth = itemWidth;
    }
    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int i) {
        return pictures.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture,null, false);
            holder = new PictureViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        String path = pictures.get(position);
        // The default image is set before loading, so a recycled row does not show its previous
        // picture while Glide fetches the new one or when the path is empty.
        holder.image.setImageResource(R.mipmap.ic_def_img);
        if (!TextUtils.isEmpty(path)) {
            // Paths are plain file-system paths; the prefix turns them into file URIs for Glide.
            Glide.with(context).load("file://" + path).apply(options).into(holder.image);
        }
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // The position goes in obj, not in arg1 as in PicSelectAdapter, so the handler
                // must unbox it from obj.
                msg.obj = position;
                msg.what = 155;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }


    //内部类 item
    class PictureViewHolder {
        private ImageView image;
        private ImageView deleteIcon;   //删除按钮
        public PictureViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_picture_img);
            deleteIcon = (ImageView) view.findViewById(R.id.delete_img);
            //计算图片的显示高度
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // For itemWidth 1080: (1080 - 50) / 3 = 343 pixels, since integer division drops
                // the remainder.
                layoutParams.height = (itemWidth - 50)/3;
                image.setLayoutParams(layoutParams);
            }
        }
    }
}
