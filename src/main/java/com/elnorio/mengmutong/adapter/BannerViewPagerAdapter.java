/*
 * Supplies the pages of an image carousel, one ImageView per TeacherBean in the list given to the
 * constructor. The pager asks getCount for the page total. instantiateItem then builds each page,
 * adds it to the container and returns the view itself as the page key. isViewFromObject matches
 * that key by identity, and destroyItem removes it. Each image is fetched through Universal Image
 * Loader only when UiHelper reports a network; otherwise, or when loading fails, the default
 * picture is shown.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.TeacherBean;
import com.elnorio.mengmutong.util.UiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 图片轮播图的viewPager的adapter
 */
public class BannerViewPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TeacherBean> teachers;
    private int bannerHeight = 300;

    public BannerViewPagerAdapter(Context context, List<TeacherBean> teachers) {
        this.context = context;
        this.teachers = teachers;
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        // 设置banner高度是宽度的1/1.6
        double temp = screenWidth / 1.6f;
        // The cast truncates the quotient: a 1080-pixel-wide screen gives 675, and a 720-pixel one
        // gives 450.
        bannerHeight = (int) temp;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return teachers != null ? teachers.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the ImageView itself as the page
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TeacherBean banner = teachers.get(position);
        ImageView iv = new ImageView(context);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width fills the pager, and with adjustViewBounds the wrap-content height follows the
        // loaded image's aspect ratio.
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Network state is checked each time a page is created.
        boolean isNetAvailable = UiHelper.isNetworkAvailable(context);
        if (isNetAvailable) {
            loadBannerImage(banner.getPicture(), iv);
        } else {
            iv.setImageResource(R.mipmap.ic_def_img);
        }
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added, since that view was returned as
        // the page object.
        container.removeView((View) object);
    }

    /**
     * 加载banner图片
     */
    private void loadBannerImage(String iconUrl, final ImageView imgview) {
        Log.d("bannerUrl", "bannerUrl==" + iconUrl);
        // The listener restyles the view per outcome. A failure sets a gray background, the
        // default image and CENTER_INSIDE so the placeholder is not stretched. A success sets
        // FIT_XY so the bitmap fills the view.
        ImageLoader.getInstance().displayImage(iconUrl, imgview, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                view.setBackgroundResource(R.color.grayBackGround);
                ((ImageView) view).setImageResource(R.mipmap.ic_def_img);
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
