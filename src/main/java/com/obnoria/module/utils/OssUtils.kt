/*
 * Uploads local files or byte arrays to an Alibaba Cloud OSS bucket through one shared OssUtils
 * object reached by get(). initAliOss must run first. It stores the bucket and endpoint, then
 * builds ossClient on a background coroutine from STS temporary credentials, and every upload
 * reads these fields. Each upload builds a PutObjectRequest with an MD5 header and a progress
 * callback and hands it to the SDK's asynchronous put. Multi-file uploads run one at a time, and
 * the collected object keys are reported once all have finished; a missing client, and failures of
 * path and multi-file uploads, are also posted as MessageBean(CMD.ACTION_INIT_OSS) on EventBus.
 */
package com.obnoria.module.utils

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.callback.OssMultiCallbackListener
import com.obnoria.module.listener.OssCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

class OssUtils {
    /**
     * Handed to OSSClient when the client is built; get() fills it with BaseApp.getInstance().
     */
    private var mContext: Context? = null
    //    OSS配置信息
    private var bucketName: String = ""
    private var endpoint: String = ""
    // Set on an IO thread and read on others, so every thread sees it once set.
    @Volatile
    var ossClient: OSS? = null

    companion object {
        /**
         * Stays null until the first get() call creates the shared object.
         */
        private var instance: OssUtils? = null
        private fun setInstance(obj: OssUtils) {
            instance = obj
        }

        /**
         * Not synchronized itself, so it relies on get() holding the lock to keep two threads from
         * each building an object.
         */
        private fun getInstance(): OssUtils? {
            if (instance == null) {
                instance = OssUtils(BaseApp.getInstance())
            }
            return instance
        }

        /**
         * 获取单例对象
         */
        @Synchronized
        fun get(): OssUtils {
            // getInstance() sets instance before returning it, so the !! does not throw here.
            return getInstance()!!
        }
    }

    constructor(mContext: Context) {
        this.mContext = mContext
    }

    fun initAliOss(
        accessKeyId: String?,
        accessKeySecret: String?,
        securityToken: String?,
        bName: String?,
        endPointName: String?
    ) {
        // A null bucket or endpoint becomes an empty string. Calling init again overwrites both
        // and launches a new build that replaces ossClient.
        bucketName = bName ?: ""
        endpoint = endPointName ?: ""
        // The client is built on Dispatchers.IO, so initAliOss returns before ossClient is set. An
        // upload called straight after init can still find it null and post
        // MessageBean(CMD.ACTION_INIT_OSS).
        GlobalScope.launch(Dispatchers.IO) {
            //使用STS临时凭证
            val credentialProvider: OSSCredentialProvider =
                OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
            val conf = ClientConfiguration()
            // 15 * 1000 * 2 gives 30,000 ms, and the socket timeout below uses the same value.
            conf.connectionTimeout = 15 * 1000 * 2 // 连接超时
            conf.socketTimeout = 15 * 1000 * 2 // socket超时
            conf.maxConcurrentRequest = 5 // 最大并发请求数
            conf.maxErrorRetry = 2 // 失败后最大重试次数
            // Assigning the volatile field is what makes the client visible to the upload methods.
            ossClient = OSSClient(mContext, endpoint, credentialProvider, conf)
        }
    }

