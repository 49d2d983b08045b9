/*
 * Scans a QR code with the back camera and hands its text back to the activity that started this
 * one. onCreate finishes at once if camera permission is missing. Otherwise Compose shows a camera
 * preview under a masked square overlay, and a DisposableEffect binds the CameraX preview and
 * analysis use cases when the screen enters composition and unbinds them when it leaves. Frames
 * are analysed one at a time on a background thread: the luminance plane is packed into rows, then
 * ZXing tries the full frame, centre crops and, for sideways frames, a rotated copy. The first
 * non-blank text sets hasResult, goes to the main thread and finishes the activity with RESULT_OK
 * and EXTRA_QR_TEXT.
 */
package com.ixnedex.hndc

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors
import kotlin.math.min

/**
 * ZXing decode hints shared by every attempt in decodeSource. They restrict the search to QR
 * codes, read payload bytes as UTF-8 and let the reader spend more time per image.
 */
private val ScannerHints = mapOf(
    DecodeHintType.CHARACTER_SET to "UTF-8",
    DecodeHintType.TRY_HARDER to true,
    DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
)

/** QrScannerActivity：CameraX + ZXing 解码二维码文本。 */
class QrScannerActivity : ComponentActivity() {

    // A single thread, so analyzeFrame never runs twice at once. hasResult is read and written
    // only there, which keeps it consistent without a lock. The executor is shut down in
    // onDestroy.
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    // Becomes true after the first non-blank decode. Frames after that are closed without
    // decoding, so onResult is posted only once.
    private var hasResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission check comes before setContent, and the return stops a screen from being
        // composed after finish(), so the camera is never bound without permission.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(this, "需要相机权限才能扫码识别", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContent {
            ChefDiaryTheme {
                // onResult goes to finishWithResult, which sets the result intent and closes the
                // activity. onBack finishes with no result, so the caller sees RESULT_CANCELED.
                ScannerScreen(
                    onBack = { finish() },
                    onResult = ::finishWithResult
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops the executor from taking new analysis tasks once the activity is gone.
        analysisExecutor.shutdown()
    }

    @Composable
    private fun ScannerScreen(
        onBack: () -> Unit,
        onResult: (String) -> Unit
    ) {
        val context = LocalContext.current
        // The view is remembered, so the same PreviewView survives recomposition. bindCamera
        // attaches its surface provider, and AndroidView displays this same instance.
        val previewView = remember {
            PreviewView(context).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
            }
        }

        // Keyed on the remembered view, so bindCamera runs once when the screen is composed.
        // onDispose unbinds every use case, and runCatching swallows any failure to get the
        // provider during teardown.
        DisposableEffect(previewView) {
            bindCamera(previewView, onResult)
            onDispose {
                runCatching {
                    ProcessCameraProvider.getInstance(this@QrScannerActivity).get().unbindAll()
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // The factory returns the already-built view instead of creating a new one, so the
            // preview surface bound in bindCamera is the one on screen.
            AndroidView(
                factory = { previewView },
                modifier = Modifier.fillMaxSize()
            )
            ScannerOverlay(onBack = onBack)
        }
    }

    @Composable
    private fun ScannerOverlay(onBack: () -> Unit) {
        Box(modifier = Modifier.fillMaxSize()) {
            TextButton(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 12.dp, top = 18.dp)
            ) {
                Text("返回")
            }

            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 72.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("对准二维码", color = Color.White, fontSize = 24.sp)
                Text(
                    "识别成功后会自动返回结果",
                    color = Color.White.copy(alpha = 0.78f),
                    fontSize = 13.sp
                )
            }

            Canvas(modifier = Modifier.fillMaxSize()) {
                // The scan window is a centred square whose side is 68% of the shorter canvas
                // side. For a 1080×2400 canvas the side is 734.4, left is 172.8 and top is 832.8.
                val sizePx = min(size.width, size.height) * 0.68f
                val left = (size.width - sizePx) / 2f
                val top = (size.height - sizePx) / 2f
                val mask = Color.Black.copy(alpha = 0.42f)
                // Four rectangles darken everything outside the window. The top and bottom bands
                // span the full width, and the side bands are only as tall as the window, so no
                // area is darkened twice.
                drawRect(mask, Offset.Zero, Size(size.width, top))
                drawRect(mask, Offset(0f, top + sizePx), Size(size.width, size.height - top - sizePx))
                drawRect(mask, Offset(0f, top), Size(left, sizePx))
                drawRect(
                    mask,
                    Offset(left + sizePx, top),
                    Size(size.width - left - sizePx, sizePx)
                )

                val lineColor = Color(0xFFFFE5C8)
                // Each corner bracket is two lines from the corner point along its two edges, each
                // 18% of the side long. In the 1080×2400 example that is about 132 px.
                val corner = sizePx * 0.18f
                val stroke = 8f
                drawLine(lineColor, Offset(left, top), Offset(left + corner, top), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left, top), Offset(left, top + corner), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left + sizePx, top), Offset(left + sizePx - corner, top), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left + sizePx, top), Offset(left + sizePx, top + corner), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left, top + sizePx), Offset(left + corner, top + sizePx), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left, top + sizePx), Offset(left, top + sizePx - corner), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left + sizePx, top + sizePx), Offset(left + sizePx - corner, top + sizePx), strokeWidth = stroke, cap = StrokeCap.Round)
                drawLine(lineColor, Offset(left + sizePx, top + sizePx), Offset(left + sizePx, top + sizePx - corner), strokeWidth = stroke, cap = StrokeCap.Round)
            }
        }
    }

    private fun bindCamera(previewView: PreviewView, onResult: (String) -> Unit) {
        // getInstance returns a future. The listener runs on the main executor once the provider
        // is ready, and all binding happens there.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            val cameraProvider = future.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            // KEEP_ONLY_LATEST drops older frames while one is still being analysed, so decoding
            // works on recent frames instead of a growing queue. 1280×720 is a target, and CameraX
            // may choose a nearby size.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(android.util.Size(1280, 720))
                .build()
                .also {
                    it.setAnalyzer(analysisExecutor) { imageProxy ->
                        analyzeFrame(imageProxy, onResult)
                    }
                }

            // unbindAll clears any earlier binding before the preview and analysis are bound to
            // this activity's lifecycle. If binding throws, the user sees a toast and the scanner
            // closes.
            runCatching {
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    this,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    analysis
                )
            }.onFailure {
                Toast.makeText(this, "摄像头启动失败", Toast.LENGTH_SHORT).show()
                finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun analyzeFrame(imageProxy: ImageProxy, onResult: (String) -> Unit) {
        // The finally block closes the proxy on every path, including the early return and decode
        // exceptions. CameraX delivers no further frames until it is closed.
        try {
            if (hasResult) return
            val text = decodeImageProxy(imageProxy)
            if (text.isNotBlank()) {
                hasResult = true
                // The result goes to the UI thread because onResult sets the activity result and
                // finishes.
                runOnUiThread { onResult(text) }
            }
        } finally {
            imageProxy.close()
        }
    }

    private fun decodeImageProxy(image: ImageProxy): String {
        // The first plane of the YUV frame CameraX delivers for analysis holds luminance, which is
        // all ZXing needs. A missing plane yields "", which counts as no result.
        val yPlane = image.planes.firstOrNull() ?: return ""
        val buffer = yPlane.buffer
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val width = image.width
        val height = image.height
        val data = compactYPlane(bytes, width, height, yPlane.rowStride)
        return decodeYuvCandidates(data, width, height, image.imageInfo.rotationDegrees)
    }

    // Packs luminance rows that CameraX pads to rowStride into a tightly packed width×height
    // array, which PlanarYUVLuminanceSource expects. With width 1280 and rowStride 1344, row 2 is
    // read from offset 2688 and written at 2560. Already packed data is returned as it is. Only
    // width bytes per row must fit, so a final row without trailing padding is still copied.
    private fun compactYPlane(
        raw: ByteArray,
        width: Int,
        height: Int,
        rowStride: Int
    ): ByteArray {
        if (rowStride == width && raw.size >= width * height) {
            return raw
        }
        val compact = ByteArray(width * height)
        for (row in 0 until height) {
            val src = row * rowStride
            val dst = row * width
            val end = src + width
            // Rows that run past the buffer are left blank
            if (end <= raw.size) {
                raw.copyInto(compact, dst, src, end)
            }
        }
        return compact
    }

    private fun decodeYuvCandidates(
        data: ByteArray,
        width: Int,
        height: Int,
        rotationDegrees: Int
    ): String {
        // Tries attempts in order and returns the first non-blank text: full frame, centre 72%,
        // centre 52%. A crop makes a small or distant code fill more of the image. Each attempt
        // tries two binarizers, so an upright frame costs up to 6 decodes and a sideways one up to
        // 10.
        decodeYuv(data, width, height).takeIf { it.isNotBlank() }?.let { return it }
        decodeYuvCenter(data, width, height, 0.72f).takeIf { it.isNotBlank() }?.let { return it }
        decodeYuvCenter(data, width, height, 0.52f).takeIf { it.isNotBlank() }?.let { return it }

        // For frames the camera reports as rotated 90 or 270 degrees, the plane is turned upright.
        // Width and height swap in the new image, so they are passed in reverse order.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            val rotated = rotateYPlane90(data, width, height, clockwise = rotationDegrees == 90)
            decodeYuv(rotated, height, width).takeIf { it.isNotBlank() }?.let { return it }
            decodeYuvCenter(rotated, height, width, 0.72f).takeIf { it.isNotBlank() }?.let { return it }
        }
        return ""
    }

    private fun decodeYuvCenter(
        data: ByteArray,
        width: Int,
        height: Int,
        ratio: Float
    ): String {
        // Takes a centred crop of ratio × each side. For a 1280×720 frame at 0.72 the crop is
        // 921×518 (truncated) at left 179, top 101. coerceAtLeast keeps the crop at least one
        // pixel on tiny frames.
        val cropWidth = (width * ratio).toInt().coerceAtLeast(1)
        val cropHeight = (height * ratio).toInt().coerceAtLeast(1)
        val left = (width - cropWidth) / 2
        val top = (height - cropHeight) / 2
        return decodeSource(
            PlanarYUVLuminanceSource(
                data,
                width,
                height,
                left,
                top,
                cropWidth,
                cropHeight,
                false
            )
        )
    }

    private fun decodeYuv(data: ByteArray, width: Int, height: Int): String {
        // Uses the whole frame as the source, with no offset and no horizontal flip.
        return decodeSource(
            PlanarYUVLuminanceSource(
                data,
                width,
                height,
                0,
                0,
                width,
                height,
                false
            )
        )
    }

    // HybridBinarizer, which thresholds each local block, is tried first.
    // GlobalHistogramBinarizer, which uses one threshold for the whole image, is the fallback. A
    // fresh reader is used for each attempt, and "not found" exceptions become null through
    // runCatching, so only non-blank text ends the loop. Otherwise "" is returned.
    private fun decodeSource(source: PlanarYUVLuminanceSource): String {
        val bitmaps = listOf(
            BinaryBitmap(HybridBinarizer(source)),
            BinaryBitmap(GlobalHistogramBinarizer(source))
        )
        bitmaps.forEach { bitmap ->
            val result = runCatching { MultiFormatReader().decode(bitmap, ScannerHints).text }
            result.getOrNull()?.takeIf { it.isNotBlank() }?.let { return it }
        }
        return ""
    }

    private fun rotateYPlane90(
        data: ByteArray,
        width: Int,
        height: Int,
        clockwise: Boolean
    ): ByteArray {
        // Output row x is source column x. For the 3×2 plane [a b c / d e f], a clockwise turn
        // gives the 2×3 plane [d a / e b / f c], and a counter-clockwise turn gives [c f / b e / a
        // d].
        val rotated = ByteArray(data.size)
        if (clockwise) {
            var index = 0
            for (x in 0 until width) {
                for (y in height - 1 downTo 0) {
                    rotated[index++] = data[y * width + x]
                }
            }
        } else {
            var index = 0
            for (x in width - 1 downTo 0) {
                for (y in 0 until height) {
                    rotated[index++] = data[y * width + x]
                }
            }
        }
        return rotated
    }

    private fun finishWithResult(text: String) {
        // The text travels under EXTRA_QR_TEXT, the key QrToolActivity reads in its scan launcher.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_QR_TEXT, text))
        finish()
    }

    companion object {
        /**
         * The intent extra key shared by this scanner, which writes it, and its caller, which
         * reads it.
         */
        const val EXTRA_QR_TEXT = "qr_text"
    }
}
