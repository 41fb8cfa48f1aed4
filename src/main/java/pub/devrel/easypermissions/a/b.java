package pub.devrel.easypermissions.a;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

/**
 * des:权限申请 (AppCompatActivity), as for any Activity
 */
public class b extends a {
    public b(@NonNull AppCompatActivity host) {
        super(host);
    }
}
