/*
 * Shows a child's pictures in a grid, each loaded with Glide from its path and scaled to fit.
 * Tapping a picture opens a LookBigPictureDialog at that position. The dialog is built on the
 * first tap from the adapter's picture list and then reused, with only the shown index changed.
 * When a positive width is given, each new row sets its image height from that width.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.widgets.LookBigPictureDialog;

import java.util.List;

/**
 * 孩子图片的adapter
 */
public class StudentPictureAdapter extends BaseAdapter {

    private List<String> pictures;  //图片路径集合
    private Context context;
    private int itemWidth;  //控件的宽度
    private LayoutInflater inflater;
    private RequestOptions options = new RequestOptions().centerInside();
    /**
     * Created lazily in showPicture and kept for later taps.
     */
    private LookBigPictureDialog dialog;

    public StudentPictureAdapter(List<String> pictures, Context context, int width) {
        this.pictures = pictures;
        this.context = context;
        this.itemWidth = width;
        inflater = LayoutInflater.from(this.context);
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
        StudentPictureViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_student_picture,null, false);
            holder = new StudentPictureViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudentPictureViewHolder) convertView.getTag();
        }
        String path = pictures.get(position);
        // Reset before loading, so an empty path shows the default image instead of a recycled
        // one.
        holder.image.setImageResource(R.mipmap.ic_def_img);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context).load(path).apply(options).into(holder.image);
        }
        // The listener is rebound on every bind so the tap uses this row's current position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicture(position);
            }
        });
        return convertView;
    }

    /**
     * 查看大图
     * @param index 点击的图片位置
     */
    private void showPicture(int index) {
        // Later taps reuse the first dialog and only move its index.
        if (null == dialog) {
            dialog = new LookBigPictureDialog(context,pictures);
        }
        dialog.setCtrlIndex(index);
        dialog.show();
    }


    //内部类 item
    class StudentPictureViewHolder {
        private ImageView image;
        public StudentPictureViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.student_pic_iv);
            //计算图片的显示高度
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // For itemWidth 1000: (1000 - 190) / 3 = 270 pixels, using integer division.
                layoutParams.height = (itemWidth - 190)/3;
                image.setLayoutParams(layoutParams);
            }
        }
    }
}
