// Stand-in for the UMeng share SDK (com.umeng.socialize): holds the WeChat app keys.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId, weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
