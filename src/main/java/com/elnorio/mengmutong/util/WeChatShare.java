/*
 * Shares image files with the app whose package is com.tencent.mm, through the ShareToTimeLineUI
 * component named below. shareToWeChat first checks that the package is installed and shows a
 * toast if it is not. Otherwise a new thread builds an ACTION_SEND_MULTIPLE intent with the
 * existing files as image Uris plus the description, then starts it. Any exception while building
 * or launching ends in a failure toast.
 */
package com.elnorio.mengmutong.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;

public class WeChatShare {
    public static String filePrefix = "iv_share_";
    public static int counter=0;
    public static void shareToWeChat(final Context context, final ArrayList<File> files, final String description) {
        if (!isWeChatInstalled(context.getApplicationContext())) {
            UiHelper.showToastOnce(context.getApplicationContext(), "沒有安裝微信");
        } else {
            new Thread(){
                @Override
                public void run() {
                    try {
                        Intent shareIntent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        shareIntent.setComponent(comp);
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> imageUriList = new ArrayList<Uri>();

                        if (files != null) {
                            for (File file : files) {
                                L.e(file.getAbsolutePath());
                                File file2 = new File(file.getAbsolutePath());
                                // Files that do not exist are skipped without notice, and a null
                                // list shares no images.
                                if (file2.exists()) {
                                    // Below API 24 a plain file Uri is sent. From 24 on, file Uris
                                    // can't be passed to other apps, so the image is inserted into
                                    // MediaStore and its content Uri is sent instead, which also
                                    // adds a copy to the device gallery.
                                    if (Build.VERSION.SDK_INT < 24) {
                                        imageUriList.add(Uri.fromFile(file2));
                                    } else {
                                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file2.getAbsolutePath(), file2.getName(), null));
                                        imageUriList.add(uri);
                                    }

                                }
                            }
                        }
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUriList);
                        // The description travels under the extra key "Kdescription".
                        shareIntent.putExtra("Kdescription", description);
                        context.startActivity(shareIntent);
                    } catch (Exception e) {
                        UiHelper.showToastOnce(context.getApplicationContext(), "分享失败");
                    }
                }
            }.start();

        }
    }

    /**
     * 检查是否安装微信
     */
    private static boolean isWeChatInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is absent; the catch leaves packageInfo null,
            // so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