    /**
     * 上传文件到服务器
     *
     * @param filePath 文件路径
     * @param listener 从Ossaliyun.com获取返回的内容
     */
    fun uploadFile(filePath: String, listener: OssCallbackListener<out PutObjectRequest?, out PutObjectResult?>) {
        // Callers declare the request and result types with or without "?"; both are the same at run time.
        @Suppress("UNCHECKED_CAST")
        val callback = listener as OssCallbackListener<PutObjectRequest?, PutObjectResult?>
        // Without a client, this posts MessageBean(CMD.ACTION_INIT_OSS) and returns without calling
        // the callback.
        if (ossClient == null) {
            EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
            return
        }
        // The object key is the current time in milliseconds before the file name, so two files
        // with the same name do not overwrite each other in the bucket.
        val serverName = String.format("%s_%s", System.currentTimeMillis(), FileUtils.getFileName(filePath))
        // request.objectKey later returns serverName, and this key is what the multi-file path
        // collects.
        val request = PutObjectRequest(bucketName, serverName, filePath)
        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        // The whole file is read on the calling thread to compute this MD5 before the upload
        // starts.
        metadata.contentMD5 = BinaryUtil.calculateBase64Md5(filePath)
        request.metadata = metadata
        // The percentage is truncated, not rounded: 1,000 of 3,000 bytes gives 33.33, reported as
        // 33.
        request.progressCallback = OSSProgressCallback { request, currentSize, totalSize -> callback.onProgress((currentSize.toFloat() / totalSize * 100).toInt()) }
        ossClient?.asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    callback.onSuccess(request, result)
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    callback.onFailure(request, clientException, serviceException)
                    // The listener hears the failure first, then the app-wide CMD.ACTION_INIT_OSS
                    // event is posted.
                    EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
                }
            })
    }

    /**
     * 上传文件到服务器
     *
     * @param data     文件数据
     * @param listener 从Ossaliyun.com获取返回的内容
     */
    fun uploadFile(data: ByteArray?, listener: OssCallbackListener<out PutObjectRequest?, out PutObjectResult?>) {
        // Callers declare the request and result types with or without "?"; both are the same at run time.
        @Suppress("UNCHECKED_CAST")
        val callback = listener as OssCallbackListener<PutObjectRequest?, PutObjectResult?>
        if (ossClient == null) {
            EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
            return
        }
        // The key holds only the millisecond time plus .jpg, whatever the bytes contain.
        val serverName = String.format("%s.jpg", System.currentTimeMillis())
        val request = PutObjectRequest(bucketName, serverName, data)
        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        // Here the MD5 is computed over the in-memory bytes rather than a file.
        metadata.contentMD5 = BinaryUtil.calculateBase64Md5(data)
        request.metadata = metadata
        request.progressCallback = OSSProgressCallback { request, currentSize, totalSize -> callback.onProgress((currentSize.toFloat() / totalSize * 100).toInt()) }
        // The listener is the completion callback itself, so a failure here does not post
        // MessageBean(CMD.ACTION_INIT_OSS).
        ossClient?.asyncPutObject(request, callback)
    }

    //    多图上传
    fun uploadMultiFile(files: ArrayList<String>?, listener: OssMultiCallbackListener<out PutObjectRequest?, out PutObjectResult?>) {
        // Callers declare the request and result types with or without "?"; both are the same at run time.
        @Suppress("UNCHECKED_CAST")
        val callback = listener as OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>
        if (ossClient == null) {
            EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
            return
        }
        // size is read before uploadMult runs because uploadMult removes each uploaded path from
        // files, so the caller's list shrinks. An empty list gives 0, and then no callback is ever
        // made.
        val size: Int = files?.size ?: 0
        // Collects the object key of each finished upload, in upload order.
        val fileList = ArrayList<String>()
        if (files != null) {
            uploadMult(files, object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    fileList.add(request?.objectKey ?: "")
                    LogUtils.e("====已上传几次==" + fileList.size + ",,," + size)
                    // For three paths, the third success makes fileList.size 3, so onNum(3) and
                    // onResultData with all three keys fire once.
                    if (fileList.size >= size) {
                        callback.onNum(fileList.size)
                        callback.onResultData(fileList)
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    LogUtils.e("====上传失败==" + clientException?.message + ",,," + serviceException?.message)
                    callback.onFailure(request, clientException, serviceException)
                    EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
                }

                // Per-file progress and the single-key lists from uploadMult land in these empty
                // methods, so the caller's listener receives neither.
                override fun onNum(num: Int?) {}

                override fun onProgress(progress: Int?) {}

                override fun onResultData(data: List<String>?) {}
            })
        } else {
            // A null list shows this toast and makes no callback.
            ToastUtils.showShort("至少选中一张图片")
        }
    }

    //递归上传
    private fun uploadMult(
        list: ArrayList<String>,
        callback: OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?>
    ) {
        // Uploads list[0], and on its success removes it and calls itself for the rest, so only
        // one file is in flight at a time.
        if (list.isEmpty()) {
            return
        } else {
            // A blank path ends the chain. Later paths are not uploaded, and uploadMultiFile's
            // count never reaches its total.
            if (TextUtils.isEmpty(list[0])) {
                return
            }
            val file = File(list[0])
            val serverName = String.format("%s_%s", System.currentTimeMillis(), FileUtils.getFileName(file.path))
            val request = PutObjectRequest(bucketName, serverName, file.path)
            val metadata = ObjectMetadata()
            metadata.contentType = "application/octet-stream"
            metadata.contentMD5 = BinaryUtil.calculateBase64Md5(file.path)
            request.metadata = metadata
            request.progressCallback =
                OSSProgressCallback { request, currentSize, totalSize ->
                    callback.onProgress((currentSize.toFloat() / totalSize * 100).toInt())
                }
            // If ossClient is null at this point, the put is skipped and no callback fires.
            ossClient?.asyncPutObject(
                request,
                object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        val objectKeyList = ArrayList<String>()
                        objectKeyList.add(request?.objectKey ?: "")
                        // Reports only this file's key; the running total is kept by the callback
                        // passed in.
                        callback.onResultData(objectKeyList)
                        callback.onSuccess(request, result)
                        // The head is removed only after the callbacks, and the next upload starts
                        // from this completion callback rather than from a loop.
                        list.removeAt(0)
                        uploadMult(list, callback)
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // A failure stops the chain, so the failed path and every path after it
                        // stay in the list.
                        callback.onFailure(request, clientException, serviceException)
                    }
                })
        }
    }
}
