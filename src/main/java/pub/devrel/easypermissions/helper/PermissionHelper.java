package pub.devrel.easypermissions.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * des:权限申请
 */
public abstract class PermissionHelper<T> {
    /**
     * Holds the host passed to the constructor, and getHost() returns it.
     */
    private T host;

    @NonNull
    public static PermissionHelper<? extends Activity> newInstance(Activity activity) {
        // Runtime permissions start at API 23 (M), so below that every host type gets LowApiPermissionsHelper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            // Need to check AppCompatActivity first, since it is a subclass of Activity.
            return new AppCompatActivityPermissionHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    @NonNull
    public static PermissionHelper<Fragment> newInstance(Fragment fragment) {
        // The same API 23 split applies to support-library fragments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(fragment);
        } else {
            return new SupportFragmentPermissionHelper(fragment);
        }
    }

    @NonNull
    public static PermissionHelper<android.app.Fragment> newInstance(android.app.Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionsHelper<>(fragment);
        } else {
            return new FrameworkFragmentPermissionHelper(fragment);
        }
    }

    public PermissionHelper(@NonNull T host) {
        this.host = host;
    }

    /**
     * 是否有任一权限满足 shouldShowRequestPermissionRationale(String)
     */
    private boolean shouldShowRationale(@NonNull String... perms) {
        // Stops at the first permission for which shouldShowRequestPermissionRationale(String) is true. An empty perms array gives
        // false.
        boolean anyMatched = false;
        for (String permission : perms) {
            if (shouldShowRequestPermissionRationale(permission)) {
                anyMatched = true;
                break;
            }
        }
        return anyMatched;

    }

    /**
     * 权限请求：任一权限满足 shouldShowRequestPermissionRationale(String) 时走带说明的请求，否则直接请求
     */
    public void requestPermissions(
            @NonNull String rationale,
            @NonNull String positiveButton,
            @NonNull String negativeButton,
            @StyleRes int theme,
            int requestCode,
            @NonNull String... perm) {
        // With no permissions, shouldShowRationale(perm) is false, so the direct request is made with an empty
        // array.
        if (shouldShowRationale(perm)) {
            showRequestPermissionRationale(rationale, positiveButton, negativeButton, theme, requestCode, perm);
        } else {
            directRequestPermissions(requestCode, perm);
        }
    }

    /**
     * 列表中是否有任一权限满足 permissionPermanentlyDenied(String)
     */
    public boolean somePermissionPermanentlyDenied(@NonNull List<String> pers) {
        // An empty list returns false.
        for (String per : pers) {
            if (permissionPermanentlyDenied(per)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回 shouldShowRequestPermissionRationale(String) 的相反结果
     */
    public boolean permissionPermanentlyDenied(@NonNull String permission) {
        return !shouldShowRequestPermissionRationale(permission);
    }

    public abstract void directRequestPermissions(int requestCode, @NonNull String... perms);

    /**
     * This is the per-permission test that subclasses supply. permissionPermanentlyDenied,
     * somePermissionPermanentlyDenied and requestPermissions all derive their results from it.
     */
    public abstract boolean shouldShowRequestPermissionRationale(@NonNull String perm);

    public abstract void showRequestPermissionRationale(
            @NonNull String rationale,
            @NonNull String positiveButton,
            @NonNull String negativeButton,
            @StyleRes int theme,
            int requestCode,
            @NonNull String... perm);

    /**
     * 获取context
     */
    public abstract Context getContext();

    /**
     * 获取host. {@link Activity}, {@link Fragment}
     */
    @NonNull
    public T getHost() {
        return host;
    }
}
