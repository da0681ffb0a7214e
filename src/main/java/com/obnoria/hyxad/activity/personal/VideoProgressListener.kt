package com.obnoria.hyxad.activity.personal

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

/**
 * Shared stateless listener; playback progress is not shown anywhere, so it does nothing.
 */
object VideoProgressListener : GSYVideoProgressListener {
    override fun onProgress(progress: Long, secProgress: Long, currentPosition: Long, duration: Long) {
        // 空实现
    }
}
