/*
 * Shows one attendance notice: the student's name, school, class, time and description, plus two
 * thumbnails taken from the launch extras. Tapping a thumbnail loads it into bigImageView and
 * flips the card container in two halves. flipCard turns the container to ±90°. When that ends,
 * FlipAnimationListener posts a FlipRunnable, and swapLayouts shows the other detail layout and
 * turns the container back to 0°. flipState records which side is showing and is toggled on every
 * click, so each tap flips to the other side.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.anim.Rotate3dAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 公告消息详情页面
 */
public class AttendanceNotifyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only from the launch extras; a missing key leaves null, or 0 for stuId.
     */
    private String realName;
    private String schoolName;
    private String className;
    private int stuId;
    private String desc;
    private String time;
    private String picUrl;
    private String cameraUrl;


    private ImageView picView;
    private ImageView cameraView;
    private TextView nameValue;
    private TextView schoolValue;
    private TextView classValue;
    private TextView timeValue;
    private TextView descValue;

    private FrameLayout flipContainer;
    private RelativeLayout detailLayout1;
    private RelativeLayout detailLayout2;
    private RelativeLayout titleLayout;

    private ImageView bigImageView;

    /**
     * 1表示加载第一个布局，0表示加载第二个布局
     */
    private int flipState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_notify_details);

        MengMuApp.getInstance().registerActivity(this);

        readExtras();
        initViews();
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.details_notify);
        findViewById(R.id.ibtn_back).setOnClickListener(this);

        picView = (ImageView) findViewById(R.id.notify_detail_img);
        cameraView = (ImageView) findViewById(R.id.notify_detail_camera_img);

        nameValue = (TextView) findViewById(R.id.notify_detail_name_value);
        schoolValue = (TextView) findViewById(R.id.notify_detail_school_value);
        classValue = (TextView) findViewById(R.id.notify_detail_class_value);
        timeValue = (TextView) findViewById(R.id.notify_detail_time_value);
        descValue = (TextView) findViewById(R.id.notify_detail_desc_value);

        flipContainer = (FrameLayout) findViewById(R.id.notify_detail_fl);

        detailLayout2 = (RelativeLayout) findViewById(R.id.notify_detail_rl2);
        detailLayout1 = (RelativeLayout) findViewById(R.id.notify_detail_rl1);
        titleLayout = (RelativeLayout) findViewById(R.id.notify_detail_rl_one);

        bigImageView = (ImageView) findViewById(R.id.notify_detail_big_img);
        bigImageView.setOnClickListener(this);

        picView.setOnClickListener(this);
        cameraView.setOnClickListener(this);


        // Each field is set only when its extra is non-empty, so missing values keep whatever text
        // the layout defines.
        if (!TextUtils.isEmpty(realName)) nameValue.setText(realName);

        if (!TextUtils.isEmpty(schoolName)) schoolValue.setText(schoolName);

        if (!TextUtils.isEmpty(className)) classValue.setText(className);

        if (!TextUtils.isEmpty(time)) timeValue.setText(time);

        if (!TextUtils.isEmpty(desc)) descValue.setText(desc);

        if (!TextUtils.isEmpty(picUrl))
            ImageLoader.getInstance().displayImage(picUrl, picView);

        if (!TextUtils.isEmpty(cameraUrl))
            ImageLoader.getInstance().displayImage(cameraUrl, cameraView);

    }

    /**
     * 获取意图携带的参数
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            realName = bundle.getString("real_name");
            schoolName = bundle.getString("school_name");
            className = bundle.getString("class_name");
            stuId = bundle.getInt("stu_id");
            desc = bundle.getString("desc");
            time = bundle.getString("time");
            picUrl = bundle.getString("pic_url");
            cameraUrl = bundle.getString("camera_url");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            // The chosen image is loaded into bigImageView before the flip starts; clicking while
            // flipState is 0 flips back instead.
            case R.id.notify_detail_img:
                if (!TextUtils.isEmpty(picUrl))
                    ImageLoader.getInstance().displayImage(picUrl, bigImageView);

                if (flipState == 1) {
                    flipCard(1, 0, 90);
                    flipState = 0;
                } else {
                    flipCard(0, 0, -90);
                    flipState = 1;
                }
                break;
            case R.id.notify_detail_camera_img:
                if (!TextUtils.isEmpty(cameraUrl))
                    ImageLoader.getInstance().displayImage(cameraUrl, bigImageView);

                if (flipState == 1) {
                    flipCard(1, 0, 90);
                    flipState = 0;
                } else {
                    flipCard(0, 0, -90);
                    flipState = 1;
                }
                break;
            // The big image only toggles the flip, which with flipState 0 returns to the first
            // layout.
            case R.id.notify_detail_big_img:
                if (flipState == 1) {
                    flipCard(1, 0, 90);
                    flipState = 0;
                } else {
                    flipCard(0, 0, -90);
                    flipState = 1;
                }
                break;
        }
    }

    /**
     * side selects the layout FlipRunnable will show (1 shows detailLayout2, 0 shows
     * detailLayout1); fromY and toY are the rotation angles, such as 0 to 90 for the first half.
     */
    private void flipCard(int side, float fromY, float toY) {
        // Find the center of the container
        final float centerX = flipContainer.getWidth() / 2.0f;
        final float centerY = flipContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromY, toY, centerX, centerY, 500f, true);
        // Each half lasts 300 ms, so a full flip takes about 600 ms; this half accelerates and the
        // second half decelerates.
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimationListener(side));
        flipContainer.startAnimation(rotation);

    }

    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that effectively swaps the views when the container
     * is rotated 90 degrees and thus invisible.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {
        private final int side;

        private FlipAnimationListener(int side) {
            this.side = side;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the swap and the second animation until after this end callback
            // returns, instead of starting a new animation on the container from inside it.
            flipContainer.post(new FlipRunnable(side));
            toggleBigImage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * This class is responsible for swapping the views and start the second half of the animation.
     */
    private final class FlipRunnable implements Runnable {
        private final int side;

        public FlipRunnable(int side) {
            this.side = side;
        }

        @Override
        public void run() {
            // Side 0 shows detailLayout1 and turns it from 90° to 0°; side 1 shows detailLayout2
            // and turns it from -90° to 0°, the reverse of the first half's direction.
            if (side == 0) {
                swapLayouts(detailLayout1, detailLayout2, 90, 0);
            } else if (side == 1) {
                swapLayouts(detailLayout2, detailLayout1, -90, 0);
            }
        }
    }

    /**
     * fromView is the layout made visible and toView the one hidden; the pivot comes from
     * fromView, but the rotation runs on flipContainer.
     */
    private void swapLayouts(final RelativeLayout fromView, final RelativeLayout toView, final int start, final int end) {
        // Find the center of the container
        float centerX = fromView.getWidth() / 2.0f;
        float centerY = fromView.getHeight() / 2.0f;
        // A view that has not been laid out yet, such as one that was GONE, reports 0 size, so it
        // is measured with unspecified specs to get a usable pivot.
        if (centerX == 0 || centerY == 0) {
            fromView.measure(0, 0);
            centerX = fromView.getMeasuredWidth() / 2.0f;
            centerY = fromView.getMeasuredHeight() / 2.0f;
        }
        // Immediately hide toView and show fromView
        toView.setVisibility(View.GONE);
        fromView.setVisibility(View.VISIBLE);

        // Create a new animation to rotate the view
        Rotate3dAnimation rotate = new Rotate3dAnimation(start, end, centerX, centerY, 500.0f, false);
        rotate.setDuration(300);
        rotate.setInterpolator(new DecelerateInterpolator());
        // Runs on the container, so both layouts and bigImageView turn together.
        flipContainer.startAnimation(rotate);
    }

    /**
     * Called once per flip; it inverts both visibilities, so the title bar and the big image keep
     * the opposite-or-equal relation the layout starts them with.
     */
    private void toggleBigImage() {
        if (titleLayout.getVisibility() == View.VISIBLE)
            titleLayout.setVisibility(View.GONE);
        else titleLayout.setVisibility(View.VISIBLE);

        if (bigImageView.getVisibility() == View.VISIBLE)
            bigImageView.setVisibility(View.GONE);
        else bigImageView.setVisibility(View.VISIBLE);
    }
}
