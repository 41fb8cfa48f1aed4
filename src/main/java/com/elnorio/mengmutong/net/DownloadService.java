/*
 * A bound service that downloads an APK through the system DownloadManager, reports its progress,
 * and starts installing it once it completes. Binding with a download_url extra registers a
 * completion receiver and enqueues the download into the public Downloads folder. A content
 * observer then starts a scheduler that polls the download row every two seconds and posts byte
 * counts to the main-thread handler, which passes a fraction to the listener. On the completion
 * broadcast for this download id, polling stops and the listener gets 2.0. The service then checks
 * that the file's package name and signing certificates match this app before launching the
 * installer. Clients get the instance through LocalBinder and should call setDownloadListener,
 * because progress is dropped while no listener is set.
 */
package com.elnorio.mengmutong.net;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.elnorio.mengmutong.util.UiHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();
    private DownloadManager downloadManager;
    /**
     * The id returned by enqueue; every progress query and the completion check filter on it.
     */
    private long downloadId;
    private DownloadListener listener;
    private LocalBinder binder;
    private DownloadReceiver receiver;
    private PollingObserver observer;
    private ScheduledExecutorService scheduler;
    private String downloadUrl;

    /**
     * Created during construction, so it uses the looper of the thread that creates the service.
     * Both listener callbacks and the observer's notifications run there.
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener !=null){
                int what = msg.what;
                switch (what){
                    case 1:
                        // arg1 holds bytes downloaded and arg2 the total size, both -1 when no row
                        // was found. A total of 0 or less is skipped to avoid division by zero.
                        // Example: 512000 of 2048000 bytes gives 0.25.
                        if (msg.arg1 >= 0 && msg.arg2 >0)
                            listener.onProgress((float)msg.arg1 / msg.arg2);
                        break;
                }
            }
        }
    };

    /**
     * Runs on the scheduler's worker thread; queryProgress hands the result back to the handler,
     * so the listener is not called from this thread.
     */
    private Runnable pollRunnable =new Runnable() {
        @Override
        public void run() {
            queryProgress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder =new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The receiver is created and registered before the download is enqueued, so a completion
        // cannot arrive before anything is listening for it.
        receiver =new DownloadReceiver();
        registerDownloadReceiver();
        downloadUrl = intent.getStringExtra("download_url");
        startDownload(downloadUrl);
        return binder;
    }

    private void startDownload(String downloadUrl) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The observer must exist before registerObserver, which skips a null observer. Its
        // constructor also creates the scheduler that stopPolling later shuts down.
        observer=new PollingObserver();

        registerObserver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//指定下载的网络状态
        request.setAllowedOverRoaming(false);//不允许漫游
        request.setVisibleInDownloadsUi(true);//在系统下载管理界面中显示
        request.setMimeType("application/vnd.android.package-archive");//指定下载文件的MINE类型

        // installApk falls back to this same fixed path, so both names must change together.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mengmutong.apk");//本地存储路径
        Log.d("mmmmmm","file.path0=="+ Environment.DIRECTORY_DOWNLOADS);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中及下载完成后显示通知
        request.setTitle("孟母通版本更新中");
        // The returned id is stored for filtering; the file name on disk may differ from the
        // requested one, which downloadedFile resolves.
        downloadId = downloadManager.enqueue(request);
    }



     private void registerDownloadReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Notification clicks are registered as well, but DownloadReceiver acts only on download
        // completion.
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(receiver,filter);
    }


    private void unregisterDownloadReceiver() {
        if (receiver!=null){
            // Clearing the field lets a repeated call do nothing, since unregistering the same
            // receiver twice throws IllegalArgumentException.
            unregisterReceiver(receiver);
            receiver=null;
        }
    }


    private void registerObserver() {
        if (observer != null) {
            // Passing false as notifyForDescendants limits notifications to this exact URI.
            getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"), false, observer);
        }
    }

    private void unregisterObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void stopPolling() {

        // After shutdown, the default policy of a scheduled executor cancels its periodic tasks
        // and refuses new ones, so onChange stops adding polls.
        if(scheduler !=null && !scheduler.isShutdown())
            scheduler.shutdown();

        // This drops progress messages that are already queued so they are not delivered after
        // polling has stopped.
        if (handler !=null)
            handler.removeCallbacksAndMessages(null);
    }

    private void queryProgress() {
        int[] progress = queryDownloadStatus(downloadId);
        // Message code 1 carries downloaded bytes as arg1, total bytes as arg2 and the status as
        // obj; the handler ignores the status.
        handler.sendMessage(handler.obtainMessage(1, progress[0],
                progress[1], progress[2]));
    }



    private int[] queryDownloadStatus(long downloadId) {

        // Defaults of -1 for both byte counts, left in place when no row matches the id, make the
        // handler skip the update.
        int[] result = new int[]{-1,-1,0};
        DownloadManager.Query query=new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor=null;
        try {
            cursor=downloadManager.query(query);
            if (cursor !=null && cursor.moveToFirst()){
                result[0]=cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1]=cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2]=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        }finally {
           if (cursor !=null)
               cursor.close();
        }

        return result;
    }

    /**
     *  安装apk文件
     */
    private void installApk(Context context) {

        //获取下载文件
        File file =downloadedFile();
        Log.d("mmmmmm","file.path=="+file.getPath());
        // A missing file, or an APK whose package or signatures differ from this app's, is
        // reported as an install error instead of being opened.
        if (!file.exists() || !isSignedLikeThisApp(context, file)){
            if (listener !=null){
                listener.onError("安装失败");
            }
        }else {

            try {

                Intent install=new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                    Uri contentUri;
                    contentUri = FileProvider.getUriForFile(context, "com.elnorio.mengmutong.fileprovider", file);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    ///如果SDK版本<24，即：Build.VERSION.SDK_INT < 24
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                context.startActivity(install);
            }catch (Exception e){
                // Any failure while resolving the URI or starting the installer ends here with a
                // toast suggesting the unknown-sources permission; the listener is not notified.
                UiHelper.showToastOnce(context,"安装失败,可尝试打开未知应用安装权限");
            }
        }

    }

    /**
     * The file DownloadManager actually wrote for downloadId, which may carry a changed name when
     * the requested one was taken. Falls back to the requested path.
     */
    private File downloadedFile() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // Any row with no usable local URI, or no row at all, falls through to the fixed
                // requested path.
                if (localUri != null && Uri.parse(localUri).getPath() != null)
                    return new File(Uri.parse(localUri).getPath());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mengmutong.apk");
    }

    /**
     * Returns true only when the archive parses, has at least one signature, has this app's
     * package name, and its signature set equals the installed app's. The comparison uses sets, so
     * order and duplicates are ignored. An APK for another package is rejected before signatures
     * are compared.
     */
    private boolean isSignedLikeThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setDownloadListener(DownloadListener listener){
        // A plain field write read from the handler's thread; it is set after binding, so progress
        // reported earlier is lost.
        this.listener=listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and observer, then stops polling, so no completion or progress
        // work runs after destruction.
        unregisterDownloadReceiver();
        unregisterObserver();
        stopPolling();
        Log.i(TAG, "下载任务服务销毁");

    }

    /**
     * Returns the service object itself, which only works for clients in the same process.
     */
    public class LocalBinder extends Binder{
        public DownloadService getService(){
            return DownloadService.this;
        }
    }



    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // The id check ignores completions of other downloads, and -1 covers a
                    // broadcast without the extra. The null check covers a broadcast that arrives
                    // before startDownload has set the manager.
                    if (downloadId == id && id != -1 && downloadManager != null) {
                        stopPolling();
                        //下载完成时以2.0通知进度
                        if (listener != null) {
                            // 2.0 lies outside the 0 to 1 fraction range, so a listener can tell
                            // completion apart from progress.
                            listener.onProgress(2.0f);
                        }
                        installApk(context);
                    }
                    break;
            }
        }
    }

    private class PollingObserver extends ContentObserver
    {
        public PollingObserver() {
            super(handler);
            // Each observer gets a fresh single-thread scheduler, stored in the shared field that
            // stopPolling reads.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Each change notification schedules another fixed-rate task running pollRunnable
            // immediately and then every two seconds, so several notifications mean several
            // concurrent poll series until shutdown.
            if (!scheduler.isShutdown())
                scheduler.scheduleAtFixedRate(pollRunnable, 0, 2, TimeUnit.SECONDS);

        }
    }



    /**
     * onProgress receives fractions between 0 and 1 while downloading and 2.0 once complete;
     * onError receives the install failure message.
     */
    public interface DownloadListener{
        void onProgress(float fraction);
        void onError(String errorMsg);
    }

}
