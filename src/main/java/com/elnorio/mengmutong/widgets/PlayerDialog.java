/*
 * Shows a video in a full-screen, untitled dialog that closes on an outside tap. The constructor
 * sizes the window and inflates the layout, but the player is built only when the dialog is shown.
 * At that point the show listener creates a NiceVideoPlayer with a controller for the stored
 * address, adds it to the container and starts it. Dismissing the dialog releases the
 * PlayerManager singleton.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.nicevideoplayer.PlayerManager;
import com.elnorio.mengmutong.nicevideoplayer.TxVideoPlayerController;

public class PlayerDialog extends Dialog implements View.OnClickListener {


    private NiceVideoPlayer mNiceVideoPlayer;
    private Context context;
    private RelativeLayout container;
    private String playAddress;


    public PlayerDialog(@NonNull Context context, String playAddress) {
        super(context, R.style.dialog);
        this.context = context;
        this.playAddress = playAddress;
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView below, because the platform
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_player);
        initView();
        // Release is asked of the PlayerManager singleton rather than of mNiceVideoPlayer, and it
        // runs on every dismissal, whether from an outside tap or otherwise.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PlayerManager.getInstance().release();
            }
        });
        // Deferring the player to the show callback means nothing is created or started for a
        // dialog that is constructed but never shown.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                loadVideoUI();
            }
        });
    }

    private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
    }

    private void loadVideoUI() {
        initPlayer(playAddress);
        // The container is forced to match its parent before the player goes in, whatever size the
        // layout file gives it.
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) container.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(lp);
        container.addView(mNiceVideoPlayer);
    }


    private void initPlayer(String playerUrl) {
        mNiceVideoPlayer = new NiceVideoPlayer(context);
        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        TxVideoPlayerController controller = new TxVideoPlayerController(context, playerUrl);
        controller.setIsFullScreen(false);
        RequestOptions options = new RequestOptions().centerCrop();
        // The cover image is loaded from the same address as the video and center-cropped into the
        // controller's cover view.
        Glide.with(context).load(playerUrl).apply(options).into(controller.getCoverImage());
        mNiceVideoPlayer.setController(controller);
        // Playback starts here, before loadVideoUI adds the player view to the container.
        mNiceVideoPlayer.start();
    }

    @Override
    public void onClick(View v) {

    }
}
