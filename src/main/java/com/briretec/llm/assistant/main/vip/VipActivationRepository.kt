/*
 * Turns a captured VIP card photo into a code string in three steps that a caller runs in order.
 * First, saveCapturedImageToCache downscales large bitmaps and writes a JPEG under the app cache.
 * Next, uploadImage sends that file to object storage and returns its object key. Last,
 * extractCodeFromImage passes the key to a remote GET request and returns the extracted text.
 * Scaling goes through smartCompress, which gets a target size from calculateTargetSize and
 * resizes with createScaledBitmap, or with sampled JPEG decoding after an OutOfMemoryError. These
 * three steps report failure as null instead of throwing, except that uploadImage rethrows
 * coroutine cancellation.
 */
package com.briretec.llm.assistant.main.vip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.CodeExtractInData
import com.briretec.llm.assistant.main.network.model.CodeExtractOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.selvodor.utils.FileUploader
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * VIP激活数据仓库
 */
class VipActivationRepository : BaseRepository {

    companion object {
        private const val TAG = "VipActivationRepository"
        /**
         * Scene label passed to FileUploader with every upload from uploadImage.
         */
        private const val VIP_CARD_UPLOAD_SCENE = "VIP_CARD"
    }

    /**
     * One request client, reused by every extractCodeFromImage call.
     */
    private val mtop = MtopBusiness()

    /**
     * 检查相机权限（固定返回true）
     */
    fun checkCameraPermission(): Boolean {
        return true
    }

    /**
     * 请求相机权限（空实现）
     */
    fun requestCameraPermission() {
        // 空实现
    }

