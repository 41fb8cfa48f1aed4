/*
 * Permission helper for an android.app.Fragment host: requests and rationale checks go to the
 * fragment's own methods, so results return to the fragment. The rationale uses the dialog shared
 * with ActivityPermissionHelper, built on the fragment's activity as its context.
 */
package pub.devrel.easypermissions.helper;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

/**
 * des:权限申请 (android.app.Fragment)
 */
public class FrameworkFragmentPermissionHelper extends PermissionHelper<Fragment> {
    public FrameworkFragmentPermissionHelper(@NonNull Fragment host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public void showRequestPermissionRationale(@NonNull String rationale, @NonNull String positiveButton, @NonNull String negativeButton,
                  @StyleRes int theme, int requestCode, @NonNull String... perm) {
        ActivityPermissionHelper.showRationaleDialog(this, rationale, positiveButton, negativeButton, theme, requestCode, perm);
    }

    @Override
    public Context getContext() {
        // The fragment must be attached, since getActivity returns null otherwise and the
        // rationale dialog is built on this context.
        return getHost().getActivity();
    }
}
