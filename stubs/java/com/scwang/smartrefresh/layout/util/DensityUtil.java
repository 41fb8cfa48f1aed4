// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh): its pixel/dp conversion.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    public static float px2dp(float pxValue) {
        return pxValue / Resources.getSystem().getDisplayMetrics().density;
    }
}
