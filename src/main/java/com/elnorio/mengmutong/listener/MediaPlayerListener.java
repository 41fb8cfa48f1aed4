/*
 * Groups seven player callbacks, each given the IMediaPlayer that raised the event.
 */
package com.elnorio.mengmutong.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 同 ijk 播放器
 */
public interface MediaPlayerListener {
    void onPrepared(IMediaPlayer iMediaPlayer);
    void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);
    void onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    /**
     * sar_num over sar_den is the sample aspect ratio of the video.
     */
    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den);
    void onCompletion(IMediaPlayer iMediaPlayer);
    void onError(IMediaPlayer iMediaPlayer, int what, int extra);
    void onSeekComplete(IMediaPlayer iMediaPlayer);
}
