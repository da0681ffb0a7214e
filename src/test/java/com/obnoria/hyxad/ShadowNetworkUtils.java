package com.obnoria.hyxad;

import com.blankj.utilcode.util.NetworkUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's own answer to "is the network there": Robolectric's connectivity state, instead of
 * the library's DNS lookup and ping of public hosts, which this machine has no route to.
 */
@Implements(NetworkUtils.class)
public class ShadowNetworkUtils {
    @Implementation
    public static boolean isAvailable() {
        return NetworkUtils.isConnected();
    }
}
