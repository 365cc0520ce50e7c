// Stand-in for UMeng share's PlatformConfig: keeps the platform keys; nothing is registered anywhere.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public final class PlatformConfig {
    private static final Map<String, String> KEYS = new HashMap<>();

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String secret) {
        KEYS.put("wx.id", appId);
        KEYS.put("wx.secret", secret);
    }

    public static void setWXFileProvider(String authority) {
        KEYS.put("wx.provider", authority);
    }

    public static void setQQZone(String appId, String key) {
        KEYS.put("qq.id", appId);
        KEYS.put("qq.key", key);
    }

    public static void setQQFileProvider(String authority) {
        KEYS.put("qq.provider", authority);
    }
}
