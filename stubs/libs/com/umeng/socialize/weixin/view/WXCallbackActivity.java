// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this project,
// with only the members the app calls.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Base of the app's WeChat callback activity; adds nothing to Activity. */
public class WXCallbackActivity extends Activity {
}
