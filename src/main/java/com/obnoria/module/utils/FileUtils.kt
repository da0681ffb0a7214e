/*
 * Builds and creates the app's storage folders under the app-specific external files folder, and
 * offers helpers for file names, existence checks, temp video files and media duration. Every
 * folder property is recomputed on each read: it goes through path, which creates the project
 * folder if missing, then mkdirs creates the subfolder, so any read may touch the disk. root is
 * read once, when the object is first used.
 */
package com.obnoria.module.utils

import android.media.MediaPlayer
import android.os.Environment
import com.blankj.utilcode.util.LogUtils
import com.obnoria.module.BaseApp
import java.io.File
import java.io.IOException


object FileUtils {

    val division = File.separator
    const val ROOTPATH = "project"
    /**
     * The rename keeps the generated getter of root from clashing on the JVM with the getRoot
     * function below.
     */
    @get:JvmName("rootValue")
    val root = Environment.getExternalStorageDirectory().absolutePath

    fun getRoot(): String = root



    /**
     * @return 本地根目录
     */
    val path: String
        get() {
            // The folder is getExternalFilesDir(null) plus "project"; the path is returned whether
            // or not mkdirs succeeds.
            val file = File(BaseApp.instance.getExternalFilesDir(null)?.absolutePath + division + ROOTPATH)
            return if (file.exists()) {
                file.path
            } else {
                file.mkdirs()
                file.path
            }
        }

    /**
     * 音频下载目录
     */
    val musicDir: String
        get() = mkdirs(path + division + "Music/")


    /**
     * json下载目录
     */
    val jsonCacheDir: String
        get() = mkdirs(path + division + "dataCache/")

    /**
     * 音频缓存目录
     */
    val musicCacheDir: String
        get() = mkdirs(path + division + ".MusicCache/")

    /**
     * 视频缓存目录
     */
    val videoCacheDir: String
        get() = mkdirs(path + division + "VideoCache/")

    /**
     * 图片缓存目录
     */
    val imageDir: String
        get() = mkdirs(path + division + "cache/")

    /**
     * 歌词目录
     */
    val lrcDir: String
        get() = mkdirs(path + division + "Lyric/")


    /**
     * 从url中截取文件名
     */
    fun getFileName(url: String?): String {

        if (url == null) {
            return ""
        }

        return url.substring(url.lastIndexOf("/") + 1, url.length)
    }

    /**
     * 从url中截取不带扩展名的文件名
     */
    fun getName(url: String?): String {

        if (url == null) {
            return ""
        }

        // Cuts between the last slash and the last dot, so ".../song.mp3" gives "song".
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))
    }

    /**
     * 判断本地是否有歌词
     */
    fun isLyricExits(name: String?): Boolean {

        if (name == null) {
            return false
        }

        // name is looked up directly inside lrcDir, which is itself created if missing.
        return File(lrcDir + division + name).exists()
    }

    /**
     * 判断本地文件是否存在
     */
    fun isExits(path: String?): Boolean {

        if (path == null) {
            return false
        }

        return File(path).exists()
    }

    /**
     * 创建文件夹
     */
    fun mkdirs(dir: String): String {
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The input is returned unchanged whether or not the folder now exists, so callers can
        // chain it into paths.
        return dir
    }


    fun makeTmpVideoPath(tempPath: String): String {
        // The name is the current time in milliseconds plus ".mp4", so two calls in the same
        // millisecond map to the same file.
        val file = File(tempPath, System.currentTimeMillis().toString() + ".mp4")
        if (!file.exists()) {
            try {
                // Creation errors are only printed; the path is returned either way.
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return file.absolutePath
    }

    /**
     * 获取播放视频的总时间
     */
    fun getPlayTime(mUri: String?): Long {
        val player = MediaPlayer()
        try {
            player.setDataSource(mUri)
            player.prepare()
            // duration is in milliseconds; the finally block releases the player even on this
            // return, and any failure in setDataSource or prepare is logged and yields 0.
            return player.duration.toLong()
        } catch (e: Exception) {
            LogUtils.e("===读取视频时长错误===$e")
        }finally {
            player.release()
        }
        return 0
    }


}