    /**
     * 图片压缩工具方法
     */
    fun compressBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int, quality: Int = 80): Bitmap {
        // 质量参数未使用
        return compressBitmapBySize(bitmap, maxWidth, maxHeight)
    }

    /**
     * 从图片中提取代码
     * @param ossKey 图片的OSS Key
     * @return 提取的代码字符串，失败时返回null
     */
    suspend fun extractCodeFromImage(ossKey: String): String? {
        // Any Exception raised while requesting or reading the result gives null, the same as a
        // failed or empty extraction.
        return try {
            // suspendCoroutine bridges the callback listener: the coroutine stays suspended until
            // onError or onSuccessCompat resumes it once. This block is not cancellable, so a
            // listener that never calls back leaves the caller suspended.
            val result = suspendCoroutine<MtopResult<CodeExtractOutData>> { continuation ->
                mtop.request(
                    CodeExtractInData(ossKey),
                    CodeExtractOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            val errorResponseText = apiResult?.toString() ?: "null"
                            // The lookup is wrapped because get(0) throws on an empty value list
                            // for this header; a missing header already gives null through the
                            // safe calls.
                            val traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }

                            // A failure carries no data, only retCode and retMsg (both null when
                            // apiResult is null) plus the header value. The header value comes
                            // last here but second in the success call.
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    traceId
                                )
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }

                            // data is cast with as?, so a payload of any other type becomes a
                            // success with null data, and the check below then returns null.
                            continuation.resume(
                                MtopResult.success(
                                    data as? CodeExtractOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }
                    }
                )
            }

            // Null is returned for a failed result, a null payload, or a null or empty result
            // string, so callers never receive an empty code.
            if (result.isSuccess) {
                val extractedCode = result.data?.result
                if (!extractedCode.isNullOrEmpty()) {
                    extractedCode
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 保存拍摄的图片到缓存目录
     * @return 返回保存的图片路径，失败返回null
     */
    fun saveCapturedImageToCache(context: Context, bitmap: Bitmap): String? {
        // Any Exception, including a failed file open or write, returns null. The directory is
        // created on demand; if mkdirs fails, opening the stream throws and lands in the catch.
        return try {
            // 创建缓存目录
            val cacheDir = File(context.cacheDir, "vip_photos")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            // 生成文件名
            val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault())
            // Names are unique per millisecond. A second save within the same millisecond targets
            // the same file, and FileOutputStream truncates and overwrites it.
            val timestamp = dateFormat.format(Date())
            val fileName = "vip_card_${timestamp}.jpg"
            val outputFile = File(cacheDir, fileName)

            // 原始图片信息
            val originalWidth = bitmap.width
            val originalHeight = bitmap.height
            val originalSize = getBitmapSize(bitmap)
            // 智能压缩图片
            val compressedBitmap = smartCompress(bitmap)

            // 压缩后图片信息
            val compressedWidth = compressedBitmap.width
            val compressedHeight = compressedBitmap.height
            val compressedSize = getBitmapSize(compressedBitmap)
            // 从 Bitmap 保存文件
            val saveSuccess = try {
                // use closes the stream even if compress throws. The block yields compress's
                // boolean, written as JPEG at quality 90.
                FileOutputStream(outputFile).use { outputStream ->
                    val compressed = compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                    outputStream.flush()
                    compressed
                }
            } finally {
                // 如果压缩后的bitmap不是原图，需要释放内存
                if (compressedBitmap != bitmap && !compressedBitmap.isRecycled) {
                    // Only a bitmap made by scaling is recycled, whether or not the write
                    // succeeded; the caller's own bitmap is never recycled here because
                    // smartCompress returns that same instance when it does not scale.
                    compressedBitmap.recycle()
                }
            }

            // On success the absolute path is returned, which is the form uploadImage takes.
            if (saveSuccess) {
                val finalFileSize = outputFile.length() / 1024
                outputFile.absolutePath
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 上传图片到OSS
     */
    suspend fun uploadImage(imagePath: String): String? {
        return try {
            // 将imagePath转换为File对象
            val imageFile = File(imagePath)

            // A missing file returns null before any upload starts.
            if (!imageFile.exists()) {
                return null
            }

            // The upload runs on Dispatchers.IO whatever the caller's dispatcher. The extension
            // comes from the path, e.g. jpg for files from saveCapturedImageToCache.
            val uploadResult = withContext(Dispatchers.IO) {
                FileUploader.uploadFileSuspend(imageFile, imageFile.extension, VIP_CARD_UPLOAD_SCENE)
            }

            uploadResult.objectKey
            uploadResult.ossUrl
            // Only the object key is returned; an upload exception other than a cancellation yields null.
            uploadResult.objectKey
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine is really cancelled; the generic
            // catch below would otherwise turn it into a null result.
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 计算位图大小（KB）
     */
    private fun getBitmapSize(bitmap: Bitmap): Long {
        // This is the in-memory pixel size, not the file size. For example, a 1000x1000 ARGB_8888
        // bitmap is 4,000,000 bytes, which integer division turns into 3906 KB.
        return bitmap.getByteCount() / 1024L
    }

    /**
     * 图片压缩（基于像素标准）
     */
    private fun smartCompress(bitmap: Bitmap): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        // Bitmaps of at most 100 KB in memory are returned unchanged. At 4 bytes per pixel that is
        // 25,600 pixels, so a 160x160 image is exactly 100 KB and is not scaled.
        val bitmapSize = getBitmapSize(bitmap)
        // 如果图片不超过100KB，不压缩
        if (bitmapSize <= 100) {
            return bitmap
        }

        // 计算压缩后的目标尺寸（基于像素标准）
        val (targetWidth, targetHeight) = calculateTargetSize(originalWidth, originalHeight)

        // Scaling happens only when a side exceeds the target. Images under 960 px on both sides
        // keep their size in calculateTargetSize and come back as the same instance, which the
        // recycle check in saveCapturedImageToCache relies on.
        val compressedBitmap = if (originalWidth > targetWidth || originalHeight > targetHeight) {
            // 需要缩放
            val result = compressBitmapBySize(bitmap, targetWidth, targetHeight)
            result
        } else {
            // 尺寸不需要缩放，直接返回
            bitmap
        }

        return compressedBitmap
    }

    /**
     * 根据原始尺寸计算压缩后的目标尺寸：
     * 1. 大图：压缩到1664px以内
     * 2. 中图：压缩到1280px以内
     * 3. 正常图：压缩到960px以内
     * @param originalWidth 原始宽度
     * @param originalHeight 原始高度
     * @return Pair<Int, Int> 压缩后的宽度和高度
     */
    private fun calculateTargetSize(originalWidth: Int, originalHeight: Int): Pair<Int, Int> {
        // The longer side is set to the band limit and the ratio fixes the other side, truncated
        // by toInt. For example, 3000x4000 has ratio 0.75 and gives 1248x1664, while 1500x1000
        // falls in the 1280 band and gives 1280x853.
        val aspectRatio = originalWidth.toFloat() / originalHeight.toFloat()

        // Bands are tested from the largest down on the longer side, so each image takes the first
        // band it reaches. A square image takes the else branch and stays square.
        return when {
            // 大图：压缩到1664px以内，保持宽高比
            maxOf(originalWidth, originalHeight) >= 1664 -> {
                if (originalWidth > originalHeight) {
                    // 宽图
                    Pair(1664, (1664 / aspectRatio).toInt())
                } else {
                    // 长图
                    Pair((1664 * aspectRatio).toInt(), 1664)
                }
            }
            // 中图：压缩到1280px以内，保持宽高比
            maxOf(originalWidth, originalHeight) >= 1280 -> {
                if (originalWidth > originalHeight) {
                    // 宽图
                    Pair(1280, (1280 / aspectRatio).toInt())
                } else {
                    // 长图
                    Pair((1280 * aspectRatio).toInt(), 1280)
                }
            }
            // 小图：压缩到960px以内，保持宽高比
            maxOf(originalWidth, originalHeight) >= 960 -> {
                if (originalWidth > originalHeight) {
                    // 宽图
                    Pair(960, (960 / aspectRatio).toInt())
                } else {
                    // 长图
                    Pair((960 * aspectRatio).toInt(), 960)
                }
            }
            // 其他情况：保持原尺寸
            else -> Pair(originalWidth, originalHeight)
        }
    }

    /**
     * 根据目标尺寸压缩图片，内存不足时改用采样压缩
     */
    private fun compressBitmapBySize(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        return try {
            // An OutOfMemoryError is an Error, not an Exception, so the catch below only handles
            // that case and switches to sampled decoding.
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)

            scaledBitmap
        } catch (e: OutOfMemoryError) {
            compressBitmapBySample(bitmap, targetWidth, targetHeight)
        }
    }

    /**
     * 内存不足时的采样压缩
     */
    private fun compressBitmapBySample(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        return try {
            // 先压缩为字节数组
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The bitmap is re-encoded at JPEG quality 100 so that BitmapFactory can decode it
            // with a sample size. This holds a full encoded copy in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // 获取图片尺寸
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
            // no pixels.
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
            // 计算采样率
            val sampleSize = calculateInSampleSize(options, targetWidth, targetHeight)
            // 使用采样率解码（这会自动等比例缩放）
            options.apply {
                inJustDecodeBounds = false
                inSampleSize = sampleSize
            }
            // inSampleSize divides each side by that factor, so the result is usually larger than
            // the target. A null decode falls back to the original bitmap.
            val decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
            val result = decodedBitmap ?: bitmap

            result
        } catch (e: Exception) {
            bitmap
        }
    }

    /**
     * 计算采样率（保持等比例缩放）
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        // Stays 1 when neither side exceeds the request, so the image is decoded at full size.
        var inSampleSize = 1
        // 等比例缩放：只要宽或高任一边超过目标尺寸就进行采样
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // 计算最大采样率，保持等比例
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Doubles while halving again would still leave both sides at or above the
                // request. For example, 4000x3000 with a request of 1664x1248 has halves
                // 2000x1500, which pass at 1; at 2 the height gives 750, which fails, so 2 is
                // returned and 2000x1500 is decoded.
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
