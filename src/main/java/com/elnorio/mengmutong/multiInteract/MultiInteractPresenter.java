/*
 * Runs one multi-party call screen on Android: it answers the caller's XML requests, opens four
 * native media channels, sends local audio and video, and plays received audio. startIntent
 * prepares AEC, resamplers, queues and channels. A setaddr request then schedules message 181,
 * whose handler sets bStart false and starts capture and the four worker threads, plus the
 * periodic state timer when the status server reported ready. Worker threads pass frames through
 * bounded LinkedBlockingQueue fields and stop once bStart turns true. MeetingMessageHandler runs
 * lifecycle steps, view updates and delayed checks on the thread that created it, and setMuted or
 * showLoading tear the call down.
 */
package com.elnorio.mengmutong.multiInteract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.aecInterface;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.listener.CallEventListener;
import com.elnorio.mengmutong.listener.DataCallbackListener;
import com.elnorio.mengmutong.listener.FrameListener;
import com.elnorio.mengmutong.listener.MediaEventListener;
import com.elnorio.mengmutong.listener.RemoteAvCallback;
import com.elnorio.mengmutong.mediaProcess.AacDecoder;
import com.elnorio.mengmutong.mediaProcess.AacEncoder;
import com.elnorio.mengmutong.mediaProcess.AudioCollector;
import com.elnorio.mengmutong.mediaProcess.AudioFrame;
import com.elnorio.mengmutong.mediaProcess.DecodeStatus;
import com.elnorio.mengmutong.mediaProcess.Resample;
import com.elnorio.mengmutong.mediaProcess.VideoCollector;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfoResult;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.SipXmlUtils;
import com.elnorio.mengmutong.webrtcInterface;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Presenter for one multi-party call. Peer requests and replies arrive through onMessage; media
 * goes through webrtcInterface channels. Local capture flows onLocalAudioData → processAec → local
 * PCM queue → LocalAudioEncodeTask → onAudioEncoded → audio send channel. Remote audio flows
 * remote AAC queue → RemoteAudioDecodeTask → remote16kPcmQueue → processRemoteAudioQueue →
 * remote16kPlayedQueue → AecProcessTask, which plays it and feeds remoteAecAudioQueue as the echo
 * reference.
 */
