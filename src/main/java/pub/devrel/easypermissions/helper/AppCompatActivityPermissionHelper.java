/*
 * Behaves exactly as ActivityPermissionHelper; the constructor only narrows the host type to
 * AppCompatActivity.
 */
package pub.devrel.easypermissions.helper;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

/**
 * des:权限申请 (AppCompatActivity), as for any Activity
 */
public class AppCompatActivityPermissionHelper extends ActivityPermissionHelper {
    public AppCompatActivityPermissionHelper(@NonNull AppCompatActivity host) {
        super(host);
    }
}
