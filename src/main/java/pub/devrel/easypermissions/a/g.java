package pub.devrel.easypermissions.a;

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
public abstract class g<T> {
    /**
     * Holds the host passed to the constructor, and c() returns it.
     */
    private T a;

    @NonNull
    public static g<? extends Activity> a(Activity activity) {
        // Runtime permissions start at API 23 (M), so below that every host type gets f.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            // Need to check AppCompatActivity first, since it is a subclass of Activity.
            return new b((AppCompatActivity) activity);
        } else {
            return new a(activity);
        }
    }

    @NonNull
    public static g<Fragment> a(Fragment fragment) {
        // The same API 23 split applies to support-library fragments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f<>(fragment);
        } else {
            return new h(fragment);
        }
    }

    @NonNull
    public static g<android.app.Fragment> a(android.app.Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new f<>(fragment);
        } else {
            return new e(fragment);
        }
    }

    public g(@NonNull T host) {
        a = host;
    }

    /**
     * 是否有任一权限满足 a(String)
     */
    private boolean a(@NonNull String... perms) {
        // Stops at the first permission for which a(String) is true. An empty perms array gives
        // false.
        boolean anyMatched = false;
        for (String permission : perms) {
            if (a(permission)) {
                anyMatched = true;
                break;
            }
        }
        return anyMatched;

    }

    /**
     * 权限请求：任一权限满足 a(String) 时走带说明的请求，否则直接请求
     */
    public void b(
            @NonNull String rationale,
            @NonNull String positiveButton,
            @NonNull String negativeButton,
            @StyleRes int theme,
            int requestCode,
            @NonNull String... perm) {
        // With no permissions, a(perm) is false, so the direct request is made with an empty
        // array.
        if (a(perm)) {
            a(rationale, positiveButton, negativeButton, theme, requestCode, perm);
        } else {
            a(requestCode, perm);
        }
    }

    /**
     * 列表中是否有任一权限满足 b(String)
     */
    public boolean a(@NonNull List<String> pers) {
        // An empty list returns false.
        for (String per : pers) {
            if (b(per)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回 a(String) 的相反结果
     */
    public boolean b(@NonNull String permission) {
        return !a(permission);
    }

    public abstract void a(int requestCode, @NonNull String... perms);

    /**
     * This is the per-permission test that subclasses supply. The b(String), a(List) and
     * six-argument b methods all derive their results from it.
     */
    public abstract boolean a(@NonNull String perm);

    public abstract void a(
            @NonNull String rationale,
            @NonNull String positiveButton,
            @NonNull String negativeButton,
            @StyleRes int theme,
            int requestCode,
            @NonNull String... perm);

    /**
     * 获取context
     */
    public abstract Context b();

    /**
     * 获取host. {@link Activity}, {@link Fragment}
     */
    @NonNull
    public T c() {
        return a;
    }
}
