package com.obnoria.hyxad

import android.os.Environment
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.obnoria.module.callback.OssMultiCallbackListener
import com.obnoria.module.http.HttpUrl
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PublishTest : AppTest() {

    @Test
    fun picturesUploadToTheStoreTheVoucherNames() {
        signIn("13700000071")
        SharePreUtils.saveBool(app, "isfirst", false)
        open(MainActivity::class.java)
        waitUntil { OssUtils.get().ossClient != null }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val files = listOf("up1.jpg", "up2.jpg").map { File(dir, it).apply { writeBytes("picture $it".toByteArray()) } }
        var keys: List<String>? = null
        OssUtils.get().uploadMultiFile(ArrayList(files.map { it.path }), object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {}
            override fun onFailure(request: PutObjectRequest?, e: ClientException?, s: ServiceException?) {}
            override fun onNum(num: Int?) {}
            override fun onProgress(progress: Int?) {}
            override fun onResultData(data: List<String>?) { keys = data }
        })
        waitUntil { keys != null }
        assertEquals(listOf("up1.jpg", "up2.jpg"), keys)
        assertArrayEquals("picture up2.jpg".toByteArray(), URL(HttpUrl.IMAGE_URL + "up2.jpg").readBytes())
    }
}
