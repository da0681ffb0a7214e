package com.obnoria.hyxad.custom

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The video player named by the layouts (gsyPlayer of the post and survey detail screens). It
 * keeps the standard player's controls: back button, full-screen button, pause and release.
 */
class MyStandardGSYVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
