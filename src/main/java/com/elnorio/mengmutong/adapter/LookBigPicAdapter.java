/*
 * Serves a ViewPager with one full-size image page per URL in the given list. Each page is a new
 * ImageView that shows a default picture, then the Glide-loaded image when the URL is non-empty;
 * destroyItem removes it when the pager discards the page. Tapping any page sends empty message
 * 168 to the Handler supplied by the caller, which decides what the tap does.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;

import java.util.List;

/**
 * 查看大图的ViewPager适配器
 */
public class LookBigPicAdapter extends PagerAdapter {
    private Context context;
    private Handler handler;
    private List<String> imageUrls;
    private RequestOptions requestOptions;

    public LookBigPicAdapter(List<String> imageUrls, Context context, Handler handler){
        this.imageUrls = imageUrls;
        this.context = context;
        this.handler = handler;
        // centerInside keeps the whole image visible without enlarging it past its own size.
        requestOptions = new RequestOptions()
                .centerInside();
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, so a view matches only the object it was
        // returned as.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //创建新的imageView
        ImageView image = new ImageView(context);
        //设置缩放类型
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //设置默认图片
        image.setImageResource(R.mipmap.ic_def_img);
        // A null or empty URL keeps the ic_def_img placeholder set just above.
        if(!TextUtils.isEmpty(imageUrls.get(position))){
            Glide.with(context)
                    .load(imageUrls.get(position))
                    .apply(requestOptions)
                    .into(image);
        }

        //添加到ViewGroup容器中
        container.addView(image);
        // Every page sends the same message, so the handler cannot tell which page was tapped from
        // it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知handler
                handler.sendEmptyMessage(168);
            }
        });
        // The view itself is returned as the page key that isViewFromObject and destroyItem
        // receive.
        return image;
    }

    //移除不再显示的页面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView, so it can be cast back and removed directly.
        container.removeView((View)object);
    }
}
