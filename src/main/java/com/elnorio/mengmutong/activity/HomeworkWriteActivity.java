/*
 * Runs the homework writing screen: it sizes a writing area to the dot paper's proportions and
 * draws the pen's dots onto it. Dots from the pen arrive in onDotReceived and pass through a
 * lazily built DotRenderer into the StrokeRecorder that paints the DrawView. Pressing finish draws
 * the writing area into a bitmap on a worker thread and saves it as a JPEG. The worker reports
 * back through messageHandler, which returns the file path to the caller or shows a failure toast.
 * Pen width and color live in the static PenConfig, set to defaults in onCreate and changed by the
 * pen select dialog.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.TimeFormatter;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.pen.BaseBLEActivity;
import com.elnorio.mengmutong.pen.ConnectGuideActivity;
import com.elnorio.mengmutong.pen.DotRenderer;
import com.elnorio.mengmutong.pen.DrawView;
import com.elnorio.mengmutong.pen.PenConfig;
import com.elnorio.mengmutong.pen.StrokeRecorder;
import com.elnorio.mengmutong.widgets.PenSelectDialog;
import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 作业本书写界面
 */
public class HomeworkWriteActivity extends BaseBLEActivity implements View.OnClickListener {
    /**
     * Set in onStart and cleared in onPause; onGattStateChanged reads it so that the hint appears
     * only while this screen is in the foreground.
     */
    private boolean isInForeground = false;// 前台标志
    private ImageView penStatusIcon;// 当前笔状态图标
    private TextView hintText;// 提示文字
    private ImageView penColorIcon;// 当前笔颜色
    private RelativeLayout drawGroup;// 图片采集器，即书写界面区域。
    private DrawView drawView;

    /**
     * Guards the global layout listener so that its sizing runs once per setupLayoutListener call.
     */
    private boolean layoutReady = false;
    private DotRenderer dotRenderer;// 点绘制器
    private StrokeRecorder strokeRecorder;// 笔画记录器

    /**
     * Filled by the layout listener; bgHeight is derived from the width so that the area keeps the
     * paper's dot ratio.
     */
    private int bgWidth;//控件宽
    private int bgHeight;//控件高
    private int contentLeft;//控件距左边距
    private int contentTop;//控件距顶部距
    /**
     * Dot range and paper size in millimetres, passed to DotRenderer when it is built.
     */
    private int dotMaxX = 2469;
    private int dotMaxY = 3497;
    private int paperWidth = 210;//毫米
    private int paperHeight = 298;//毫米

    /**
     * Integer division gives 617 and 874; only their ratio is used, to compute bgHeight.
     */
    private int dotStepX = dotMaxX / 4;
    private int dotStepY = dotMaxY / 4;

    /**
     * Both are set to 0 by the layout listener and passed to DotRenderer as the drawing offset.
     */
    private int offsetX;
    private int offsetY;
    private PenSelectDialog penSelectDialog = null;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Save succeeded: the saved path goes back to the caller as the "filePath" extra
                // with result code 2020.
                case 2021:
                    dismissLoadDialog();
                    Intent intent = new Intent();
                    intent.putExtra("filePath", (String) msg.obj);
                    setResult(2020, intent);
                    finish();
                    break;
                // Sent when the save fails: the screen stays open for another try.
                case 2022:
                    dismissLoadDialog();
                    UiHelper.showToastOnce(HomeworkWriteActivity.this, "保存失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_homework);
        initViews();

        // Sets the pen defaults before any dot can be drawn.
        bindUsbService();
    }

    // 设置默认的笔宽和笔颜色
    private void bindUsbService() {
        // PenConfig is static, so these values are shared beyond this screen until the pen select
        // callback overwrites them.
        PenConfig.penWidth = 3;
        PenConfig.penColor = Color.BLACK;
    }

