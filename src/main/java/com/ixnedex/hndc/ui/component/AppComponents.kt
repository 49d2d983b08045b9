package com.ixnedex.hndc.ui.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

// Downloads and decodes the image; any failure yields null.
fun loadBitmap(url: String): Bitmap? = runCatching {
    (URL(url).openConnection() as HttpURLConnection).run {
        // Timeouts are in milliseconds; without them a stalled server could block this call
        // indefinitely.
        connectTimeout = 8000
        readTimeout = 10000
        setRequestProperty("User-Agent", "ChefDiary/1.0 Android")
        // The stream closes after decoding; an unreadable body decodes to null.
        inputStream.use(BitmapFactory::decodeStream)
    }
}.getOrNull()
