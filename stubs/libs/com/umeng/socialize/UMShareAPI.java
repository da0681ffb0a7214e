// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this project,
// with only the members the app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** No share ever leaves the app, so no result ever comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
