// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this project,
// with only the members the app calls.
package com.umeng.socialize;

/** Platform keys; kept nowhere, since nothing is shared. */
public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