public class MultiInteractPresenter implements CallEventListener, MediaEventListener, DataCallbackListener,
        FrameListener, RemoteAvCallback, CallCallbacks.CallScreen {

    /**
     * Receives every UI update. The constructor also casts it to Context, and every exit path
     * casts that Context to Activity to finish it, so an implementation that is not an Activity
     * fails with ClassCastException.
     */
    private CallCallbacks.CallListener<MultiInteractPresenter> view;
    private Context context;
    /**
     * Created in startIntent and bound to that thread's Looper. Delayed checks, cross-thread view
     * updates and call lifecycle steps all run through it.
     */
    private MeetingMessageHandler handler;
    /**
     * Bounded by CallConfig.minBitrate. When add overflows, the queue is cleared and bSkipHeader
     * makes later frames wait for one that isIdrFrame accepts.
     */
    private LinkedBlockingQueue<AudioFrame> videoQueue;
    /**
     * Hold received AAC frames for RemoteAudioDecodeTask. AAC_SAMPLE_RATE picks which of the two
     * is filled and drained, so only one is in use during a call.
     */
    private LinkedBlockingQueue<AudioFrame> remote44kAacQueue;
    private LinkedBlockingQueue<AudioFrame> remote16kAacQueue;
    /**
     * Decoded remote audio, already cut into 16 kHz frames, waiting for processRemoteAudioQueue to
     * align it and move it on for playback.
     */
    private LinkedBlockingQueue<AudioFrame> remote16kPcmQueue;
    /**
     * Frames released for playback. AecProcessTask plays them and copies each played frame into
     * remoteAecAudioQueue.
     */
    private LinkedBlockingQueue<AudioFrame> remote16kPlayedQueue;
    /**
     * Echo reference for software AEC. initQueues pre-fills it with silent frames so the reference
     * trails the capture by a fixed number of frames, and processAec consumes one entry per
     * captured frame.
     */
    private LinkedBlockingQueue<AudioFrame> remoteAecAudioQueue;
    private long mBeginTime;
    private long mEndTime;
    /**
     * Processed local PCM waiting for LocalAudioEncodeTask. processAec fills the 44.1 kHz queue
     * when AAC_SAMPLE_RATE is 44100 and the 16 kHz queue otherwise.
     */
    private LinkedBlockingQueue<AudioFrame> local44kPcmQueue;
    private LinkedBlockingQueue<AudioFrame> local16kPcmQueue;
    /**
     * Worker threads from startWorkerThreads. Their loops run while bStart is false, and
     * stopWorkerThreads interrupts them and drops the references.
     */
    private Thread aecThread;

    private Thread videoThread;

    private Thread audioEncodeThread;

    private Thread audioDecodeThread;

    /**
     * Counts calls that found no decoded remote frame. It is only written to the log.
     */
    private long nullFrameCount = 0;
    /**
     * Counts frames handed to the playback queue. fillSilentFrame compares it with
     * CallConfig.maxRetry before it stops padding the reference queue.
     */
    private long mPlayCount = 0;

    private String mCallPeerOutReqXml;
    private String mCallType;

    private FileOutputStream audioDumpStream = null;
    private FileOutputStream videoDumpStream = null;


    /**
     * Native channel handles, where -1 means not created. Every send and peer-packet path checks
     * for -1 first, and destroyWebrtcChannels puts -1 back.
     */
    private int audioRecvChn = -1;
    private int videoRecvChn = -1;
    private int audioSendChn = -1;
    private int videoSendChn = -1;

    /**
     * Peer ports used when the channels are first created. processCallOutReq replaces them, and
     * createWebrtcChannels adds one to a port when it retries a failed channel.
     */
    private int remoteAudioSendPort = 30000;
    private int remoteVideoSendPort = 33000;
    private int remoteAudioRecvPort = 37000;
    private int remoteVideoRecvPort = 37004;

    private AacDecoder audioProcessor = null;

    private String mCallerSip = "";
    private String mStatusIp = "";
    private String mStatusPort = "";
    private String mMeetingId = "";
    private String mLiveUrl = "";
    private String mExtraInfo = "";
    private String mMeetingTypeName;
    private String mStatusText = "";
    private String mCallMode = "0";
    private String mHiSip = "";
    private String mLocalIp = "";
    /**
     * Used as the remote address if the channels are created before any call-out request supplies
     * the relay address.
     */
    private String mRemoteIp = "192.168.7.68";
    /**
     * Set by message 181. Until then local video and encoded audio are dropped instead of sent.
     */
    private boolean bPreparedFlag = false;
    /**
     * Set by message 179. Message 181 starts the periodic state timer only if this is true by
     * then.
     */
    private boolean bStateReady = false;
    /**
     * Set once a call-out request has pointed the channels at a relay. After that, setaddr
     * requests no longer change the send channels' addresses.
     */
    private boolean bRelayFalg = false;
    /**
     * Toggled by peer requests. onLocalVideoData and onAudioEncoded drop frames while the matching
     * flag is false.
     */
    private boolean bOpenVideo = true;
    private boolean bOpenAudio = true;
    /**
     * True while the phone is ringing or off-hook, as last read by checkPhoneCallState. Encoded
     * audio is not sent meanwhile.
     */
    private boolean bInCall = false;
    private boolean bCallIn = false;
    private StateClient mStateCheckingClient = null;
    private SipControl mTcpClient = null;
    private VideoCollector mMediaEngine = null;
    private AudioCollector mAudioProc = null;
    /**
     * True while the periodic state queries should run. restartStateChecking does nothing unless
     * it is set.
     */
    private AtomicBoolean bPersionTimerRunning = new AtomicBoolean(false);
    private int mAecSessionId = -1;
    private AcousticEchoCanceler mAec = null;
    private Timer mTimer = null;
    private long mLastAvFrameCount = 0;
    /**
     * Holds the timestamp of the most recent remote audio or video frame. checkStreamAlive
     * compares it across timer ticks to detect a stopped stream.
     */
    private AtomicLong mLatestAvFrameCount = new AtomicLong(0);
    /**
     * Set by VideoSendTask to the timestamp of the last video frame rendered or skipped while
     * paused. processRemoteAudioQueue aligns the first remote audio frame to it.
     */
    private AtomicLong mLatestAudioTimestamp = new AtomicLong(0);
    private int mLocalVideoSendPort = AppConstants.LOCAL_VIDEO_SEND_PORT_BASE;
    private int mLocalAudioSendPort = AppConstants.LOCAL_AUDIO_SEND_PORT_BASE;
    private int mLocalVideoRecvPort = AppConstants.LOCAL_VIDEO_RECV_PORT_BASE;
    private int mLocalAudioRecvPort = AppConstants.LOCAL_AUDIO_RECV_PORT_BASE;
    /**
     * True means no call media is running. Message 181 clears it just before the worker threads
     * start, and each teardown sets it again so every worker loop exits.
     */
    private boolean bStart = true;
    private boolean bPauseVideo = false;
    /**
     * Set by the decode thread once two decoded remote frames are queued. From then on processAec
     * cancels echo and advances remote playback.
     */
    private boolean bAecOn = false;
    /**
     * Set after the first local frame has been processed. Remote audio arriving before that is
     * discarded.
     */
    private boolean bAudioDataOk = false;
    private byte[] silentBuf = new byte[640];
    /**
     * Reassembly buffers for decoded remote PCM. The Remain fields count how many bytes the frame
     * being built still needs; a value equal to aecFrameLength means it is empty.
     */
    private byte[] remoteAudioBuf = new byte[CallConfig.aecFrameLength];
    private byte[] remoteAudioBuf16 = new byte[CallConfig.aecFrameLength];
    private int remoteAudioRemain = CallConfig.aecFrameLength;
    private int remoteAudioRemain16 = CallConfig.aecFrameLength;
    /**
     * Set by the first remote audio or video frame. Message 185 ends the call if it is still
     * false.
     */
    private boolean bVideoDataOk = false;
    /**
     * Set after the video queue overflowed. Incoming frames are dropped until isIdrFrame accepts
     * one.
     */
    private boolean bSkipHeader = false;


    private AacEncoder audioEncoder = null;
    private Resample resample44to16 = null;
    private Resample resample16to44 = null;
    /**
     * Resampling scratch buffers. resampleIn/Out are touched only by the decode thread and
     * pcmIn/Out only by onLocalAudioData, so the two threads share none of them.
     */
    private ByteBuffer resampleOutBuf = ByteBuffer.allocateDirect(4096);
    private ByteBuffer resampleInBuf = ByteBuffer.allocateDirect(4096);
    private ByteBuffer pcmInBuf = ByteBuffer.allocateDirect(4096);
    private ByteBuffer pcmOutBuf = ByteBuffer.allocateDirect(1280);
    /**
     * Lets only one rate report through per window. onRateReport clears it, and message 3001 sets
     * it again five seconds after a rate is applied.
     */
    private AtomicBoolean bNeedRateCheck = new AtomicBoolean(true);

    /**
     * Track how many AEC calls were timed and how many were slow. bAecEnabled turns false once too
     * many were slow.
     */
    private int aecPerformanceCheckCount = 0;
    private int aecPerformanceLowCount = 0;
    private boolean bAecEnabled = true;
    /**
     * Serialises native sends from the video capture callback and the audio encoder callback.
     */
    private Lock webRtcInterfaceLock = new ReentrantLock();

    private boolean bAudioPlayPositionGot = false;
    /**
     * The invitation XML awaiting the user's answer. Messages 196 and 197 read it to accept or
     * refuse.
     */
    private String pendingRequestXml = null;
    private MeetingInfo meetingInfo = null;
    private boolean bHeadsetPlugged = false;
    /**
     * True when no call is active on this screen. While it is false, processInviteRequest refuses
     * every invitation with a busy reply.
     */
    private boolean bQuit = false;

    public MultiInteractPresenter(CallCallbacks.CallListener<MultiInteractPresenter> view) {
        // setData is called before context is assigned, and before startIntent has created the
        // handler, queues and channels.
        this.view = view;
        this.view.setData(this);
        this.context = (Context) view;

    }

    @Override
    public void startIntent(Intent intent) {
        // The handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. Every later message and post lands on that thread.
        handler = new MeetingMessageHandler(this);
        mLocalIp = CallConfig.getLocalIp();
        mTcpClient = SipControl.getInstance();
        bStart = true;
        bHeadsetPlugged = CallConfig.isHeadsetOn(context);

        // AEC, resamplers and queues are set up before the remote data listener and the static SIP
        // callback are registered. Frames and requests can arrive as soon as those exist, and they
        // write to the queues.
        initAec();

        initResamplers();

        initQueues();

        onStart();

        // Registers this presenter in a static field of PlayerNative. showLoading sets the field
        // back to null.
        PlayerNative.sipMsgCB_InteractActivity = this;

        mCallPeerOutReqXml = intent.getStringExtra("callPeerOutReqXml");
        Log.e("MultiMeetingPresenter", "== callPeerOutReqXml==" + mCallPeerOutReqXml);

        // Without an invitation there is nothing to join, so message 3002 shows the
        // invalid-meeting prompt and finishes the activity.
        if (TextUtils.isEmpty(mCallPeerOutReqXml)) {
            handler.sendEmptyMessage(3002);
        } else {
            mHiSip = intent.getStringExtra("sipAccount");
            mCallType = SipXmlUtils.parseAttribute(mCallPeerOutReqXml, "info", "type");
            mCallMode = SipXmlUtils.parseAttribute(mCallPeerOutReqXml, "info", "call_mode");
            // An empty or "0" type names the call as interactive, "1" as a meeting and "2" as a
            // parent meeting. Any other value leaves mMeetingTypeName unset, and the hangup
            // prompts print whatever it holds.
            if (TextUtils.isEmpty(mCallType) || mCallType.equals("0")) {
                mMeetingTypeName = "互动";
            } else if (mCallType.equals("1")) {
                mMeetingTypeName = "会议";
            } else if (mCallType.equals("2")) {
                mMeetingTypeName = "家长会";
                view.onCreateView();
            }

            // Ports are randomised and the four channels created before the peer sends any
            // address. The Get-boardInfo request then asks the caller for the meeting id, and
            // processSipRequestCallback handles the answer.
            initPortsAndChannels();
            view.onDestroyView();
            view.onResumeCall();
            view.onPauseCall();
            String callerSip = SipXmlUtils.parseAttribute(mCallPeerOutReqXml, "info", "callerpc_sip");
            sendGetMeetingIdRequest(callerSip);
        }

    }

    @Override
    public void showLoading() {

        // Tears the call down. Clearing the static SIP callback first stops new requests from
        // reaching this presenter. Native AEC, the resamplers, pending handler work and the queues
        // are then released, and the audio mode returns to normal. Setting bStart to true ends
        // every worker loop.
        PlayerNative.sipMsgCB_InteractActivity = null;

        if (CallConfig.aecMode == 2) {
            aecInterface.aecFree(AppConstants.AUDIO_CHANNELS);
        }
        bAecEnabled = true;

        releaseResamplers();

        onStop();

        bStart = true;
        clearHandlerMessages();

        if (CallConfig.aecMode == 2) {
            aecInterface.aecFree(AppConstants.AUDIO_CHANNELS);
        }

        clearQueues();

        CallConfig.setAudioMode(context, AudioManager.MODE_NORMAL);
    }

    @Override
    public void showMeetingEnd() {

        /**
         * 退出会议/直播
         */
        bQuit = true;   //这里先把bQuit设置为true
        Log.e("MultiMeetingPresenter", "== quitInterAct sendExitInfoToCaller begin == ");
        // bQuit is already true here, so a later end-of-stream message 184 takes the orderly exit
        // branch, and new invitations are no longer answered busy.
        sendExitInfoToCaller();
        Log.e("MultiMeetingPresenter", "== quitInterAct sendExitInfoToCaller end == ");
    }


    /**
     * Runs from message 2000, five seconds after a disconnect broadcast, unless a reconnect
     * broadcast removed it first. If there is still no connected, available network, it shows a
     * prompt, tears down with an exit notice to the caller and finishes the activity.
     */
    private void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Toast.makeText(context, context.getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
            setMuted(true);
            ((Activity) context).finish();
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                Toast.makeText(context, context.getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
                setMuted(true);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Tests for a four-byte 00 00 00 01 start code and then reads the low five bits of the next
     * byte as the unit type, accepting 5, 7 or 2. For example, byte 0x65 gives 0x65 & 0x1F = 5 and
     * passes, while 0x41 gives 1 and fails. Inputs shorter than six bytes never pass.
     */
    private boolean isIdrFrame(byte[] data) {
        if (data.length < 6) {
            return false;
        }
        if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
            int type = data[4] & 0x1F;
            if (type == 0x05 || type == 0x07 || type == 0x02) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void releaseResources() {
        view.updateMeetingInfo(meetingInfo);
    }

    @Override
    public boolean isRecording() {
        // True whenever no call media is running (see bStart).
        return bStart;
    }

    @Override
    public String getMeetingId() {
        return mCallType;
    }

    /**
     * Normalises every captured buffer to exactly 640 bytes of 16 kHz PCM before AEC. Longer input
     * is truncated and shorter input is zero-padded. If CAPTURE_SAMPLE_RATE is neither 44100 nor
     * 16000, an all-zero frame is passed on.
     */
    @Override
    public void onLocalAudioData(byte[] data, int len, long timestamp) {
        Log.e("MultiMeetingPresenter", "localAudioDataCallBack == len== " + len);
        byte[] outData = new byte[640];
        // At 44.1 kHz the input is first downsampled to 16 kHz. Assuming 16-bit mono, 20 ms is
        // 1764 bytes captured and about 640 bytes after resampling. pcmOutBuf is 1280 bytes, and
        // anything beyond 640 is cut off.
        if (AppConstants.CAPTURE_SAMPLE_RATE == 44100) {
            pcmInBuf.clear();
            pcmInBuf.put(data, 0, len);

            int resampleLen = resample44to16.resample(pcmInBuf, pcmOutBuf, len);
            if (resampleLen >= 640) {
                System.arraycopy(pcmOutBuf.array(), pcmOutBuf.arrayOffset(), outData, 0, 640);
            } else {
                System.arraycopy(pcmOutBuf.array(), pcmOutBuf.arrayOffset(), outData, 0, resampleLen);
                for (int i = resampleLen; i < 640; i++) {
                    outData[i] = 0x00;
                }
            }
        } else if (AppConstants.CAPTURE_SAMPLE_RATE == 16000) {
            if (len >= 640) {
                System.arraycopy(data, 0, outData, 0, 640);
            } else {
                System.arraycopy(data, 0, outData, 0, len);
                for (int i = len; i < 640; i++) {
                    outData[i] = 0x00;
                }
            }
        }

        // Every captured frame goes through processAec. Once bAecOn is set, that call also
        // advances remote playback, so playback is paced by the capture callback.
        processAec(outData, 640, timestamp);

        // onRemoteAudioData ignores remote audio until this becomes true.
        if (!bAudioDataOk) {
            bAudioDataOk = true;
        }
    }

    @Override
    public void onLocalVideoData(byte[] data, int len, long timestamp) {
        Log.e("MultiMeetingPresenter", "localVideoDataCallBack == len= " + len);
        // Frames are dropped until message 181 has run and the video send channel exists, and for
        // as long as the peer has switched video off.
        if (!bPreparedFlag || videoSendChn == -1) {
            return;
        }

        if (!bOpenVideo) {
            return;
        }

        // The lock keeps this send from overlapping the audio send in onAudioEncoded on the shared
        // native interface.
        webRtcInterfaceLock.lock();
        webrtcInterface.webrtcSendData(videoSendChn, data, len, 0);
        webRtcInterfaceLock.unlock();
    }

    @Override
    public void onRemoteAudioData(byte[] data, int len, long timestamp) {
        Log.e("MultiMeetingPresenter", "remoteAudioDataCallBack == len= " + len);
        // Remote audio is discarded until the first local frame has been processed, then queued by
        // AAC_SAMPLE_RATE. LinkedBlockingQueue.add throws IllegalStateException when the queue is
        // full, and the catch clears the whole backlog instead of waiting.
        if (bAudioDataOk) {

            AudioFrame aFrameCur = new AudioFrame(data,
                    CallConfig.aecModeOn, len, timestamp);

            if (aFrameCur != null) {
                if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                    try {
                        remote16kAacQueue.add(aFrameCur);
                    } catch (IllegalStateException e) {
                        Log.e("MultiMeetingPresenter", "mRemote16kAACQueue full, clear queue............. ");
                        e.printStackTrace();
                        remote16kAacQueue.clear();
                    }
                } else {
                    try {
                        remote44kAacQueue.add(aFrameCur);
                    } catch (IllegalStateException e) {
                        Log.e("MultiMeetingPresenter", "mRemote44kAACQueue full, clear queue............. ");
                        e.printStackTrace();
                        remote44kAacQueue.clear();
                    }
                }
            }
            // Remote audio also counts as stream data for the message 185 check, and its timestamp
            // feeds the liveness check in checkStreamAlive.
            if (!bVideoDataOk) {
                bVideoDataOk = true;
            }
            mLatestAvFrameCount.set(timestamp);

        }
    }

    @Override
    public void onRemoteVideoData(byte[] data, int len, long timestamp) {


        // After an overflow the queue is emptied and bSkipHeader is set. Every frame is then
        // dropped until one passes isIdrFrame, and that frame restarts the queue.
        AudioFrame vFrameCur = new AudioFrame(data,
                CallConfig.aecModeOff, len, timestamp);

        if (vFrameCur != null) {
            try {
                if (bSkipHeader) {
                    if (isIdrFrame(vFrameCur.getData())) {
                        videoQueue.add(vFrameCur);
                        bSkipHeader = false;
                    }
                } else {
                    videoQueue.add(vFrameCur);
                }
            } catch (IllegalStateException e) {
                Log.e("MultiMeetingPresenter", "mVideoQueue full, clear queue............. ");
                e.printStackTrace();
                videoQueue.clear();
                bSkipHeader = true;
            }
        }
        // Every remote video frame, even a dropped one, refreshes the liveness timestamp.
        mLatestAvFrameCount.set(timestamp);

        if (!bVideoDataOk) {
            bVideoDataOk = true;
        }
    }

    /**
     * Supplies the echo reference with silence when nothing was played, so that reference keeps
     * advancing. Once the queue already holds aecFrameOffsetNum frames and maxRetry frames have
     * been played, it only increments aecNullCount, and processAec then trims the queue. It does
     * nothing outside aecMode 2.
     */
    private void fillSilentFrame() {
        if (CallConfig.aecMode == 2) {
            if (remoteAecAudioQueue.size() >= CallConfig.aecFrameOffsetNum &&
                    mPlayCount >= CallConfig.maxRetry) {

                aecNullCount++;

            } else {
                AudioFrame aFrameCur = new AudioFrame(silentBuf,
                        CallConfig.aecModeAuto, 640, 0);

                remoteAecAudioQueue.add(aFrameCur);

                Log.e("MultiMeetingPresenter", "iTotalNullFrame == " + nullFrameCount);
            }

        }
    }

    /**
     * Wraps the frame's data in a new AudioFrame tagged aecModeOn for the playback thread and
     * counts it in mPlayCount. If the playback queue is full, it is cleared, this frame is lost
     * too, and the count does not advance.
     */
    private void enqueuePlayedAudio(AudioFrame audioFrame) {
        AudioFrame frameMatch = new AudioFrame(audioFrame.getData(),
                CallConfig.aecModeOn, audioFrame.getLength(), audioFrame.getTimestampUs());
        try {
            remote16kPlayedQueue.add(frameMatch);

            mPlayCount++;
        } catch (IllegalStateException e) {
            Log.e("MultiMeetingPresenter", "mRemote16kAudioPlayedQueue full == ");
            remote16kPlayedQueue.clear();
            e.printStackTrace();
        }
    }

    /**
     * True until the first remote audio frame has been aligned with the video timestamp.
     */
    private boolean bFirst = true;
    /**
     * Counts fillSilentFrame calls that skipped adding silence. processAec compares it with
     * maxRetry - aecFrameOffsetNum to decide when to trim the reference queue.
     */
    private long aecNullCount = 0;

    /**
     * Moves at most one decoded remote frame toward playback per captured frame, except when a
     * backlog is drained. Before the first alignment, audio timestamps (microseconds) are matched
     * to mLatestAudioTimestamp from the video sender, using a 20 ms tolerance and a 10 s give-up
     * limit. Any call that moves no frame adds silence to the echo reference through
     * fillSilentFrame, so the reference stays in step with the capture.
     */
    private void processRemoteAudioQueue() {
        AudioFrame frame = remote16kPcmQueue.peek();
        if (frame == null) {
            fillSilentFrame();
            nullFrameCount++;
            return;
        }
        long frameTimestamp = frame.getTimestampUs();
        // A zero timestamp skips alignment and plays the frame at once.
        if (frameTimestamp != 0) {
            if (bFirst) {
                long latestTimestamp = mLatestAudioTimestamp.get();
                // No video frame has been rendered or skipped yet, so this frame plays unaligned.
                // bFirst stays true, and the next frame is checked again.
                if (latestTimestamp == 0) {
                    enqueuePlayedAudio(frame);
                    remote16kPcmQueue.poll();
                } else {
                    // Audio is ahead of video. More than 20000 microseconds ahead keeps the frame
                    // and feeds silence; more than 10 s ahead drops the backlog and ends
                    // alignment. Example: audio 1050000 against video 1000000 is 50000 ahead, so
                    // silence is fed this round.
                    if (frameTimestamp >= latestTimestamp) {
                        if (frameTimestamp - latestTimestamp > 20000) {
                            if (frameTimestamp - latestTimestamp > 10 * 1000000) {
                                remote16kPcmQueue.clear();
                                bFirst = false;
                            }
                            fillSilentFrame();
                        } else {
                            enqueuePlayedAudio(frame);
                            bFirst = false;
                            remote16kPcmQueue.poll();
                        }
                    } else {
                        // Audio is behind video. More than 10 s behind drops the backlog;
                        // otherwise frames are discarded until one is within 20000 microseconds.
                        // Example: video 1000000 with queued frames at 940000, 960000 and 980000
                        // drops the first two and plays 980000.
                        if (latestTimestamp - frameTimestamp > 10 * 1000000) {
                            remote16kPcmQueue.clear();
                            bFirst = false;
                            fillSilentFrame();
                        } else {
                            while (latestTimestamp - frameTimestamp > 20000) {
                                remote16kPcmQueue.poll();
                                if ((frame = remote16kPcmQueue.peek()) != null) {
                                    frameTimestamp = frame.getTimestampUs();
                                } else {
                                    break;
                                }
                            }
                            // frame is null only when the discard loop emptied the queue, so
                            // silence stands in and alignment still ends.
                            if (frame != null) {
                                enqueuePlayedAudio(frame);
                                remote16kPcmQueue.poll();
                            } else {
                                fillSilentFrame();
                            }
                            bFirst = false;
                        }
                    }
                }
            } else {
                // After alignment each call moves one frame. A backlog of 30 or more is moved to
                // playback in one go until 5 remain. Example: 31 left after the poll means 26
                // frames move now.
                enqueuePlayedAudio(frame);
                remote16kPcmQueue.poll();
                int remoteAudioSize = remote16kPcmQueue.size();
                if (remoteAudioSize >= 30) {
                    while (remoteAudioSize > 5) {
                        Log.e("MultiMeetingPresenter", "ggg size == " + remoteAudioSize);
                        frame = remote16kPcmQueue.peek();
                        if (frame != null) {
                            enqueuePlayedAudio(frame);
                            remote16kPcmQueue.poll();
                        }
                        remoteAudioSize = remote16kPcmQueue.size();
                    }
                }
            }
        } else {
            // A frame with a zero timestamp is played without any alignment.
            enqueuePlayedAudio(frame);


            remote16kPcmQueue.poll();
        }
    }

    /**
     * Invoked by the AEC performance check with 1. It switches the voice mode through CallConfig
     * and changes the recorder's audio source for that mode.
     */
    private void switchAecMode(int aecMode) {
        Log.e("MultiMeetingPresenter", "switchAecMode begin ");
        CallConfig.setVoiceMode(context, aecMode);
        if (aecMode == 1) {
            mAudioProc.setAudioSource(7);
        }
        Log.e("MultiMeetingPresenter", "switchAecMode end ");
    }

    /**
     * Runs on the capture callback for each 640-byte 16 kHz frame. In aecMode 2 with bAecOn, the
     * frame is paired with the head of remoteAecAudioQueue, echo is cancelled unless a headset is
     * in or the reference is padding silence, and one reference frame is consumed. It then
     * advances remote playback and queues the result for the encoder at the AAC rate.
     */
    private void processAec(byte[] data, int len, long timestamp) {
        Log.e("MultiMeetingPresenter", "AecProcess begin ");
        if (data == null) {
            return;
        }
        int length = len;
        // Fresh direct buffers on each call hold the frame to encode (up to 1280 bytes) and its
        // 44.1 kHz upsampled form.
        ByteBuffer dataPut = ByteBuffer.allocateDirect(1280);
        ByteBuffer outOldBuf = ByteBuffer.allocateDirect(4096);
        if (CallConfig.aecMode == 2) {
            // Inside aecMode 2 this test reduces to bAecOn, so nothing is cancelled until remote
            // audio has started decoding.
            if (CallConfig.aecMode != 2 || bAecOn) {
                Log.e("MultiMeetingPresenter", "AecProcess queue mVideoQueue.size==" + videoQueue.size() +
                        ", mRemote16kAudioPcmQueue.size==" + remote16kPcmQueue.size() +
                        ", mRemote16kAudioPlayedQueue.size==" + remote16kPlayedQueue.size() +
                        ", mRemoteAecAudioQueue.size==" + remoteAecAudioQueue.size() +
                        ", mLocal44KAudioPcmQueue.size==" + local44kPcmQueue.size());
                // Once skipped padding has reached maxRetry - aecFrameOffsetNum, surplus reference
                // frames are dropped down to aecFrameOffsetNum. That shortens the gap between a
                // played frame and the captured frame it is cancelled against.
                while (aecNullCount >= CallConfig.maxRetry - CallConfig.aecFrameOffsetNum && remoteAecAudioQueue.size() > CallConfig.aecFrameOffsetNum) {
                    remoteAecAudioQueue.poll();
                }
                AudioFrame aFrameTemp = remoteAecAudioQueue.peek();

                // Echo is cancelled only without a headset and against a frame that was actually
                // played. Padding frames carry aecModeAuto and let the capture pass through
                // unchanged.
                if (!bHeadsetPlugged && aFrameTemp != null && aFrameTemp.getOffset() != CallConfig.aecModeAuto) {
                    length = aFrameTemp.getLength();
                    if (bAecEnabled) {
                        // Only the first 99 AEC calls are timed. Each taking 18 ms or more counts
                        // as slow, and at 50 slow calls software AEC is switched off until initAec
                        // runs again and voice mode 1 takes over. Example: the 50th slow call at
                        // call 80 switches immediately.
                        aecPerformanceCheckCount++;
                        if (aecPerformanceCheckCount < 100) {
                            mBeginTime = System.currentTimeMillis();
                        }
                        byte[] outData = aecInterface.aecProc(AppConstants.AUDIO_CHANNELS, data, aFrameTemp.getData());
                        if (aecPerformanceCheckCount < 100) {
                            mEndTime = System.currentTimeMillis();
                            long diffTime = mEndTime - mBeginTime;
                            if (diffTime >= 18) {
                                aecPerformanceLowCount++;
                            }
                            Log.e("MultiMeetingPresenter", "AecProcess mAecPerformanceCheckCount == " + aecPerformanceCheckCount +
                                    ", mAecPerformanceLowCount==" + aecPerformanceLowCount);
                            if (aecPerformanceLowCount >= 50) {
                                bAecEnabled = false;
                                switchAecMode(1);
                            }
                        }
                        length = outData.length;
                        dataPut.clear();
                        dataPut.put(outData, 0, length);
                    } else {
                        length = len;
                        dataPut.clear();
                        dataPut.put(data, 0, len);
                    }
                } else {
                    length = len;
                    dataPut.clear();
                    dataPut.put(data, 0, len);
                }
                // One reference frame is consumed per captured frame, used or not, so capture and
                // reference advance together.
                if (aFrameTemp != null) {
                    remoteAecAudioQueue.poll();
                }


            } else {
                length = len;
                dataPut.clear();
                dataPut.put(data, 0, len);
            }
        } else {
            length = len;
            dataPut.clear();
            dataPut.put(data, 0, len);
        }


        // Remote playback advances here, one step per captured frame, once decoding has produced
        // two frames.
        if (bAecOn) {
            processRemoteAudioQueue();
        }

        // AAC_SAMPLE_RATE selects the encoder rate. At 44100 the 16 kHz frame is upsampled and
        // sent to local44kPcmQueue; otherwise it goes to local16kPcmQueue as-is.
        if (AppConstants.AAC_SAMPLE_RATE == 44100) {

            int outLen44k = resample16to44.resample(dataPut, outOldBuf, length);

            byte[] outData = new byte[outLen44k];
            System.arraycopy(outOldBuf.array(), outOldBuf.arrayOffset(), outData, 0, outLen44k);
            byte[] encodeData = outData;

            AudioFrame aFrameCur = new AudioFrame(encodeData,
                    CallConfig.aecModeOn, encodeData.length, timestamp);

            // On a full encoder queue this frame is lost and the queued ones are kept.
            try {
                local44kPcmQueue.add(aFrameCur);
            } catch (IllegalStateException e) {
                Log.e("MultiMeetingPresenter", "AecProcess Queue full, mLocal44KAudioPcmQueue.size == " + local44kPcmQueue.size());
                e.printStackTrace();
            }
        } else {

            // len bytes are taken from dataPut, so the queued frame keeps the captured length even
            // when the AEC output length differs.
            byte[] outData = new byte[len];
            System.arraycopy(dataPut.array(), dataPut.arrayOffset(), outData, 0, len);
            AudioFrame aFrameCur = new AudioFrame(outData,
                    CallConfig.aecModeOn, outData.length, timestamp);

            try {
                local16kPcmQueue.add(aFrameCur);
            } catch (IllegalStateException e) {
                Log.e("MultiMeetingPresenter", "AecProcess Queue full, mLocal16KAudioPcmQueue.size == " + local16kPcmQueue.size());
                e.printStackTrace();

            }
        }


        Log.e("MultiMeetingPresenter", "AecProcess end ");


    }

    @Override
    public void reportStatus(float avgLossRate, long maxCaptureInterval,
                             long maxReleaseInterval, long localNetAvgTime,
                             long remoteNetAvgTime, int localFrameRate, int remoteFrameRate) {
        // Posted so view.onStats runs on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onStats(avgLossRate, maxCaptureInterval,
                        maxReleaseInterval, localNetAvgTime, remoteNetAvgTime,
                        localFrameRate, remoteFrameRate);
            }
        });
    }

    @Override
    public void onRateReport(int chn, long ndkRate, long frameRate) {
        // Picks a bitrate from the reported rate, floored by resolution code: "1" floors at 2048,
        // "2" at 1024, and anything else at 512. Reports above 2048 are capped at 2048, and a
        // missing video collector counts as "2". Example: 800 at resolution "2" gives 1024. Only
        // the first report after each five-second window is applied, via message 3000.
        int rate = 2048;

        if (!bNeedRateCheck.get()) {
            return;
        }
        if (ndkRate <= 2048) {
            String resolution = "2";
            if (mMediaEngine != null) {
                resolution = mMediaEngine.getResolution();
            }

            if (resolution.equals("1")) {
                rate = (int) Math.max(ndkRate, 2048);
            } else if (resolution.equals("2")) {
                rate = (int) Math.max(ndkRate, 1024);
            } else if (resolution.equals("3")) {
                rate = (int) Math.max(ndkRate, 512);
            } else {
                rate = (int) Math.max(ndkRate, 512);
            }
        } else {
            rate = 2048;
        }

        bNeedRateCheck.set(false);

        Log.e("MultiMeetingPresenter", "setRateCallBack: channelId = " + chn + ",  rate = " + rate + ", frameRate = " + frameRate);

        android.os.Message msg = android.os.Message.obtain();
        msg.what = 3000;
        msg.arg1 = rate;
        handler.sendMessage(msg);
    }

    @Override
    public void onAudioEncoded(byte[] out, int timeStamp, long timestamp) {
        Log.e("MultiMeetingPresenter", "audioEncodeDataCallBack enter");
        // Encoded AAC is dropped when it is null, when the peer muted this side, before message
        // 181, without an audio send channel, or during a phone call.
        if (out == null) {
            return;
        }

        if (!bOpenAudio) {
            return;
        }

        if (!bPreparedFlag || audioSendChn == -1) {
            return;
        }

        if (bInCall) {
            return;
        }

        webRtcInterfaceLock.lock();

        int result = webrtcInterface.webrtcSendData(audioSendChn, out, out.length, 0);
        webRtcInterfaceLock.unlock();

        Log.e("MultiMeetingPresenter", "mAudioEncodeThread send audio frame ret==" + result + ", ts==" + timestamp);
    }

    /**
     * 打开定时查询服务的定时器
     */
    private void startStateTimer() {

        // Zeroing the baseline makes the first tick only record a value. The task first runs 20 ms
        // after scheduling and then every 20 s, querying status, resending peer packets and
        // checking that the stream is alive.
        mLastAvFrameCount = 0;

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 发送查询请求
                mStateCheckingClient.queryStatus(mHiSip, mCallerSip);

                sendPeerPackets();

                checkStreamAlive();
            }
        }, 20, 20000);
    }

    /**
     * Treats the stream as stopped when the latest remote frame timestamp is unchanged across one
     * 20 s period. Example: 5000000 at one tick and 5000000 at the next sends message 184. A zero
     * baseline never triggers.
     */
    private void checkStreamAlive() {

        long currAudioCount = mLatestAvFrameCount.get();
        if (mLastAvFrameCount != 0 && mLastAvFrameCount == currAudioCount) { //流停了
            Log.e("MultiMeetingPresenter", "checkStream: no data stream , CONFIRM_END_CALL");
            handler.sendEmptyMessage(184);
        } else {
            mLastAvFrameCount = currAudioCount;
        }
    }


    @Override
    public void onMessage(final String sipMsg) {
        Log.e("MultiMeetingPresenter", "setJniMsg: result==" + sipMsg);

        // XML carrying a Service function is a request from the caller and goes to
        // dispatchSipMessage; anything else is handled as a reply to this side's own requests.
        final String function = SipXmlUtils.parseAttribute(sipMsg, "Service", "function");

        Log.e("MultiMeetingPresenter", "setJniMsg: function==" + function);
        if (!TextUtils.isEmpty(function)) {//SIP请求
            dispatchSipMessage(sipMsg, function);
        } else {//SIP回调
            processSipRequestCallback(sipMsg);
        }
    }

    /**
     * 广播消息接收
     *
     * @param context，intent
     */
    @Override
    public void launchIntent(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("MultiMeetingPresenter", "onReceive: action = " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            // A usable network cancels any pending disconnect check and restarts state checking
            // after one second, so a burst of broadcasts within that second produces one restart.
            // A lost network schedules checkNetwork after five seconds.
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                        //有网络
                        if (handler.hasMessages(2000)) {
                            handler.removeMessages(2000);
                        }
                        if (handler.hasMessages(1999)) {
                            handler.removeMessages(1999);
                        }
                        handler.sendEmptyMessageDelayed(1999, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(2000, 5000);
                    }
                }
                break;
            case Intent.ACTION_HEADSET_PLUG:
                Log.e("HeadsetPlugReceiver", "Headset onReceive begin");
                // state 0 sends 7001 (speaker on) and 1 sends 7000 (speaker off). A missing extra
                // or any other value changes nothing.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        Log.e("HeadsetPlugReceiver", "Headset MSG_HEADSET_PLUG_OUT");
                        handler.sendEmptyMessage(7001);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        Log.e("HeadsetPlugReceiver", "Headset MSG_HEADSET_PLUG_IN");
                        handler.sendEmptyMessage(7000);
                    }
                }
                Log.e("HeadsetPlugReceiver", "Headset onReceive end");
                break;
            default:
                break;
        }
    }

    /**
     * Reconnects the status service after a network change on a new thread, so the stop, sleep and
     * reconnect calls do not block the handler thread. It runs only while the timer should run and
     * a client exists. The old client is closed, a new one listens and registers if the status
     * address is known, and the timer is restarted in every case.
     */
    private void restartStateChecking() {
        new Thread() {
            @Override
            public void run() {
                if (bPersionTimerRunning.get() && mStateCheckingClient != null) {
                    Log.e("MultiMeetingPresenter", "run: 1==> stopStateQueryTimer  ");
                    stopStateQueryTimer();

                    Log.e("MultiMeetingPresenter", "run: 2==>  stopStateCheckingClient");
                    stopStateChecking();
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!mStatusIp.isEmpty() && !mStatusPort.isEmpty()) {
                        Log.e("MultiMeetingPresenter", "run: 3==>  new StateCheckingClient");
                        mStateCheckingClient = new StateClient(mStatusIp, Integer.valueOf(mStatusPort));
                        Log.e("MultiMeetingPresenter", "run: 4==>  startServerReplyListener");
                        mStateCheckingClient.startListening(handler);
                        Log.e("MultiMeetingPresenter", "run: 5==>  sendRegisteRequest");
                        mStateCheckingClient.register(mHiSip);

                        try {
                            sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("MultiMeetingPresenter", "run: 6==>  startstateQueryTimer()");
                    startStateTimer();
                }
            }
        }.start();
    }

    /**
     * In aecMode 2 the native AEC is initialised with a rate code mapped from SPEECH_SAMPLE_RATE:
     * 8000→1, 16000→2, 32000→3, 48000→4, anything else 1. Audio is routed to the speaker unless a
     * headset is in. Other modes only select a voice mode.
     */
    private void initAec() {
        bAecEnabled = true;
        CallConfig.loadAecConfig();
        if (CallConfig.aecMode == 2) {
            int sampleRate = 1;
            if (AppConstants.SPEECH_SAMPLE_RATE == 8000) {
                sampleRate = 1;
            } else if (AppConstants.SPEECH_SAMPLE_RATE == 16000) {
                sampleRate = 2;
            } else if (AppConstants.SPEECH_SAMPLE_RATE == 32000) {
                sampleRate = 3;
            } else if (AppConstants.SPEECH_SAMPLE_RATE == 48000) {
                sampleRate = 4;
            }
            aecInterface.aecInit(AppConstants.AUDIO_CHANNELS, sampleRate, CallConfig.aecParam, 0, 0, 1);

            if (bHeadsetPlugged) {
                CallConfig.setSpeakerphone(context, false);
            } else {
                CallConfig.setSpeakerphone(context, true);
            }
        } else {
            CallConfig.setVoiceMode(context, CallConfig.aecMode);
        }
    }

    /**
     * Capture uses 44.1→16 kHz with aecFrameLength input, and the encoder path uses 16→44.1 kHz
     * with 640-byte input. Each is opened only if its field is still null.
     */
    private void initResamplers() {
        if (resample44to16 == null) {
            resample44to16 = new Resample();
            resample44to16.open(44100, 16000, CallConfig.aecFrameLength, 1);
        }

        if (resample16to44 == null) {
            resample16to44 = new Resample();
            resample16to44.open(16000, 44100, 640, 1);
        }
    }

    private void releaseResamplers() {
        if (resample44to16 != null) {
            resample44to16.release();
        }

        if (resample16to44 != null) {
            resample16to44.release();
        }
    }

    /**
     * Every queue except video is bounded by CallConfig.maxBitrate. The echo reference is
     * pre-filled with aecFrameOffsetNum + maxRetry - 1 copies of one silent aecModeAuto frame.
     * Example: offset 3 and retry 5 put 7 frames in, so early captured frames pass through
     * uncancelled while the reference fills with played audio.
     */
    private void initQueues() {
        videoQueue = new LinkedBlockingQueue<>(CallConfig.minBitrate);
        remote44kAacQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        remote16kAacQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        remote16kPcmQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        remote16kPlayedQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        remoteAecAudioQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        local44kPcmQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);
        local16kPcmQueue = new LinkedBlockingQueue<>(CallConfig.maxBitrate);




        for (int i = 0; i < 640; i++) {
            silentBuf[i] = 0;
        }
        AudioFrame aFrameCur = new AudioFrame(silentBuf,
                CallConfig.aecModeAuto, 640, 0);

        for (int i = 0; i < CallConfig.aecFrameOffsetNum + CallConfig.maxRetry - 1; i++) {
            remoteAecAudioQueue.add(aFrameCur);
        }

    }

    private void clearQueues() {
        videoQueue.clear();
        remote16kPcmQueue.clear();
        remote44kAacQueue.clear();
        remote16kAacQueue.clear();
        remote16kPlayedQueue.clear();
        remoteAecAudioQueue.clear();
        local44kPcmQueue.clear();
        local16kPcmQueue.clear();
    }


    private void onStart() {

    }

    private void onStop() {

    }

    /**
     * Functions not listed here get no reply and change nothing.
     */
    private void dispatchSipMessage(String sipMsg, String function) {
        if (function.equals("meeting_pc2hi_callpeerout_req")) { //多人互动
            processInviteRequest(sipMsg);
        } else if (function.equals("meeting_pc2hi_callout_req")) {
            processCallOutReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_setaddr_req")) {
            processSetRemoteAddrReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_settitle_req")) {
            processSetTitleReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_hangup_req")) {
            processHangupReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_setencoderesolution_req")) {
            processSetEncoderResolutionReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_setvideostream_req")) {
            processSetVideoStreamReq(sipMsg);
        } else if (function.equals("meeting_pc2hi_setmute_req")) {
            processSetMuteReq(sipMsg);
        } else if (function.equals("Speak-status")) {
            processSetSpeakStatusReq(sipMsg);
        }
    }

    /**
     * Invitations during an active call (bQuit false) are refused as busy. After the call has
     * ended, the XML is parked in pendingRequestXml: type "0" and "1" ask the user, call_mode "1"
     * is joined at once with fresh channels, and anything else first asks the caller for the
     * meeting id.
     */
    private void processInviteRequest(String sipMsg) {
        if (!bQuit) {
            sendBusyAck(sipMsg);
        } else {

            pendingRequestXml = sipMsg;

            String meetingType = SipXmlUtils.parseAttribute(sipMsg, "info", "type");

            String callMode = SipXmlUtils.parseAttribute(sipMsg, "info", "call_mode");

            if (meetingType.equals("0")) { //属于互动
                view.joinRoom(2, pendingRequestXml, "收到互动邀请，是否接受？", "接受", "拒绝", handler);
            } else if (meetingType.equals("1")) { //会议邀请
                view.joinRoom(2, pendingRequestXml, "收到其他会议的入会邀请，接受后将无法继续关注当前会议，是否接受？", "接受", "拒绝", handler);
            } else if (callMode.equals("1")) { //直播
                bQuit = false;
                bCallIn = true;
                initPortsAndChannels();
                showMessage(sipMsg);
                pendingRequestXml = null;
            } else {
                String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
                sendGetMeetingIdRequest(callerSip);
            }
        }
    }

    private void processSipRequestCallback(final String sipMsg) {

        // Each reply is handled on the handler thread. resCode values other than those tested
        // leave the view unchanged.
        String method = SipXmlUtils.parseAttribute(sipMsg, "Result", "method");
        if (method.equals("Apply-speak-Ack")) { //多方互动 申请发言回复Ack 结果
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String resCode = SipXmlUtils.parseAttribute(sipMsg, "info", "resCode");

                    Log.e("MultiMeetingPresenter", "sipRequestCallback: resultcode = " + resCode);

                    if (resCode.equals("0")) {
                        view.setIconState(R.mipmap.icon_speak, true);
                        view.showPrompt("申请发言已被拒绝", 0);
                    } else if (resCode.equals("1")) {
                        view.showPrompt("申请发言已被同意", 0);
                    } else if (resCode.equals("2")) {
                        view.setIconState(R.mipmap.icon_speak, true);
                        view.showPrompt("当前处于演讲模式，不允许申请发言", 0);
                    }
                }
            });
        } else if (method.equals("Get-boardInfo-Ack")) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    String resCode = SipXmlUtils.parseAttribute(sipMsg, "ResultInfo", "resultcode");
                    String meetingId = "";
                    // Any result code other than 200 leaves meetingId empty. With no current
                    // meeting this stores the empty id and fetches nothing.
                    if (resCode.equals("200")) {
                        meetingId = SipXmlUtils.parseAttribute(sipMsg, "info", "meetingId");
                    }

                    if (TextUtils.isEmpty(mMeetingId)) { //第一次进入，直接进入
                        mMeetingId = meetingId;
                        if (!TextUtils.isEmpty(mMeetingId)) {
                            ApiService.getInstance().getMeetingInfo(handler, mMeetingId);
                        }
                    } else {

                        if (mMeetingId.equals(meetingId)) {
                            view.joinRoom(2, meetingId, "收到当前会议的入会邀请，是否接受？", "接受", "拒绝", handler);
                        } else { //询问家长是否加入其他会议
                            view.joinRoom(2, meetingId, "收到其他家长会的入会邀请，接受后将无法继续关注当前会议，是否接受？", "接受", "拒绝", handler);
                        }
                    }
                }
            });
        } else if (method.equals("Apply-join-Ack")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String resCode = SipXmlUtils.parseAttribute(sipMsg, "info", "resCode");
                    Log.e("MultiMeetingPresenter", "sipRequestCallback: resCode = " + resCode);
                    if (resCode.equals("0")) {
                        view.showPrompt("入会申请已被拒绝！", 0);
                    }
                    // setLoading(true) runs for every Apply-join reply, refused or not.
                    view.setLoading(true);
                }
            });
        }
    }

    @Override
    public void finishCall() {
        // Switches the camera when a video collector exists.
        if (mMediaEngine != null) {
            mMediaEngine.switchCamera();
        }
    }

    /**
     * Takes over the invitation once the user accepts. For type "2" it adopts the meeting id from
     * the dialog and fetches meeting info. If the previous call had ended, the flags are reset,
     * new ports and channels are created, and showMessage connects and acknowledges.
     */
    private void acceptPeerOut(String sipMsg, String meetingId) {
        mCallPeerOutReqXml = sipMsg;
        mCallType = SipXmlUtils.parseAttribute(mCallPeerOutReqXml, "info", "type");
        mCallMode = SipXmlUtils.parseAttribute(mCallPeerOutReqXml, "info", "call_mode");

        Log.e("MultiMeetingPresenter", "processAcceptCallPeerOutReq: type = " + mCallType + ", mCallMode==" + mCallMode);

        if (TextUtils.isEmpty(mCallType) || mCallType.equals("0")) {
            mMeetingTypeName = "互动";
        } else if (mCallType.equals("1")) {
            mMeetingTypeName = "会议";
        } else if (mCallType.equals("2")) {
            mMeetingTypeName = "家长会";
            mMeetingId = meetingId;
            Log.e("MultiMeetingPresenter", "processAcceptCallPeerOutReq: meetingId = " + mMeetingId);
            ApiService.getInstance().getMeetingInfo(handler, mMeetingId);
        }

        if (bQuit) { //上一次直播已经停止
            bQuit = false;
            bCallIn = true;
            initPortsAndChannels();
            showMessage(sipMsg);
        }
        pendingRequestXml = null;
    }

    private void sendGetMeetingIdRequest(String callerSip) {
        // Only this side's SIP account is sent. processSipRequestCallback handles the answer as
        // Get-boardInfo-Ack.
        String getMeetingIdApplyRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Request>"
                + "<Service business=\"caller_pc\" function=\"Get-boardInfo\"/>"
                + "<RequestInfo>"
                + "<info applySipurl=\"" + mHiSip + "\"/>"
                + "</RequestInfo>"
                + "</Request>";

        Log.e("MultiMeetingPresenter", "sendSpeakApply: getMeetingIdApplyRequest==" + getMeetingIdApplyRequest);

        mTcpClient.sendExchangeInfo(callerSip, getMeetingIdApplyRequest);
    }

    @Override
    public void hideLoading() {
        // Asks the caller for permission to speak. The answer is handled as Apply-speak-Ack.
        String speakApplyRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Request>"
                + "<Service business=\"caller_pc\" function=\"Apply-speak\"/>"
                + "<RequestInfo>"
                + "<info applySipurl=\"" + mHiSip + "\"/>"
                + "</RequestInfo>"
                + "</Request>";

        Log.e("MultiMeetingPresenter", "sendSpeakApply: speakApplyRequest==" + speakApplyRequest);

        mTcpClient.sendExchangeInfo(mCallerSip, speakApplyRequest);
    }

    @Override
    public boolean isConnected() {

        // Returns false without sending while no meeting id is known; otherwise the Apply-join
        // request goes out and true is returned.
        if (TextUtils.isEmpty(mMeetingId)) {
            return false;
        }
        String deviceId = MengMuApp.getInstance().getDeviceUuid();
        MySelfMsgInfo memberInfo = MengMuApp.getInstance().getMySelfInfo();

        // Without self info the device UUID stands in as the name. The name is escaped because it
        // is placed inside a quoted attribute; the other values are inserted as they are.
        String nickName = memberInfo != null ? memberInfo.getNickname() : deviceId;
        Log.e("CommuniDetailPresenter", "sendApplyJoin: mCallerSip==" + mCallerSip);

        String applyJoinRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Request>"
                + "<Service business=\"caller_pc\" function=\"Apply-join\"/>"
                + "<RequestInfo>"
                + "<info applySipurl=\"" + mHiSip + "\" applyName=\"" + escapeXmlAttribute(nickName) + "\" applyType=\"1\" meetingId=\"" + mMeetingId + "\"/>"
                + "</RequestInfo>"
                + "</Request>";

        Log.e("CommuniDetailPresenter", "sendApplyJoin: requestXml==" + applyJoinRequest);
        SipControl.getInstance().sendExchangeInfo(mCallerSip, applyJoinRequest);
        return true;
    }

    // 转义XML属性值中的特殊字符
    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // "&" must be replaced first; otherwise the entities added afterwards would be escaped
        // again, turning "<" into "&amp;lt;". A null value is returned as null and appends as the
        // text "null".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    public void showNetworkError() {
        view.registerHandler(handler);
    }

    @Override
    public void setVisible(boolean pauseVideo) {
        // VideoSendTask skips queued frames while bPauseVideo is true. The phone state is reread
        // on each call, so bInCall follows the device.
        bPauseVideo = pauseVideo;
        checkPhoneCallState();
    }

    private void checkPhoneCallState() {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing or off-hook blocks encoded audio sends in onAudioEncoded until the next check.
        if (TelephonyManager.CALL_STATE_OFFHOOK == telMgr.getCallState() ||
                TelephonyManager.CALL_STATE_RINGING == telMgr.getCallState()) { //正在通话
            bInCall = true;
        } else {
            bInCall = false;
        }
    }

    @Override
    public void refreshView() {
        // Asks the user to confirm leaving. The dialog gets the handler for its answer.
        view.joinRoom(1, "", "确定要退出？", "确定", "取消", handler);
    }

    @Override
    public void pauseCall() {
        view.setHandler(handler);
    }

    @Override
    public void resumeCall() {
        view.onDisconnected();

    }

    @Override
    public void showDialog() {
        if (meetingInfo != null) {
            view.setMeetingInfo(meetingInfo);

        }
    }

    /**
     * SIP 请求处理消息
     */

    private void processSetMuteReq(String sipMsg) {

        // The acknowledgement is sent before the state changes. "0" unmutes, "1" mutes and any
        // other value keeps the current state, and the icon is refreshed on the handler thread
        // either way.
        String mute = SipXmlUtils.parseAttribute(sipMsg, "info", "on");

        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");

        Log.e("MultiMeetingPresenter", "processSetMuteReq: callerpc_sip==" + callerSip);

        String setMuteAck = "<?xmlversion=\"1.0\"encoding=\"utf-8\"?>\n"
                + "<Elnorio><Result method=\"meeting_hi2pc_setmute_ack\"><ResultInfo resultCode=\"200\"errorMessage=\"\">OK</ResultInfo>"
                + "<ResultData><info hi_sip=\"" + mHiSip + "\"/></ResultData></Result></Labwe>";

        Log.e("MultiMeetingPresenter", "processSetMuteReq: setMuteAck==" + setMuteAck);

        mTcpClient.sendExchangeInfo(callerSip, setMuteAck);

        if (mute.equals("0")) {
            bOpenAudio = true;
        } else if (mute.equals("1")) {
            bOpenAudio = false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bOpenAudio) {
                    view.setIconState(R.mipmap.icon_speaking, false);
                } else {
                    view.setIconState(R.mipmap.icon_speak, true);
                }
            }
        });
    }

    private void processSetSpeakStatusReq(String sipMsg) {
        // Same mute handling as processSetMuteReq, but it reads the mute attribute of a
        // Speak-status request and sends no reply.
        String mute = SipXmlUtils.parseAttribute(sipMsg, "info", "mute");

        Log.e("MultiMeetingPresenter", "processSetSpeakStatusReq: mute==" + mute);
        if (mute.equals("0")) {
            bOpenAudio = true;
        } else if (mute.equals("1")) {
            bOpenAudio = false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bOpenAudio) {
                    view.setIconState(R.mipmap.icon_speaking, false);
                } else {
                    view.setIconState(R.mipmap.icon_speak, true);
                }
            }
        });
    }

    private void processSetVideoStreamReq(String sipMsg) {
        // "0" stops sending local video and "1" resumes it; any other value keeps the current
        // state.
        String status = SipXmlUtils.parseAttribute(sipMsg, "info", "status");
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        Log.e("MultiMeetingPresenter", "processSetVideoStreamReq: callerpc_sip==" + callerSip);
        String setVideoStreamAck = "<?xmlversion=\"1.0\"encoding=\"utf-8\"?>\n"
                + "<Elnorio><Result method=\"meeting_hi2pc_setvideostream_ack\"><ResultInfo resultCode=\"200\"errorMessage=\"\">OK</ResultInfo>"
                + "<ResultData><info hi_sip=\"" + mHiSip + "\"/></ResultData></Result></Labwe>";
        Log.e("MultiMeetingPresenter", "processSetVideoStreamReq: setVideoStreamAck==" + setVideoStreamAck);

        mTcpClient.sendExchangeInfo(callerSip, setVideoStreamAck);

        if (status.equals("0")) {
            bOpenVideo = false;
        } else if (status.equals("1")) {
            bOpenVideo = true;
        }
    }

    private void processSetEncoderResolutionReq(String sipMsg) {
        String resolution = SipXmlUtils.parseAttribute(sipMsg, "info", "resolution");
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        Log.e("MultiMeetingPresenter", "processSetEncoderSolutionReq: callerpc_sip==" + callerSip);
        String changeCameraSizeAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<Elnorio><Result method=\"meeting_hi2pc_setencoderesolution_ack\"><ResultInfo resultCode=\"200\" errorMessage=\"\">OK</ResultInfo><ResultData><info hi_sip=\""
                + mHiSip + "\"/></ResultData></Result></Labwe>";
        Log.e("MultiMeetingPresenter", "processSetEncoderSolutionReq: setSolutionAck==" + changeCameraSizeAck);

        mTcpClient.sendExchangeInfo(callerSip, changeCameraSizeAck);
        // The resolution is applied by message 2999 on the handler thread, which restarts a
        // running collector or starts one.
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 2999;
        msg.obj = resolution;
        handler.sendMessage(msg);
    }

    @Override
    public void showMessage(String sipMsg) {
        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: enter");

        // Stores the caller and status server from an invitation. The callpeerout acknowledgement
        // goes out only after connectStateServer has registered, so without a status address no
        // acknowledgement is sent.
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        String statusIp = SipXmlUtils.parseAttribute(sipMsg, "info", "status_ip");
        String statusPort = SipXmlUtils.parseAttribute(sipMsg, "info", "status_port");

        mCallerSip = callerSip;
        mStatusIp = statusIp;
        mStatusPort = statusPort;

        // 连接查询服务
        if (!mStatusIp.isEmpty() && !mStatusPort.isEmpty()) {
            connectStateServer(mStatusIp, mStatusPort);
        }
    }

    private void sendBusyAck(String sipMsg) {
        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: enter");
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        String type = SipXmlUtils.parseAttribute(sipMsg, "info", "type");
        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: bPreparedFlag = " + bPreparedFlag);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(type) || type.equals("0")) {
                    view.showPrompt("收到互动邀请，已自动拒绝！", 1);
                } else {
                    view.showPrompt("收到新的会议邀请，已自动拒绝！", 1);
                }
            }
        });
        // Refuses with result code 202 while still reporting this side's address and current
        // ports.
        String MultiDialogAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Elnorio>"
                + "<Result method=\"meeting_hi2pc_callpeerout_ack\">"
                + "<ResultInfo resultCode=\"" + 202 + "\" errorMessage=\"conf control peer busy error\">7</ResultInfo>"
                + "<ResultData>"
                + "<info peerhi_sip=\"" + mHiSip + "\" send_ip=\"" + mLocalIp + "\" send_video_port=\"" + mLocalVideoSendPort + "\"" +
                " send_audio_port=\"" + mLocalAudioSendPort + "\" recv_ip=\"" + mLocalIp + "\" recv_video_port=\"" + mLocalVideoRecvPort + "\"" +
                " recv_audio_port=\"" + mLocalAudioRecvPort + "\"/>"
                + "</ResultData>"
                + "</Result>"
                + "</Elnorio>";
        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: callPeerOutAck==" + MultiDialogAck);

        mTcpClient.sendExchangeInfo(callerSip, MultiDialogAck);
    }

    private void sendCallPeerOutAck() {
        // Accepts with code 200 and advertises the local IP and the ports chosen in
        // initPortsAndChannels, including any retry increments. Channel creation must therefore
        // happen first.
        String MultiDialogAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Elnorio>"
                + "<Result method=\"meeting_hi2pc_callpeerout_ack\">"
                + "<ResultInfo resultCode=\"" + 200 + "\" errorMessage=\"OK\">0</ResultInfo>"
                + "<ResultData>"
                + "<info peerhi_sip=\"" + mHiSip + "\" send_ip=\"" + mLocalIp + "\" send_video_port=\"" + mLocalVideoSendPort + "\"" +
                " send_audio_port=\"" + mLocalAudioSendPort + "\" recv_ip=\"" + mLocalIp + "\" recv_video_port=\"" + mLocalVideoRecvPort + "\"" +
                " recv_audio_port=\"" + mLocalAudioRecvPort + "\"/>"
                + "</ResultData>"
                + "</Result>"
                + "</Elnorio>";
        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: callPeerOutAck==" + MultiDialogAck);

        mTcpClient.sendExchangeInfo(mCallerSip, MultiDialogAck);

        Log.e("MultiMeetingPresenter", "processCallPeerOutReq: mCallerSip:"
                + mCallerSip + ", mStatusIp:" + mStatusIp + ", mStatusPort" + mStatusPort);
    }

    // 与查询服务连接
    private void connectStateServer(final String statusIp, final String statusPort) {
        // Runs on a new thread. A non-numeric port makes Integer.valueOf throw there, ending the
        // thread before registration and the acknowledgement.
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mStateCheckingClient = new StateClient(statusIp, Integer.valueOf(statusPort));
                // 开始接受查询服务回复线程
                mStateCheckingClient.startListening(handler);
                mStateCheckingClient.register(mHiSip);
                sendCallPeerOutAck();
            }
        });
        connectThread.start();
    }

    private void processCallOutReq(String sipMsg) {
        Log.e("MultiMeetingPresenter", "processCallOutReq: sipMsg:" + sipMsg);
        // Points each channel at the relay. A port of -1 leaves that channel's remote address as
        // it was. Non-numeric port text makes Integer.valueOf throw before any address changes.
        mRemoteIp = SipXmlUtils.parseAttribute(sipMsg, "info", "send_ip");
        remoteAudioRecvPort = Integer.valueOf(SipXmlUtils.parseAttribute(sipMsg, "info", "recv_audio_port"));
        remoteVideoRecvPort = Integer.valueOf(SipXmlUtils.parseAttribute(sipMsg, "info", "recv_video_port"));
        remoteAudioSendPort = Integer.valueOf(SipXmlUtils.parseAttribute(sipMsg, "info", "send_audio_port"));
        remoteVideoSendPort = Integer.valueOf(SipXmlUtils.parseAttribute(sipMsg, "info", "send_video_port"));

        Log.e("MultiMeetingPresenter", "processCallOutReq: mRemoteIp==" + mRemoteIp +
                ", mRemoteAudioRecvPort==" + remoteAudioRecvPort +
                ", mRemoteVideoRecvPort==" + remoteVideoRecvPort +
                ", mRemoteAudioSendPort==" + remoteAudioSendPort +
                ",mRemoteVideoSendPort==" + remoteVideoSendPort);

        if (remoteAudioSendPort != -1) { //远端采集的音频
            webrtcInterface.webrtcChangeRemoteAddr(audioSendChn, mRemoteIp, remoteAudioSendPort);
        }
        if (remoteVideoSendPort != -1) { //远端采集的视频
            webrtcInterface.webrtcChangeRemoteAddr(videoSendChn, mRemoteIp, remoteVideoSendPort);
        }

        if (remoteAudioRecvPort != -1) { //远端的音频接收
            webrtcInterface.webrtcChangeRemoteAddr(audioRecvChn, mRemoteIp, remoteAudioRecvPort);
        }
        if (remoteVideoRecvPort != -1) { //远端的视频接收
            webrtcInterface.webrtcChangeRemoteAddr(videoRecvChn, mRemoteIp, remoteVideoRecvPort);
        }

        // Relay mode stops later setaddr requests from redirecting the send channels.
        bRelayFalg = true;

        // Peer packets go out on every open channel right after the address change.
        sendPeerPackets();

    }

    private void processSetRemoteAddrReq(String sipMsg) {
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        String localIp = SipXmlUtils.parseAttribute(sipMsg, "info", "recv_ip");
        String recvVideoPort = SipXmlUtils.parseAttribute(sipMsg, "info", "recv_video_port");
        String recvAudioPort = SipXmlUtils.parseAttribute(sipMsg, "info", "recv_audio_port");

        Log.e("MultiMeetingPresenter", "processSetRemoteAddrReq: callerpc_sip==" + callerSip);

        // The acknowledgement is sent before any address changes. Without relay mode, audio and
        // video send channels are pointed at the given receive IP and ports.
        String SetRemoteAddrAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Elnorio>"
                + "<Result method=\"meeting_hi2pc_setaddr_ack\">"
                + "<ResultInfo resultCode=\"" + 200 + "\" errorMessage=\"OK\">0</ResultInfo>"
                + "<ResultData>"
                + "<info peerhi_sip=\"" + mHiSip + "\"/>"
                + "</ResultData>"
                + "</Result>"
                + "</Elnorio>";
        Log.e("MultiMeetingPresenter", "processSetRemoteAddrReq: SetRemoteAddrAck==" + SetRemoteAddrAck);

        mTcpClient.sendExchangeInfo(callerSip, SetRemoteAddrAck);

        if (!bRelayFalg) {
            Log.e("MultiMeetingPresenter", "processSetRemoteAddrReq: bRelayFalg is false, recvIp==" + localIp);

            webrtcInterface.webrtcChangeRemoteAddr(audioSendChn, localIp, Integer.valueOf(recvAudioPort));
            webrtcInterface.webrtcChangeRemoteAddr(videoSendChn, localIp, Integer.valueOf(recvVideoPort));

        }

        // Message 181 starts the call 20 ms later on the handler thread. Each setaddr request
        // schedules it again.
        handler.sendEmptyMessageDelayed(181, 20);
    }

    private void processHangupReq(String sipMsg) {
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        String reason = SipXmlUtils.parseAttribute(sipMsg, "info", "reason");

        Log.e("MultiMeetingPresenter", "processHangupReq: callerpc_sip==" + callerSip);
        // The acknowledgement is sent first. The reason code travels to message 180, which picks
        // the prompt and decides whether to tear down.
        String sipHangupAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Elnorio>"
                + "<Result method=\"meeting_hi2pc_hangup_ack\">"
                + "<ResultInfo resultCode=\"" + 200 + "\" errorMessage=\"OK\">0</ResultInfo>"
                + "<ResultData>"
                + "<info hi_sip=\"" + mHiSip + "\"/>"
                + "</ResultData>"
                + "</Result>"
                + "</Elnorio>";
        Log.e("MultiMeetingPresenter", "processHangupReq: hangupAck==" + sipHangupAck);
        mTcpClient.sendExchangeInfo(callerSip, sipHangupAck);
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 180;
        msg.obj = reason;

        handler.sendMessage(msg);
    }

    private void processSetTitleReq(String sipMsg) {
        String callerSip = SipXmlUtils.parseAttribute(sipMsg, "info", "callerpc_sip");
        Log.e("MultiMeetingPresenter", "processSetTitleReq: callerpc_sip==" + callerSip);

        String sipTitleAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Elnorio>"
                + "<Result method=\"meeting_hi2pc_settitle_ack\">"
                + "<ResultInfo resultCode=\"" + 200 + "\" errorMessage=\"OK\">0</ResultInfo>"
                + "<ResultData>"
                + "<info hi_sip=\"" + mHiSip + "\"/>"
                + "</ResultData>"
                + "</Result>"
                + "</Elnorio>";
        Log.e("MultiMeetingPresenter", "processSetTitleReq: SetTitleAck==" + sipTitleAck);
        mTcpClient.sendExchangeInfo(callerSip, sipTitleAck);
    }

    private void sendExitInfoToCaller() {
        Log.e("MultiMeetingPresenter", "sendExitInfoToCaller: mCallerSip==" + mCallerSip);
        // Tells the caller this side is leaving. Only this side's SIP account is sent.
        String ExitRequestXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Request>"
                + "<Service business=\"caller_pc\" function=\"Apply-exit\"/>"
                + "<RequestInfo>"
                + "<info applySipurl=\"" + mHiSip + "\"/>"
                + "</RequestInfo>"
                + "</Request>";

        Log.e("MultiMeetingPresenter", "processSetTitleReq: ExitRequestXml==" + ExitRequestXml);
        mTcpClient.sendExchangeInfo(mCallerSip, ExitRequestXml);

    }


    private void initWebrtc() {


        Log.e("MultiMeetingPresenter", "== webretInit enter ==");

        // Log level, FEC and RTX come from preferences with defaults 255, 1 and 1. CallConfig
        // supplies buffer sizes, video size and the frame-rate limit. Here this only runs as a
        // retry after a channel could not be created.
        int loglevel = SharedPreferenceHelper.getInstance().getInt("webrtc_loglevel", 255);
        int isEnableFec = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableFec", 1);
        int isEnableRtx = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableRtx", 1);

        Log.e("MultiMeetingPresenter", "loglevel = " + loglevel + ", isEnableFec = " + isEnableFec + ", isEnableRtx = " + isEnableRtx);

        int ret = webrtcInterface.webrtcInit(CallConfig.smallBufferSize,
                CallConfig.largeBufferSize, CallConfig.videoHeight,
                CallConfig.videoWidth, CallConfig.maxFps,
                loglevel, isEnableFec, isEnableRtx);

        Log.e("MultiMeetingPresenter", "aaaa ====== webretInit end ====== ret==" + ret);

    }

    private void createWebrtcChannels() {
        Log.e("MultiMeetingPresenter", "webretCreateChn: ====== webrtcCreateChn begin====== mLocalIp = " + mLocalIp + ", mRemoteIp = " + mRemoteIp);

        // Argument pairs (0,0), (1,0), (0,1) and (1,1) create the audio-receive, video-receive,
        // audio-send and video-send channels, each bound to a local port and paired with the peer
        // port stored beside it.
        audioRecvChn = webrtcInterface.webrtcCreateChn(0, 0, mLocalIp, mLocalAudioRecvPort, 0, mRemoteIp, remoteAudioSendPort);
        Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end ====== audioChnIn==" + audioRecvChn
                + ", mLocalAudioRecvPort = " + mLocalAudioRecvPort
                + ", mRemoteAudioSendPort = " + remoteAudioSendPort);
        videoRecvChn = webrtcInterface.webrtcCreateChn(1, 0, mLocalIp, mLocalVideoRecvPort, 0, mRemoteIp, remoteVideoSendPort);
        Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end ====== videoChnIn==" + videoRecvChn
                + ", mLocalVideoRecvPort = " + mLocalVideoRecvPort
                + ", mRemoteVideoSendPort = " + remoteVideoSendPort);

        audioSendChn = webrtcInterface.webrtcCreateChn(0, 1, mLocalIp, mLocalAudioSendPort, 0, mRemoteIp, remoteAudioRecvPort);
        Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end ====== audioChnOut==" + audioSendChn
                + ", mLocalAudioSendPort = " + mLocalAudioSendPort
                + ", mRemoteAudioRecvPort = " + remoteAudioRecvPort);
        videoSendChn = webrtcInterface.webrtcCreateChn(1, 1, mLocalIp, mLocalVideoSendPort, 0, mRemoteIp, remoteVideoRecvPort);
        Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end ====== videoChnOut==" + videoSendChn
                + ", mLocalVideoSendPort = " + mLocalVideoSendPort
                + ", mRemoteVideoRecvPort = " + remoteVideoRecvPort);

        // After a failure the interface is initialised once more, and each failed channel is
        // retried once with its local and remote ports both raised by one. Example: a failed audio
        // receive on base+700 is retried on base+701 against remote 30001. A second failure leaves
        // that handle at -1.
        if (audioRecvChn == -1 || videoRecvChn == -1 || audioSendChn == -1 || videoSendChn == -1) { //初始化二次
            initWebrtc();
        }

        if (audioRecvChn == -1) {
            mLocalAudioRecvPort++;
            remoteAudioSendPort++;
            audioRecvChn = webrtcInterface.webrtcCreateChn(0, 0, mLocalIp, mLocalAudioRecvPort, 0, mRemoteIp, remoteAudioSendPort);
            Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end 1====== audioChnIn==" + audioRecvChn
                    + ", mLocalAudioRecvPort = " + mLocalAudioRecvPort
                    + ", mRemoteAudioSendPort = " + remoteAudioSendPort);
        }
        if (videoRecvChn == -1) {
            mLocalVideoRecvPort++;
            remoteVideoSendPort++;
            videoRecvChn = webrtcInterface.webrtcCreateChn(1, 0, mLocalIp, mLocalVideoRecvPort, 0, mRemoteIp, remoteVideoSendPort);
            Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end 1====== videoChnIn==" + videoRecvChn
                    + ", mLocalVideoRecvPort = " + mLocalVideoRecvPort
                    + ", mRemoteVideoSendPort = " + remoteVideoSendPort);
        }
        if (audioSendChn == -1) {
            mLocalAudioSendPort++;
            remoteAudioRecvPort++;
            audioSendChn = webrtcInterface.webrtcCreateChn(0, 1, mLocalIp, mLocalAudioSendPort, 0, mRemoteIp, remoteAudioRecvPort);
            Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end 1====== audioChnOut==" + audioSendChn
                    + ", mLocalAudioSendPort = " + mLocalAudioSendPort
                    + ", mRemoteAudioRecvPort = " + remoteAudioRecvPort);
        }
        if (videoSendChn == -1) {
            mLocalVideoSendPort++;
            remoteVideoRecvPort++;
            videoSendChn = webrtcInterface.webrtcCreateChn(1, 1, mLocalIp, mLocalVideoSendPort, 0, mRemoteIp, remoteVideoRecvPort);
            Log.e("MultiMeetingPresenter", "====== webrtcCreateChn end 1====== videoChnOut==" + videoSendChn
                    + ", mLocalVideoSendPort = " + mLocalVideoSendPort
                    + ", mRemoteVideoRecvPort = " + remoteVideoRecvPort);
        }


        if (audioRecvChn != -1 && videoRecvChn != -1 && audioSendChn != -1 && videoSendChn == -1) {
        }

        // Native callbacks are started only after every channel attempt has finished.
        webrtcInterface.webrtcStartAvCallBack();
        webrtcInterface.webrtcVideoInfoCallBack();
        webrtcInterface.webrtcSetRateCallBack();


    }

    private void destroyWebrtcChannels() {


        Log.e("MultiMeetingPresenter", "== webretUninit begin == ");
        // Callbacks are stopped before the channels are deleted, and each handle is reset to -1 so
        // later sends and peer packets skip it. The interface is uninitialised last.
        webrtcInterface.webrtcStopAvCallBack();
        Log.e("MultiMeetingPresenter", "== webretUninit end == ");


        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn audioChnIn begin == ");
        if (audioRecvChn != -1) {
            webrtcInterface.webrtcDeleteChn(audioRecvChn);
            audioRecvChn = -1;
        }
        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn audioChnIn end == ");

        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn videoChnIn begin == ");
        if (videoRecvChn != -1) {
            webrtcInterface.webrtcDeleteChn(videoRecvChn);
            videoRecvChn = -1;
        }
        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn videoChnIn end == ");

        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn audioChnOut begin == ");
        if (audioSendChn != -1) {
            webrtcInterface.webrtcDeleteChn(audioSendChn);
            audioSendChn = -1;
        }
        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn audioChnOut end == ");

        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn videoChnOut begin == ");
        if (videoSendChn != -1) {
            webrtcInterface.webrtcDeleteChn(videoSendChn);
            videoSendChn = -1;
        }
        Log.e("MultiMeetingPresenter", "== webrtcDeleteChn videoChnOut end == ");

        Log.e("MultiMeetingPresenter", "====== webrtcInterface.webrtcUnInit begin ====== ");
        webrtcInterface.webrtcUnInit();
        Log.e("MultiMeetingPresenter", "====== webrtcInterface.webrtcUnInit end ====== ");
    }

    private void sendPeerPackets() {
        Log.e("MultiMeetingPresenter", "====== SendPeerPacket begin ====== ");
        // Sends two rounds of peer packets over each channel that exists, skipping handles of -1.
        for (int i = 0; i < 2; i++) {
            if (audioRecvChn != -1) {
                Log.e("MultiMeetingPresenter", "== SendPeerPacket audioChnIn == " + audioRecvChn);
                webrtcInterface.webrtcSendPeerPacket(audioRecvChn);
            }
            if (videoRecvChn != -1) {
                Log.e("MultiMeetingPresenter", "== SendPeerPacket videoChnIn == " + videoRecvChn);
                webrtcInterface.webrtcSendPeerPacket(videoRecvChn);
            }
            if (audioSendChn != -1) {
                Log.e("MultiMeetingPresenter", "== SendPeerPacket audioChnOut == " + audioSendChn);
                webrtcInterface.webrtcSendPeerPacket(audioSendChn);
            }
            if (videoSendChn != -1) {
                Log.e("MultiMeetingPresenter", "== SendPeerPacket videoChnOut == " + videoSendChn);
                webrtcInterface.webrtcSendPeerPacket(videoSendChn);
            }
        }

        Log.e("MultiMeetingPresenter", "====== SendPeerPacket end ====== ");
    }

    @Override
    public void setMuted(boolean isFinish) {
        Log.e("MultiMeetingPresenter", "== quitInterAct enter == ");
        // Teardown order: stop the state timer, remove the data listener and delete the channels,
        // stop the workers and capture, close the status client, optionally notify the caller,
        // then drop pending handler work and clear the queues. isFinish chooses whether the
        // Apply-exit request is sent.
        bStart = true;
        bPersionTimerRunning.set(false);
        stopStateQueryTimer();

        uninitWebrtc();

        stopWorkerThreads();

        Log.e("MultiMeetingPresenter", "== quitInterAct stoptMediaProcess begin == ");
        stopMediaProcess();

        Log.e("MultiMeetingPresenter", "== quitInterAct stoptMediaProcess end == ");

        stopStateChecking();

        if (isFinish) {
            Log.e("MultiMeetingPresenter", "== quitInterAct sendExitInfoToCaller begin == ");
            sendExitInfoToCaller();
            Log.e("MultiMeetingPresenter", "== quitInterAct sendExitInfoToCaller end == ");
        }

        clearHandlerMessages();

        clearQueues();
    }

    private void clearHandlerMessages() {
        if (handler.hasMessages(185)) {
            handler.removeMessages(185);
        }
        handler.removeMessages(3001);
        // This final call removes every pending message and posted runnable, whatever its code.
        handler.removeCallbacksAndMessages(null);
    }

    private void stopStateChecking() {
        // Stops the reply listener before closing the client, then drops the reference so
        // restartStateChecking and later teardowns skip it.
        if (mStateCheckingClient != null) {


            Log.e("MultiMeetingPresenter", "== stopStateCheckingClient stoptServerReplyListener begin == ");
            mStateCheckingClient.stopListening();
            Log.e("MultiMeetingPresenter", "== stopStateCheckingClient stoptServerReplyListener end == ");

            Log.e("MultiMeetingPresenter", "== stopStateCheckingClient mStateCheckingClient.close begin == ");

            mStateCheckingClient.close();
            Log.e("MultiMeetingPresenter", "== stopStateCheckingClient mStateCheckingClient.close end == ");

            mStateCheckingClient = null;
        }
    }

    private void stopStateQueryTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void startMediaPipeline(String resolution) {

        Log.e("MultiMeetingPresenter", "startMediaProcess: enter");

        // Creates a new video collector with this presenter as its frame listener at the given
        // resolution code. Message 181 passes "2" for interactive calls.
        mMediaEngine = new VideoCollector(context);
        mMediaEngine.setListener(this);
        mMediaEngine.setResolution(resolution);
        mMediaEngine.start();
    }

    private void startMediaCapture() {
        // Worker threads start first, which relies on message 181 having set bStart false. Encoder
        // and decoder are created once and reused. aecMode 1 and 0 use the voice-communication
        // source, and 0 adds the platform echo canceler on the capture session and shares that
        // session with the decoder. Any other mode restarts the decoder and starts recording, with
        // processAec doing the echo cancellation.
        startWorkerThreads();

        if (audioEncoder == null) {
            audioEncoder = new AacEncoder();
            audioEncoder.setListener(this);
        }

        if (audioProcessor == null) {
            audioProcessor = new AacDecoder();
            audioProcessor.setListener(this);
        }


        /**获得音频设备*/
        mAudioProc = AudioCollector.getInstance();
        mAudioProc.setDataListener(this);

        if (CallConfig.aecMode == 1) {
            mAudioProc.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            audioProcessor.restart();
        } else if (CallConfig.aecMode == 0) {
            mAudioProc.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mAecSessionId = mAudioProc.getAudioSessionId();
            // AcousticEchoCanceler.create returns null when the device cannot provide one; capture
            // then continues without it.
            mAec = AcousticEchoCanceler.create(mAecSessionId);
            if (mAec == null) {
                Log.e("MultiMeetingPresenter", "startMediaProcess: ----->AcousticEchoCanceler create fail.");
            } else {
                Log.e("MultiMeetingPresenter", "startMediaProcess: ----->AcousticEchoCanceler create ok.");
                mAec.setEnabled(true);
            }

            audioProcessor.setSessionId(mAecSessionId);
        } else {
            audioProcessor.restart();
            mAudioProc.startRecording();
        }

        Log.e("MultiMeetingPresenter", "startMediaProcess: end");
    }

    private void stopMediaProcess() {

        Log.e("MultiMeetingPresenter", "stoptMediaProcess: enter");

        // Stops the video collector and audio capture and releases the platform canceler, encoder
        // and decoder, nulling each so startMediaCapture creates fresh ones.
        bStart = true;
        if (mMediaEngine != null) {
            mMediaEngine.stop();
            mMediaEngine.setListener(null);
            mMediaEngine = null;
        }
        if (mAudioProc != null) {
            mAudioProc.stopRecording();
            mAudioProc.setDataListener(null);
        }

        if (mAec != null) {
            mAec.setEnabled(false);
            mAec.release();
            mAec = null;
        }

        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        if (audioProcessor != null) {
            audioProcessor.release();
            audioProcessor = null;
        }

        Log.e("MultiMeetingPresenter", "stoptMediaProcess: end");
    }

    private void startWorkerThreads() {
        // All four loops run only while bStart is false, so this must follow the change in message
        // 181.
        aecThread = new Thread(new AecProcessTask());
        aecThread.start();

        videoThread = new Thread(new VideoSendTask());
        videoThread.start();

        audioEncodeThread = new Thread(new LocalAudioEncodeTask());
        audioEncodeThread.start();

        audioDecodeThread = new Thread(new RemoteAudioDecodeTask());
        audioDecodeThread.start();
    }

    private void initPortsAndChannels() {
        // Each local port is its base plus an independent random offset from 0 to 1999, for
        // example base+1234. The remote data listener is registered before the channels exist so
        // their first callbacks reach this presenter.
        Random random = new Random();
        mLocalVideoSendPort = AppConstants.LOCAL_VIDEO_SEND_PORT_BASE + random.nextInt(2000);
        mLocalAudioSendPort = AppConstants.LOCAL_AUDIO_SEND_PORT_BASE + random.nextInt(2000);
        mLocalVideoRecvPort = AppConstants.LOCAL_VIDEO_RECV_PORT_BASE + random.nextInt(2000);
        mLocalAudioRecvPort = AppConstants.LOCAL_AUDIO_RECV_PORT_BASE + random.nextInt(2000);

        webrtcInterface.setRemoteAvDataCallBackListener(this);
        createWebrtcChannels();
    }

    private void uninitWebrtc() {
        webrtcInterface.setRemoteAvDataCallBackListener(null);

        Log.e("MultiMeetingPresenter", "== quitInterAct webretUninit begin == ");

        destroyWebrtcChannels();

        Log.e("MultiMeetingPresenter", "== quitInterAct webretUninit end == ");

    }

    private void stopWorkerThreads() {
        // Interrupting wakes a sleeping loop, whose catch then breaks. VideoSendTask's startup
        // wait does not break on interrupt and ends only through bStart.
        if (videoThread != null) {
            videoThread.interrupt();
            videoThread = null;
        }
        if (aecThread != null) {
            aecThread.interrupt();
            aecThread = null;
        }
        if (audioEncodeThread != null) {
            audioEncodeThread.interrupt();
            audioEncodeThread = null;
        }
        if (audioDecodeThread != null) {
            audioDecodeThread.interrupt();
            audioDecodeThread = null;
        }
    }


    @Override
    public void onAudioPlayPosition(int pos) {
        Log.e("MultiMeetingPresenter", "audioPlayPositionCallBack...........");
        // Only records that a play position was reported.
        bAudioPlayPositionGot = true;
    }

    /**
     * Plays released remote frames and mirrors each played frame into the echo reference, so the
     * AEC cancels against audio that actually reached the speaker. Each frame is removed after one
     * attempt, played or not.
     */
    public class AecProcessTask implements Runnable {

        @Override
        public void run() {
            while (!bStart) {
                AudioFrame aFrameCur = remote16kPlayedQueue.peek();
                if (aFrameCur != null) {
                    int ret = audioProcessor.playPcm(aFrameCur.getData(), aFrameCur.getLength());

                    // -1 means the frame was not played, so silence goes to the reference instead
                    // of audio the speaker never produced.
                    if (ret == -1) {
                        fillSilentFrame();
                    } else {
                        AudioFrame aFrame = new AudioFrame(aFrameCur.getData(),
                                CallConfig.aecModeOn, aFrameCur.getLength(), aFrameCur.getTimestampUs());
                        if (aFrame != null) {
                            if (CallConfig.aecMode == 2) {
                                try {
                                    remoteAecAudioQueue.add(aFrame);
                                } catch (IllegalStateException e) {
                                    Log.e("MultiMeetingPresenter", "mRemoteAecAudioQueue full, clear queue............. ");
                                    e.printStackTrace();
                                    remoteAecAudioQueue.clear();
                                }
                            }
                        }
                    }

                    remote16kPlayedQueue.poll();
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Renders queued remote video at the pace of its timestamps. Media time (microseconds) is
     * mapped onto System.nanoTime from a base pair that resets on the first frame, after gaps over
     * 200 ms, and when time runs backwards. A frame is held until its time arrives unless more
     * than 15 are queued. Each rendered or paused frame updates mLatestAudioTimestamp for audio
     * alignment.
     */
    public class VideoSendTask implements Runnable {

        @Override
        public void run() {
            // 初始化音视频时间戳
            long lastSendVideoTimestamp = -1;
            long videoInterval = -1;
            long lastVideoSystime = -1;
            boolean bBegin = true;
            long vBaseSystime = -1;
            long vBaseTimeStamp = -1;
            while (!bStart) {
                long videoTimestamp;
                boolean bPlay = false;
                boolean bNeedUpdateBaseTime = false;
                int videoSize = videoQueue.size();
                // Waits until five frames are buffered before rendering anything. 30 / 15 is
                // integer division, so each wait is 2 ms.
                if (bBegin) {
                    if (videoSize < 5) {
                        try {
                            Thread.sleep(30 / 15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        bBegin = false;
                    }
                }
                if (videoSize > 0) {

                    AudioFrame videoFrame = videoQueue.peek();

                    if (videoFrame == null) {
                        continue;
                    }

                    long videoTimestampCur = videoFrame.getTimestampUs();
                    // While paused, frames are skipped but their timestamps still advance the
                    // audio alignment point.
                    if (bPauseVideo) {
                        mLatestAudioTimestamp.set(videoTimestampCur);
                        videoQueue.poll();
                        lastSendVideoTimestamp = videoTimestampCur;
                        continue;
                    }

                    long systemTimestampCur = System.nanoTime();

                    if (videoTimestampCur != 0) {
                        // Rebases when there is no base yet, the gap to the last frame exceeds
                        // 200000 microseconds, or the timestamp went backwards. Example: last
                        // 1000000 and current 1300000 is a 300 ms gap, so this frame becomes the
                        // new base and renders at once.
                        if (vBaseTimeStamp == -1 ||
                                (lastSendVideoTimestamp != -1 &&
                                        videoTimestampCur - lastSendVideoTimestamp > 1000 * 200) ||
                                (lastSendVideoTimestamp != -1 &&
                                        videoTimestampCur < lastSendVideoTimestamp)) {
                            bNeedUpdateBaseTime = true;
                        }
                        if (bNeedUpdateBaseTime) {
                            Log.e("MultiMeetingPresenter", "Video Time Stamp error, reset...");
                            lastSendVideoTimestamp = videoTimestampCur;
                            vBaseTimeStamp = videoTimestampCur;
                            vBaseSystime = systemTimestampCur;
                        }

                        long systemInterval = systemTimestampCur - vBaseSystime;
                        long timestampInterval = videoTimestampCur - vBaseTimeStamp;

                        if (lastSendVideoTimestamp != -1) {
                            videoInterval = videoTimestampCur - lastSendVideoTimestamp;
                        }

                        // The frame's due time in nanoseconds; it is later passed on as
                        // microseconds plus 20000.
                        videoTimestamp = timestampInterval * 1000 + vBaseSystime;

                        // Due when wall time since the base has reached media time since the base,
                        // or when more than 15 frames are waiting. Example: a frame 40000
                        // microseconds past the base waits until 40 ms of wall time have passed.
                        if (systemInterval >= timestampInterval * 1000 ||
                                videoSize > 15) {
                            bPlay = true;

                            // If the last frame gap is under 60 and less than 500 × that gap
                            // nanoseconds have passed since the previous send, this frame is held.
                            // Example: gap 40 holds it for 20000 ns.
                            if (videoInterval != -1) {
                                if (videoInterval < 60) {
                                    if (systemTimestampCur - lastVideoSystime < 500 * videoInterval) {
                                        bPlay = false;
                                    }
                                }
                            }
                        }

                    } else {
                        bPlay = true;
                        videoTimestamp = systemTimestampCur;
                    }

                    if (bPlay) {
                        Log.e("MultiMeetingPresenter", "send frame......");
                        int sendRet = 0;
                        // After bQuit, sendRet stays 0, so frames are removed without being
                        // rendered.
                        if (!bQuit) {
                            sendRet = view.sendAudioFrame(videoFrame.getData(), videoFrame.getLength(), videoTimestamp / 1000 + 20000);
                        }
                        if (sendRet == 0) {
                            videoQueue.poll();
                            mLatestAudioTimestamp.set(videoTimestampCur);
                            lastVideoSystime = systemTimestampCur;
                            lastSendVideoTimestamp = videoTimestampCur;
                        }
                    } else {
                        // A frame that is not yet due is kept, and the view receives an empty
                        // call.
                        view.sendAudioFrame(null, 0, 0);
                    }


                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Encodes local PCM from whichever queue matches AAC_SAMPLE_RATE. A frame is removed only
     * when encode() returns 0; a failure or exception leaves it at the head to be retried.
     */
    public class LocalAudioEncodeTask implements Runnable {

        @Override
        public void run() {
            while (!bStart) {
                AudioFrame aFrameCur;

                // The queue is chosen by AAC_SAMPLE_RATE, the same setting processAec uses to pick
                // where it writes.
                if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                    aFrameCur = local16kPcmQueue.peek();
                } else {
                    aFrameCur = local44kPcmQueue.peek();
                }

                if (aFrameCur != null) {
                    try {
                        int length = aFrameCur.getLength();
                        byte[] data = new byte[length];
                        System.arraycopy(aFrameCur.getData(), 0, data, 0, length);
                        int ret = -1;
                        ret = audioEncoder.encode(data, aFrameCur.getTimestampUs());
                        if (ret == 0) {
                            if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                                local16kPcmQueue.poll();
                            } else {
                                local44kPcmQueue.poll();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Decodes received AAC on its own thread and cuts the PCM into aecFrameLength pieces for
     * remote16kPcmQueue, resampling 44.1 kHz pieces to 640-byte 16 kHz frames. Each new frame
     * carries the timestamp of the AAC frame that completed it. A frame leaves the AAC queue only
     * when decoding reports status 0, and once two PCM frames are queued bAecOn is set.
     */
    public class RemoteAudioDecodeTask implements Runnable {

        @Override
        public void run() {
            // A private resampler, so this thread shares no resampler state with the capture
            // callback.
            Resample resample = new Resample();
            resample.open(44100, 16000, CallConfig.aecFrameLength, 1);

            while (!bStart) {
                AudioFrame aFrame = null;
                if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                    aFrame = remote16kAacQueue.peek();
                } else {
                    aFrame = remote44kAacQueue.peek();
                }
                if (aFrame != null) {

                    try {

                        int length = aFrame.getLength();
                        byte[] data = new byte[length];
                        System.arraycopy(aFrame.getData(), 0, data, 0, length);
                        DecodeStatus decodeStatus = new DecodeStatus(-1);
                        byte[] retData = null;

                        retData = audioProcessor.decode(data, 0, length, decodeStatus);

                        if (retData != null) {
                            Log.e("MultiMeetingPresenter", "Audio decode ok, retData.length: " + retData.length);

                            int aLimit = retData.length;
                            if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                                // Fills the partial frame, emits it, and carries the tail. Example
                                // with a 640-byte frame: 1000 decoded bytes emit one frame and
                                // carry 360 (remain 280). Then 500 bytes complete that frame with
                                // 280 and carry 220 (remain 420).
                                while (aLimit >= remoteAudioRemain16) {
                                    System.arraycopy(retData, retData.length - aLimit, remoteAudioBuf16,
                                            CallConfig.aecFrameLength - remoteAudioRemain16, remoteAudioRemain16);

                                    AudioFrame aFrameCur = new AudioFrame(remoteAudioBuf16,
                                            CallConfig.aecModeOn, CallConfig.aecFrameLength, aFrame.getTimestampUs());
                                    if (aFrameCur != null) {
                                        try {
                                            remote16kPcmQueue.add(aFrameCur);
                                        } catch (IllegalStateException e) {
                                            Log.e("MultiMeetingPresenter", "mRemote16kAudioPcmQueue full, clear queue............. ");
                                            e.printStackTrace();
                                            remote16kPcmQueue.clear();
                                        }
                                    }
                                    aLimit -= remoteAudioRemain16;
                                    remoteAudioRemain16 = CallConfig.aecFrameLength;
                                }
                                if (aLimit > 0) {
                                    System.arraycopy(retData, retData.length - aLimit, remoteAudioBuf16,
                                            0, aLimit);

                                    remoteAudioRemain16 = CallConfig.aecFrameLength - aLimit;
                                }

                            } else {
                                // Same reassembly, but each completed piece is resampled to 16 kHz
                                // and cut or zero-padded to 640 bytes.
                                while (aLimit >= remoteAudioRemain) {
                                    System.arraycopy(retData, retData.length - aLimit, remoteAudioBuf,
                                            CallConfig.aecFrameLength - remoteAudioRemain, remoteAudioRemain);

                                    resampleInBuf.clear();
                                    resampleInBuf.put(remoteAudioBuf, 0, CallConfig.aecFrameLength);
                                    int ret = resample.resample(resampleInBuf, resampleOutBuf, CallConfig.aecFrameLength);
                                    byte[] audioBuf = new byte[640];

                                    if (ret >= 640) {
                                        System.arraycopy(resampleOutBuf.array(), resampleOutBuf.arrayOffset(), audioBuf, 0, 640);
                                    } else {
                                        System.arraycopy(resampleOutBuf.array(), resampleOutBuf.arrayOffset(), audioBuf, 0, ret);
                                        for (int i = ret; i < 640; i++) {
                                            audioBuf[i] = 0x00;
                                        }
                                    }

                                    AudioFrame aFrameCur = new AudioFrame(audioBuf,
                                            CallConfig.aecModeOn, 640, aFrame.getTimestampUs());
                                    if (aFrameCur != null) {
                                        try {
                                            remote16kPcmQueue.add(aFrameCur);
                                        } catch (IllegalStateException e) {
                                            Log.e("MultiMeetingPresenter", "mRemote16kAudioPcmQueue full, clear queue............. ");
                                            e.printStackTrace();
                                            remote16kPcmQueue.clear();
                                        }
                                    }
                                    aLimit -= remoteAudioRemain;
                                    remoteAudioRemain = CallConfig.aecFrameLength;
                                }

                                if (aLimit > 0) {
                                    System.arraycopy(retData, retData.length - aLimit, remoteAudioBuf,
                                            0, aLimit);

                                    remoteAudioRemain = CallConfig.aecFrameLength - aLimit;
                                }
                            }

                            // Two queued frames let processAec start playback and echo
                            // cancellation.
                            if (!bAecOn) {
                                if (remote16kPcmQueue.size() >= 2) {
                                    bAecOn = true;
                                }
                            }
                        }

                        // Any other status keeps the AAC frame at the head, and it is decoded
                        // again on the next pass.
                        if (decodeStatus.status == 0) {
                            if (AppConstants.AAC_SAMPLE_RATE == 16000) {
                                remote16kAacQueue.poll();
                            } else {
                                remote44kAacQueue.poll();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            resample.release();
        }
    }

    /**
     * Runs call lifecycle steps and view updates on the presenter's thread, keyed by msg.what.
     * Messages come from the presenter's own callbacks, the broadcast handler and the status
     * client, which receives this handler.
     */
    private static class MeetingMessageHandler extends Handler {

        /**
         * Holds the presenter weakly, so pending messages do not keep it alive; messages arriving
         * after it is collected are ignored.
         */
        private WeakReference<MultiInteractPresenter> outer;

        MeetingMessageHandler(MultiInteractPresenter o) {
            outer = new WeakReference<MultiInteractPresenter>(o);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MultiInteractPresenter presenter = outer.get();

            if (presenter != null) {
                switch (msg.what) {

                    case 111: {

                        // Hands the live URL from the stored meeting info to the view together
                        // with the message; meetingInfo must already be set.
                        String liveUrl = presenter.meetingInfo.getLive_url();
                        presenter.view.sendMessage(msg, liveUrl);

                        break;
                    }
                    case 117: {
                        presenter.view.onRefreshDevices();
                        break;
                    }
                    case 179: {
                        // Marks the status service ready, so a later message 181 starts the state
                        // timer.
                        presenter.bStateReady = true;
                        break;
                    }
                    case 181: { //远端地址已设置
                        presenter.sendPeerPackets();//确保穿透


                        // The state timer starts only when the status service was ready.
                        if (presenter.bStateReady) {
                            presenter.bPersionTimerRunning.set(true);
                            presenter.startStateTimer();
                        }

                        // Prepared and running flags are set before capture starts, because the
                        // worker loops and send paths read them from the start.
                        presenter.bPreparedFlag = true;
                        presenter.bStart = false;
                        presenter.view.onStartCall();

                        presenter.startMediaCapture();

                        if (TextUtils.isEmpty(presenter.mCallType) || presenter.mCallType.equals("0")) {
                            presenter.startMediaPipeline("2");
                        }
                        break;
                    }
                    case 180: { //收到挂断请求
                        String prompt = "退出" + presenter.mMeetingTypeName;
                        String reasonCode = (String) msg.obj;
                        boolean reKickOff = false;
                        // Reason codes select the prompt: empty is unknown, "0" ended, "1" removed
                        // by the host, "3" abnormal exit and "4" host offline. "2" only shows a
                        // success prompt and leaves the call running.
                        if (TextUtils.isEmpty(reasonCode)) {
                            prompt = presenter.mMeetingTypeName + "退出，原因未知！";
                        } else {
                            Log.e("MultiMeetingPresenter", "handleMessage: reasonCode = " + reasonCode);
                            if (reasonCode.equals("0")) {
                                prompt = presenter.mMeetingTypeName + "已结束";
                            } else if (reasonCode.equals("1")) {
                                prompt = "您已被主讲请出" + presenter.mMeetingTypeName;

                                reKickOff = true;

                            } else if (reasonCode.equals("2")) {
                                prompt = "退出" + presenter.mMeetingTypeName + "成功";
                                presenter.view.showPrompt(prompt, 0);
                                break;
                            } else if (reasonCode.equals("3")) {
                                prompt = presenter.mMeetingTypeName + "异常退出";
                            } else if (reasonCode.equals("4")) {
                                prompt = "主讲已离线，" + presenter.mMeetingTypeName + "异常退出";
                            }
                        }

                        // A removal from a type "2" call with meeting info keeps the screen open
                        // in an ended state and shows the meeting info. Every other reason tears
                        // down without an exit notice and finishes the activity.
                        if (reKickOff && presenter.mCallType.equals("2") && presenter.meetingInfo != null) {

                            presenter.bQuit = true;

                            presenter.view.setMeetingInfo(presenter.meetingInfo);

                            presenter.view.showPrompt(prompt, 0);

                        } else {
                            presenter.view.onStopCall();
                            presenter.setMuted(false);
                            presenter.view.showPrompt(prompt, 0);
                            ((Activity) presenter.context).finish();
                        }

                        break;
                    }
                    case 184: { //结束通话
                        // With bQuit set the exit is orderly without an exit notice; otherwise
                        // teardown sends Apply-exit before finishing.
                        if (presenter.bQuit) {
                            presenter.view.onStopCall();
                            presenter.setMuted(false);
                            presenter.view.showPrompt("退出直播成功！", 0);
                            ((Activity) presenter.context).finish();
                        } else {
                            presenter.setMuted(true);
                            ((Activity) presenter.context).finish();
                        }
                        break;
                    }

                    case 3002: { //会议已失效

                        presenter.view.showPrompt("会议已失效，无法再次进入", 0);

                        ((Activity) presenter.context).finish();
                        break;
                    }
                    case 195: {
                        presenter.view.showPrompt("获取会议信息失败", 0);
                        break;
                    }
                    case 194: { //会议信息获取成功
                        MeetingInfo meetingInfo;
                        // Info is accepted only for the current meeting id. While its status is
                        // "0", message 7010 fetches it again one second later, so it keeps polling
                        // until the status changes.
                        if (msg.obj != null) {
                            meetingInfo = ((MeetingInfoResult) msg.obj).getResult();
                        } else {
                            meetingInfo = null;
                        }
                        if (meetingInfo != null) {
                            if (meetingInfo.getMeeting_id().equals(presenter.mMeetingId)) {
                                presenter.mLiveUrl = meetingInfo.getLive_url();
                                Log.e("MultiMeetingPresenter", "handleMessage: meetingLiveAddr = " + presenter.mLiveUrl);
                                presenter.meetingInfo = meetingInfo;
                                presenter.view.showToast(meetingInfo.getTitle());
                                if (meetingInfo.getStatus().equals("0")) {
                                    Log.d("MultiMeetingPresenter", "MeetingInfo status == " + "0");
                                    presenter.handler.sendEmptyMessageDelayed(7010, 1000);
                                }
                            }
                        }
                        break;
                    }

                    case 196: { //接受邀请
                        // The user accepted the parked invitation; msg.obj carries the meeting id
                        // for acceptPeerOut.
                        presenter.acceptPeerOut(presenter.pendingRequestXml, (String) msg.obj);

                        break;
                    }
                    case 197: { //回复忙
                        // The user refused, so the parked invitation gets the busy reply.
                        presenter.sendBusyAck(presenter.pendingRequestXml);
                        break;
                    }
                    case 1111: {

                        // Opens the call view unless the stored meeting status is "2"; meetingInfo
                        // must already be set.
                        if (!Objects.equals(presenter.meetingInfo.getStatus(), "2")) {
                            presenter.view.onConnected();
                        } else {
                            presenter.view.showPrompt("会议已结束！", 0);
                        }

                        break;
                    }

                    case 185: { //检查视频流
                        // No remote video or audio has arrived, so a prompt is shown and message
                        // 184 ends the call two seconds later.
                        if (!presenter.bVideoDataOk) {
                            presenter.view.showPrompt("收不到视频流", 0);
                            sendEmptyMessageDelayed(184, 2000);
                        }
                        break;
                    }

                    case 1999: {
                        Log.e("MultiMeetingPresenter", "handleMessage: NETWORK_CHANGE");
                        presenter.restartStateChecking();
                        break;
                    }
                    case 2000: {
                        Log.e("MultiMeetingPresenter", "handleMessage: NETWORK_DISCONNECT");
                        presenter.checkNetwork();
                        break;
                    }
                    case 3001: { //允许再次处理码率回调
                        // Re-opens onRateReport five seconds after the previous rate was applied.
                        presenter.bNeedRateCheck.set(true);
                        break;
                    }
                    case 3000: { //码率
                        int bitrate = msg.arg1;
                        if (presenter.mMediaEngine != null) {
                            // The rate is applied only when a video collector exists, but the
                            // five-second reopening is scheduled either way.
                            presenter.mMediaEngine.setBitrate(bitrate);
                            presenter.view.showPrompt("码率：" + bitrate + "k/s", 1);
                        }
                        sendEmptyMessageDelayed(3001, 5000);
                        break;
                    }
                    case 2999: { //修改编码分辨率
                        String resolution = (String) msg.obj;
                        // A running collector restarts only if the resolution actually changed;
                        // without one, a new pipeline starts at that resolution.
                        if (presenter.mMediaEngine != null && presenter.mMediaEngine.isStarted()) {
                            boolean ischanged = presenter.mMediaEngine.setResolution(resolution);
                            Log.e("MultiMeetingPresenter", "handleMessage: 分辨率 ischanged = " + ischanged);
                            if (ischanged) {
                                presenter.mMediaEngine.restart();
                            }
                        } else {

                            presenter.startMediaPipeline(resolution);
                        }
                        break;
                    }
                    case 7010: { //重新获取会议信息
                        Log.d("MultiMeetingPresenter", "getMeetingInfo...");
                        ApiService.getInstance().getMeetingInfo(presenter.handler, presenter.mMeetingId);
                        break;
                    }
                    case 7001: {
                        Log.e("MultiMeetingPresenter", "handleMessage: MSG_HEADSET_PLUG_OUT");
                        // The headset flag also decides whether processAec cancels echo; the
                        // speaker is switched to match.
                        presenter.bHeadsetPlugged = false;
                        CallConfig.setSpeakerphone(presenter.context, true);
                        break;
                    }
                    case 7000: {
                        Log.e("MultiMeetingPresenter", "handleMessage: MSG_HEADSET_PLUG_IN");
                        presenter.bHeadsetPlugged = true;
                        CallConfig.setSpeakerphone(presenter.context, false);
                        break;
                    }
                    default:
                        break;
                }
            }
        }


    }

}
