package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

/**
 * des:权限申请 (support Fragment)
 */
public class h extends g<Fragment> {
    public h(@NonNull Fragment host) {
        super(host);
    }

    @Override
    public void a(int requestCode, @NonNull String... perms) {
        c().requestPermissions(perms, requestCode);
    }

    @Override
    public boolean a(@NonNull String perm) {
        return c().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public void a(@NonNull String rationale, @NonNull String positiveButton, @NonNull String negativeButton,
                  @StyleRes int theme, int requestCode, @NonNull String... perm) {
        a.a(this, rationale, positiveButton, negativeButton, theme, requestCode, perm);
    }

    @Override
    public Context b() {
        return c().getActivity();
    }
}