    @Override
    public void onDotReceived(Dot dot) {
        Log.e("sss", "Homework setOnlineDataReceive: " + dot.toString());
        // Built on the first dot with the sizes and offsets at that moment; later changes to those
        // fields are not passed to an existing renderer.
        if (dotRenderer == null) {
            dotRenderer = new DotRenderer(strokeRecorder, bgWidth, bgHeight, offsetX, offsetY,
                    dotMaxX, dotMaxY, paperWidth, paperHeight);
        }
        dotRenderer.handleDot(dot);
    }

    @Override
    public void onDotLifted(Dot dot) {

    }

    @Override
    public void onBatteryChanged(int level) {

    }

    @Override
    public void onPenConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onGattStateChanged(boolean isConnected) {
        if (null != penStatusIcon) {
            penStatusIcon.setImageResource(isConnected ?
                    R.mipmap.icon_pen_connected : R.mipmap.icon_pen_disconnect);
            // The hint shows only when the pen is disconnected and the screen is in the
            // foreground; in every other case it is hidden.
            if (!isConnected && isInForeground) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.exit_tv).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        penStatusIcon = (ImageView) findViewById(R.id.pen_status_iv);
        hintText = (TextView) findViewById(R.id.hint_tv);
        penColorIcon = (ImageView) findViewById(R.id.mine_circle_view);
        penStatusIcon.setOnClickListener(this);
        hintText.setOnClickListener(this);
        penColorIcon.setOnClickListener(this);
        drawGroup = (RelativeLayout) findViewById(R.id.draw_group);

        //在界面上创建一个绘图画布
        drawView = new DrawView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        drawGroup.addView(drawView, layoutParams);
        // Strokes are drawn into drawView, starting with the PenConfig color that onCreate has
        // just set.
        strokeRecorder = new StrokeRecorder(drawView, PenConfig.penColor, null);

        setupLayoutListener();
    }

