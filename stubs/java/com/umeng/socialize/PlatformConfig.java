/* Stand-in for the Umeng share SDK's PlatformConfig: it keeps each platform's key and secret. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appKey, String secret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appKey, secret});
    }

    public static void setQQZone(String appKey, String secret) {
        configs.put(SHARE_MEDIA.QQ, new String[]{appKey, secret});
    }

    /** The key and secret set for a platform, or null. */
    public static String[] getPlatform(SHARE_MEDIA platform) {
        return configs.get(platform);
    }
}
