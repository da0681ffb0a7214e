package com.obnoria.module.conf

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry that Glide's generated API would give: requests for a context.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