    private void setupLayoutListener() {
        // Clears the flag so that the next layout pass measures again.
        layoutReady = false;// 为新的布局做准备
        // Global layout fires on every layout pass, including the one caused by setLayoutParams
        // below, so the flag limits the work to the first pass.
        drawGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 防止重复执行
                if (!layoutReady) {
                    layoutReady = true;
                    float mWidth1;
                    float mHeight1;
                    mWidth1 = drawGroup.getWidth();
                    mHeight1 = drawGroup.getHeight();
                    Log.e("BaseBLEActivity", "onGlobalLayout: mWidth==" + mWidth1);
                    bgWidth = (int) mWidth1;
                    // The height keeps the 617:874 ratio; for example, a width of 1080 gives 1080
                    // / 617 × 874 ≈ 1529.85, which is truncated to 1529.
                    bgHeight = (int) (mWidth1 / dotStepX * dotStepY);

                    // 更新控件尺寸
                    ViewGroup.LayoutParams params = drawGroup.getLayoutParams();
                    // Applying the new size starts another layout pass, which the layoutReady flag
                    // makes the listener skip.
                    params.width = bgWidth;
                    params.height = bgHeight;
                    drawGroup.setLayoutParams(params);

                    // 记录内容区域位置信息
                    contentLeft = drawGroup.getLeft();
                    contentTop = drawGroup.getTop();

                    offsetX = 0;
                    offsetY = 0;
                    Log.e("BaseBLEActivity", "onGlobalLayout: BG_WIDTH==" + bgWidth);
                    Log.e("BaseBLEActivity", "onGlobalLayout: BG_HEIGHT==" + bgHeight);
                    Log.e("BaseBLEActivity", "onGlobalLayout: gcontentLeft==" + contentLeft);
                    Log.e("BaseBLEActivity", "onGlobalLayout: gcontentTop==" + contentTop);
                }
            }
        });
    }

    /**
     * 进入前台之前由系统启动调用
     */
    @Override
    protected void onStart() {
        isInForeground = true;
        super.onStart();
        // Refreshes the icon and hint on each start, since the connection may have changed while
        // the screen was hidden.
        penStatusIcon.setImageResource(isPenConnected() ?
                R.mipmap.icon_pen_connected : R.mipmap.icon_pen_disconnect);
        hintText.setVisibility(isPenConnected() ? View.GONE : View.VISIBLE);
    }

    /**
     * 退出该界面之前由系统调用
     */
    @Override
    protected void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_tv:
                finish();
                break;
            case R.id.pen_status_iv:
                openConnectionScreen();
                break;
            case R.id.finish_tv://点击“完成”按钮，将当前界面保存为图片并返回
                // The dialog is dismissed by the 2021 message, sent when the save succeeds, or by
                // 2022, sent when it fails.
                showLoadDialog("保存中...");
                // The bitmap drawing, compression and file write run off the main thread; their
                // result returns only through messageHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveHomeworkImage();
                    }
                }).start();
                break;
            case R.id.hint_tv:// 点击提示跳转到连接引导界面
                UiHelper.startActivity(HomeworkWriteActivity.this, ConnectGuideActivity.class);
                break;
            case R.id.mine_circle_view:
                showPenSelectDialog();
                break;
            default:
                break;
        }
    }

    private void saveHomeworkImage() {
        // The bitmap takes the writing area's current size, which the layout listener has set to
        // bgWidth by bgHeight.
        Bitmap bitmap = Bitmap.createBitmap(drawGroup.getWidth(), drawGroup.getHeight(),
                Bitmap.Config.ARGB_4444);
        // 把书写区域的内容绘制到这个bitmap上，用这个bitmap去生成图片。
        Canvas canvas = new Canvas(bitmap);
        // Drawing the group also draws its children, so the strokes on drawView end up in the
        // image.
        drawGroup.draw(canvas);

        // The name comes from the current time, so each save gets a new file name.
        String fileName = "mmtPage_" + TimeFormatter.formatNow(null) + ".jpg";
        String directoryPath = Environment.getExternalStorageDirectory().getPath()
                + "/MenMuTong_Temp/";
        File directoryFile = new File(directoryPath);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        String filePath = directoryPath + File.separator + fileName;
        //根据输出流写入图片文件
        FileOutputStream fileOutputStream;
        try {
            // If the file cannot be opened, 2022 is sent and the method stops.
            fileOutputStream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(2022);
            return;
        }
        //把位图的压缩信息写入到流中
        boolean result =
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        if (result) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2022);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();// 释放位图内存
                }
                return;
            }

            if (!bitmap.isRecycled()) {
                bitmap.recycle();// 释放位图内存
            }

            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = 2021;
            message.obj = filePath;
            messageHandler.sendMessage(message);
        } else {
            messageHandler.sendEmptyMessage(2022);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();// 释放位图内存
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPenSelectDialog();
    }

    /**
     * 选择笔的弹框
     */
    private void showPenSelectDialog() {
        // The dialog is created once and reused until onDestroy dismisses it and drops the
        // reference.
        if (penSelectDialog == null) {
            penSelectDialog = new PenSelectDialog(this, selectDialogCallback);
        }
        penSelectDialog.show();
    }

    /**
     * 销毁笔的弹框
     */
    private void dismissPenSelectDialog() {
        if (null != penSelectDialog) {
            penSelectDialog.dismiss();
            penSelectDialog = null;
        }
    }

    /**
     * 选择颜色的回调，颜色和笔的粗细
     */
    private PenSelectDialog.Callback selectDialogCallback = new PenSelectDialog.Callback() {
        @Override
        public void selectColor(int colorId, int page) {
            // colorId is a color resource id, resolved to the actual color value here.
            PenConfig.penColor = getResources().getColor(colorId);
            // page selects the icon for values 1 to 6; any other value keeps the current icon
            // while the color still changes.
            switch (page) {
                case 1:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_black);
                    break;
                case 2:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_red);
                    break;
                case 3:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_purple);
                    break;
                case 4:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_blue);
                    break;
                case 5:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_green);
                    break;
                case 6:
                    penColorIcon.setImageResource(R.mipmap.pic_writing_pen_yellow);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void selectLine(int line, int page) {
            // Only the width is stored; page is not used here.
            PenConfig.penWidth = line;
        }
    };
}
