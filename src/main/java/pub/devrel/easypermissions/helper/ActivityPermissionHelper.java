/*
 * Permission helper for a plain Activity host: requests and rationale checks go through
 * ActivityCompat on the host, and the rationale is shown as a non-cancelable AlertDialog.
 * showRationaleDialog has package access and is also used by the framework-fragment helper.
 * Accepting informs the host through RationaleCallbacks and then asks for the permissions.
 * Declining informs it through RationaleCallbacks and reports every listed permission denied
 * through PermissionCallbacks, with no request made.
 */
package pub.devrel.easypermissions.helper;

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
public class ActivityPermissionHelper extends PermissionHelper<Activity> {
    public ActivityPermissionHelper(@NonNull Activity host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        // The result arrives later in the host's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        // Android returns false both before any request and after the user has chosen not to be
        // asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public void showRequestPermissionRationale(@NonNull String rationale, @NonNull String positiveButton, @NonNull String negativeButton,
                  @StyleRes int theme, int requestCode, @NonNull String... perm) {
        showRationaleDialog(this, rationale, positiveButton, negativeButton, theme, requestCode, perm);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    /**
     * 说明对话框：确定后由 helper 请求权限，取消则回调拒绝
     */
    static void showRationaleDialog(final PermissionHelper<?> helper, String rationale, String positiveButton, String negativeButton,
                  @StyleRes int theme, final int requestCode, final String... perm) {
        // The host is read once and checked with instanceof on each click, so a host implementing
        // neither interface still gets the request on accept and no report on decline.
        final Object host = helper.getHost();
        // Not cancelable, so the dialog closes only through one of the two buttons and one of the
        // two paths always runs.
        new AlertDialog.Builder(helper.getContext(), theme)
                .setCancelable(false)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof EasyPermissions.RationaleCallbacks) {
                            ((EasyPermissions.RationaleCallbacks) host).onRationaleAccepted(requestCode);
                        }
                        // Runs after onRationaleAccepted, so the host sees the acceptance before
                        // the system prompt appears.
                        helper.directRequestPermissions(requestCode, perm);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof EasyPermissions.RationaleCallbacks) {
                            ((EasyPermissions.RationaleCallbacks) host).onRationaleDenied(requestCode);
                        }
                        // Example: declining for two permissions calls onRationaleDenied(code),
                        // then onPermissionsDenied(code, a list of both).
                        if (host instanceof EasyPermissions.PermissionCallbacks) {
                            ((EasyPermissions.PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perm));
                        }
                    }
                })
                .show();
    }
}
