/*
 * Provides a QR tool screen that turns typed text into a QR bitmap, saves that bitmap as a PNG to
 * the shared Pictures collection, and reads QR text either from the camera scanner activity or
 * from a picked image. The state lives in remembered Compose values: the input, the generated
 * bitmap, the result text and the permission dialog flag. Activity-result launchers feed the
 * scanner's returned text and the picked image's decoded text into the same result, which shows
 * with a copy button. Scanning checks camera permission first and asks through a dialog and the
 * system request before launching QrScannerActivity. The top-level helpers for encoding, decoding,
 * toasts, compression, reading a Uri and saving pictures are internal or private.
 */
package com.ixnedex.hndc

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.ixnedex.hndc.ComposableSingletons_QrToolActivityKt as QrPieces
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import java.io.ByteArrayOutputStream

/**
 * The same QR-only, UTF-8 hints the camera scanner uses. Here decodeQr applies them to picked
 * images.
 */
private val QrDecodeHints = mapOf(
    DecodeHintType.CHARACTER_SET to "UTF-8",
    DecodeHintType.TRY_HARDER to true,
    DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
)

internal val QrDeepInk = Color(0xFF2F2623)

internal val QrMutedText = Color(0xFF76625A)

class QrToolActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { QrToolScreen() } }
    }

    @Composable
    private fun QrToolScreen() {
        // An empty result hides the result section, and a null bitmap means nothing has been
        // generated yet, so Save only shows a toast.
        var input by remember { mutableStateOf("") }
        var qrBitmap by remember { mutableStateOf<Bitmap?>(null) }
        var result by remember { mutableStateOf("") }
        var showPermissionDialog by remember { mutableStateOf(false) }
        // Only RESULT_OK with the extra present replaces the result. Backing out of the scanner
        // leaves any earlier result on screen.
        val scanLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val text = it.data?.getStringExtra(QrScannerActivity.EXTRA_QR_TEXT)
            if (it.resultCode == RESULT_OK && text != null) result = text
        }
        // Shared by the scan button, when permission is already granted, and by the permission
        // callback, once the user grants it. A denial does nothing.
        val openScanner = { scanLauncher.launch(Intent(this, QrScannerActivity::class.java)) }
        // QrScannerActivity only checks CAMERA, so it is asked for here, before the scanner starts.
        val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) openScanner()
        }
        // Each step can yield null: a cancelled pick gives a null uri, a Uri that can't be opened
        // gives null bytes, bytes that aren't an image give a null bitmap, and a picture without a
        // code gives null text. A cancel stays silent, while every other failure shows the same
        // toast.
        val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val bitmap = uri?.let { readBytes(it) }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            val text = bitmap?.let(::decodeQr)
            if (text != null) result = text else if (uri != null) toast("未识别到二维码")
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFFAF5)),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item { TextButton(onClick = { finish() }, content = QrPieces.backButton) }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().height(152.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    content = QrPieces.heroCard,
                )
            }
            item {
                QrCard {
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = QrPieces.inputPlaceholder,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Blank input, including input that is only whitespace, shows a toast and
                        // leaves any earlier bitmap in place.
                        Button(
                            onClick = {
                                if (input.isBlank()) toast("请输入要生成的内容") else qrBitmap = encodeQr(input)
                            },
                            content = QrPieces.generateButton,
                        )
                        // The state is copied into a local val so it can be null-checked and then
                        // used. PNG is lossless, so the quality of 100 has no effect on the
                        // output.
                        OutlinedButton(
                            onClick = {
                                val bitmap = qrBitmap
                                if (bitmap == null) toast("请先生成二维码")
                                else savePicture(bitmap.toBytes(Bitmap.CompressFormat.PNG, 100), "image/png")
                            },
                            content = QrPieces.saveButton,
                        )
                    }
                    // The bitmap is 512 px or more per side and is shown scaled to 220 dp. align
                    // works here because QrCard hands its content a ColumnScope.
                    qrBitmap?.let {
                        Image(
                            bitmap = it.asImageBitmap(),
                            contentDescription = "二维码图片",
                            modifier = Modifier.size(220.dp).align(Alignment.CenterHorizontally),
                        )
                    }
                }
            }
            item {
                QrCard {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Without permission the app explains first in its own dialog, and the
                        // system prompt appears only after the user confirms there.
                        Button(
                            onClick = {
                                if (hasCameraPermission()) openScanner() else showPermissionDialog = true
                            },
                            content = QrPieces.scanButton,
                        )
                        OutlinedButton(onClick = { pickLauncher.launch("image/*") }, content = QrPieces.pickImageButton)
                    }
                    // The section stays hidden while result is empty, including when a scan
                    // returns an empty string.
                    if (result.isNotEmpty()) {
                        SectionTitle("识别结果")
                        Text(result, color = QrDeepInk)
                        OutlinedButton(onClick = { copyResult(result) }, content = QrPieces.copyResultButton)
                    }
                }
            }
        }

        if (showPermissionDialog) {
            // Every exit clears the flag. The grant button clears it before launching the system
            // request, so the dialog is gone when the prompt appears.
            AlertDialog(
                onDismissRequest = { showPermissionDialog = false },
                title = QrPieces.permissionTitle,
                text = QrPieces.permissionText,
                confirmButton = {
                    Button(
                        onClick = {
                            showPermissionDialog = false
                            permissionLauncher.launch(Manifest.permission.CAMERA)
                        },
                        content = QrPieces.grantButton,
                    )
                },
                dismissButton = {
                    TextButton(onClick = { showPermissionDialog = false }, content = QrPieces.notNowButton)
                },
            )
        }
    }

    @Composable
    private fun QrCard(content: @Composable ColumnScope.() -> Unit) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
        }
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun copyResult(text: String) {
        // The clip carries a label along with the text. The confirmation toast follows the copy.
        getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("二维码结果", text))
        toast("已复制")
    }
}

