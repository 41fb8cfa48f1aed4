/*
 * Helper used below API 23, where permissions are granted at install: no rationale is ever shown,
 * and both request methods throw IllegalStateException, so nothing may be requested through it.
 * getContext accepts an Activity, a support Fragment or a framework Fragment host.
 */
package pub.devrel.easypermissions.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

/**
 * des:权限申请 (API 23 以下：权限在安装时已授予，不请求)
 */
public class LowApiPermissionsHelper<T> extends PermissionHelper<T> {
    public LowApiPermissionsHelper(@NonNull T host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        throw new IllegalStateException("API < 23: permissions are granted at install");
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        // Always false, so permissionPermanentlyDenied is true for every permission and
        // requestPermissions goes to directRequestPermissions, which throws.
        return false;
    }

    @Override
    public void showRequestPermissionRationale(@NonNull String rationale, @NonNull String positiveButton, @NonNull String negativeButton,
                  @StyleRes int theme, int requestCode, @NonNull String... perm) {
        throw new IllegalStateException("API < 23: permissions are granted at install");
    }

    @Override
    public Context getContext() {
        T host = getHost();
        if (host instanceof Activity) {
            return (Context) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        // Any host that is neither an Activity nor a support Fragment is cast to a framework
        // Fragment, so any other host type throws ClassCastException.
        return ((android.app.Fragment) host).getActivity();
    }
}
