// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written for this project,
// with only the members the app calls. It plays nothing.
package com.shuyu.gsyvideoplayer.player;

/** The player back end. Nothing is ever decoded or played, so isPlaying() is always false. */
public class IjkPlayerManager {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public boolean isPlaying() {
        return false;
    }
}
