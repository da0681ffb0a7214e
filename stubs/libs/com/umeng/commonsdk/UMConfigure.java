// Stand-in for the Umeng common SDK (com.umeng.commonsdk), written for this project,
// with only the members the app calls. Nothing is started or sent.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
