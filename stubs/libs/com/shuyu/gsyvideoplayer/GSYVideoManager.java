// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written for this project,
// with only the members the app calls. It plays nothing.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;

public final class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private final IjkPlayerManager playerManager = new IjkPlayerManager();

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public IjkPlayerManager getCurPlayerManager() {
        return playerManager;
    }
}
