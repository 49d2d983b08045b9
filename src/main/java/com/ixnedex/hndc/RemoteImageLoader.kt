/*
 * Loads images from URLs for the app through three levels: an in-memory LRU cache, a disk cache
 * under cacheDir/tool_images named by the SHA-256 of the URL, and an HTTP GET. Loads run on a pool
 * of four threads. Concurrent requests for the same URL share one fetch: the first caller's entry
 * in pendingRequests collects later callbacks. When the fetch ends, all of them are called on the
 * main thread with either the bitmap or the error.
 */
package com.ixnedex.hndc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.concurrent.Executors

object RemoteImageLoader {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newFixedThreadPool(4)
    private val requestLock = Any()
    /**
     * Maps each URL with a fetch in flight to its waiting callbacks. A key's presence means a task
     * is already running, and requestLock guards every access.
     */
    private val pendingRequests = LinkedHashMap<String, MutableList<(Bitmap?, Throwable?) -> Unit>>()
    /**
     * The budget is measured in bytes, a quarter of the maximum heap, and each entry counts its
     * bitmap's byteCount. A 512 MB heap allows 128 MB of bitmaps.
     */
    private val memoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 4L).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun cached(url: String): Bitmap? = memoryCache.get(url)

    fun clearMemoryCache() {
        memoryCache.evictAll()
    }

    fun load(context: Context, url: String, callback: (Bitmap?, Throwable?) -> Unit) {
        // A memory hit runs the callback at once, on the calling thread, before load returns.
        // Every other path calls back later on the main thread.
        cached(url)?.let {
            callback(it, null)
            return
        }
        // The application context keeps the worker task from holding on to an activity.
        val appContext = context.applicationContext
        synchronized(requestLock) {
            val pending = pendingRequests[url]
            if (pending != null) {
                pending.add(callback)
                return
            }
            pendingRequests[url] = mutableListOf(callback)
        }
        executor.execute {
            // The disk cache is tried before the network. On success the bitmap enters the memory
            // cache before callbacks are posted, so loads that start afterwards hit memory instead
            // of joining.
            val result = runCatching {
                readDiskCache(appContext, url) ?: downloadBitmap(appContext, url)
            }
            result.getOrNull()?.let { memoryCache.put(url, it) }
            mainHandler.post {
                // Removal and callbacks happen on the main thread. Callbacks run outside the lock,
                // so one that calls load again cannot deadlock.
                val waiters = synchronized(requestLock) {
                    pendingRequests.remove(url).orEmpty()
                }
                waiters.forEach { it(result.getOrNull(), result.exceptionOrNull()) }
            }
        }
    }

    /**
     * Bytes go to disk before decoding, so an undecodable download is still written. readDiskCache
     * deletes such a file on the next read.
     */
    private fun downloadBitmap(context: Context, url: String): Bitmap {
        val bytes = downloadBytes(url)
        writeDiskCache(context, url, bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: error("图片解码失败")
    }

    /**
     * Skips both caches and always fetches over the network.
     */
    fun downloadBitmap(url: String): Bitmap {
        val bytes = downloadBytes(url)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: error("图片解码失败")
    }

    private fun downloadBytes(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 12_000
        connection.readTimeout = 20_000
        connection.requestMethod = "GET"
        connection.setRequestProperty("User-Agent", "ChefDiary/1.0 Android")
        try {
            val code = connection.responseCode
            // Any status outside 2xx throws with the code in its message, so a 404 fails without
            // reading a body. The finally block disconnects on every path.
            if (code !in 200..299) error("图片下载失败，HTTP $code")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun readDiskCache(context: Context, url: String): Bitmap? {
        val file = cacheFile(context, url)
        if (!file.exists()) return null
        // A file that fails to decode is deleted, and null makes the caller download again.
        return BitmapFactory.decodeFile(file.absolutePath) ?: run {
            file.delete()
            null
        }
    }

    private fun writeDiskCache(context: Context, url: String, bytes: ByteArray) {
        // Write failures are ignored, so a load still succeeds without a disk copy.
        runCatching {
            val file = cacheFile(context, url)
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
        }
    }

    private fun cacheFile(context: Context, url: String): File {
        // Hashing turns any URL into a fixed 64-character name that is safe to use as a file name.
        return File(File(context.cacheDir, "tool_images"), sha256(url))
    }

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits. Negative bytes print as
        // unsigned values, so a byte of -1 becomes "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }
}
