package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * des:权限申请 (AppCompatActivity)
 */
public class b extends g<AppCompatActivity> {
    public b(@NonNull AppCompatActivity host) {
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
        a.a(this, rationale, positiveButton, negativeButton, theme, requestCode, perm);
    }

    @Override
    public Context b() {
        return c();
    }
}