/**
 * Renders text as a QR bitmap of at least 512×512 px. The text is encoded as UTF-8 with a
 * two-module quiet zone. Pixels are filled row by row: with width 512, index 1030 is x 6, y 2, and
 * is black where the matrix bit is set and white otherwise.
 */
private fun encodeQr(text: String): Bitmap {
    val matrix = QRCodeWriter().encode(
        text,
        BarcodeFormat.QR_CODE,
        512,
        512,
        mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 2),
    )
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix[i % matrix.width, i / matrix.width]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

/** Null when the picture holds no readable QR code. */
private fun decodeQr(bitmap: Bitmap): String? {
    // getPixels copies ARGB values in row-major order with a stride equal to the width, which is
    // the layout RGBLuminanceSource reads. Unlike the camera scanner, this makes one attempt: full
    // image, HybridBinarizer only.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return runCatching { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), QrDecodeHints).text }.getOrNull()
}

internal fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/**
 * The whole encoded image is held in memory and returned as one array.
 */
internal fun Bitmap.toBytes(format: Bitmap.CompressFormat, quality: Int): ByteArray =
    ByteArrayOutputStream().also { compress(format, quality, it) }.toByteArray()

/** The picked file's bytes, or null when it can't be opened. */
internal fun Context.readBytes(uri: Uri): ByteArray? =
    runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()

/**
 * Adds the bytes to the shared Pictures collection; MediaStore needs no storage permission for
 * the app's own files from API 29 on.
 */
internal fun Context.savePicture(bytes: ByteArray, mimeType: String) {
    // Any exception turns into a failure toast, including the NullPointerException from !! when
    // insert or openOutputStream returns null.
    val saved = runCatching {
        val values = ContentValues().apply {
            // The millisecond timestamp keeps names distinct between saves. RELATIVE_PATH places
            // the file under Pictures.
            put(MediaStore.Images.Media.DISPLAY_NAME, "hndc_${System.currentTimeMillis()}")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
    }.isSuccess
    toast(if (saved) "已保存到相册" else "保存失败")
}
