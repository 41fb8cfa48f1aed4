package pub.devrel.easypermissions.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * des:权限申请 (Activity)
 */
public class a extends g<Activity> {
    public a(@NonNull Activity host) {
        super(host);
    }

    @Override
    public void a(int requestCode, @NonNull String... perms) {
        ActivityCompat.requestPermissions(c(), perms, requestCode);
    }

    @Override
    public boolean a(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(c(), perm);
    }

    @Override
    public void a(@NonNull String rationale, @NonNull String positiveButton, @NonNull String negativeButton,
                  @StyleRes int theme, int requestCode, @NonNull String... perm) {
        a(this, rationale, positiveButton, negativeButton, theme, requestCode, perm);
    }

    @Override
    public Context b() {
        return c();
    }

    /**
     * 说明对话框：确定后由 helper 请求权限，取消则回调拒绝
     */
    static void a(final g<?> helper, String rationale, String positiveButton, String negativeButton,
                  @StyleRes int theme, final int requestCode, final String... perm) {
        final Object host = helper.c();
        new AlertDialog.Builder(helper.b(), theme)
                .setCancelable(false)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof EasyPermissions.RationaleCallbacks) {
                            ((EasyPermissions.RationaleCallbacks) host).onRationaleAccepted(requestCode);
                        }
                        helper.a(requestCode, perm);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof EasyPermissions.RationaleCallbacks) {
                            ((EasyPermissions.RationaleCallbacks) host).onRationaleDenied(requestCode);
                        }
                        if (host instanceof EasyPermissions.PermissionCallbacks) {
                            ((EasyPermissions.PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perm));
                        }
                    }
                })
                .show();
    }
}
