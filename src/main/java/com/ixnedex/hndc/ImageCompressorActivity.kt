package com.ixnedex.hndc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.ixnedex.hndc.ComposableSingletons_ImageCompressorActivityKt as CompressorPieces
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val CompressorInk = Color(0xFF2F2623)
private val CompressorMuted = Color(0xFF76625A)

class ImageCompressorActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { ImageCompressorScreen() } }
    }

    @Composable
    private fun ImageCompressorScreen() {
        var originalBytes by remember { mutableStateOf<ByteArray?>(null) }
        var bitmap by remember { mutableStateOf<Bitmap?>(null) }
        var compressedBytes by remember { mutableStateOf<ByteArray?>(null) }
        val scope = rememberCoroutineScope()
        val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            val bytes = readBytes(uri)
            val decoded = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // A file that isn't a picture leaves the earlier one, and its compressed copy, in place.
            if (decoded == null) {
                toast("无法读取这张图片")
            } else {
                originalBytes = bytes
                bitmap = decoded
                compressedBytes = null
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFFAF5)),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item { TextButton(onClick = { finish() }, content = CompressorPieces.backButton) }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().height(152.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    content = CompressorPieces.compressCard,
                )
            }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            OutlinedButton(onClick = { pickLauncher.launch("image/*") }, content = CompressorPieces.selectImageButton)
                            Button(
                                onClick = {
                                    val source = bitmap
                                    if (source == null) {
                                        toast("请先选择图片")
                                    } else {
                                        // Encoding a large photo takes long enough to stall the UI.
                                        scope.launch {
                                            compressedBytes = withContext(Dispatchers.IO) {
                                                source.toBytes(Bitmap.CompressFormat.JPEG, 60)
                                            }
                                        }
                                    }
                                },
                                content = CompressorPieces.startCompressButton,
                            )
                        }
                        bitmap?.let {
                            Image(
                                bitmap = it.asImageBitmap(),
                                contentDescription = "待压缩图片",
                                modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
                            )
                            Text("${it.width}×${it.height} 像素", color = CompressorMuted)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            originalBytes?.let { Text("原图 ${it.size} 字节", color = CompressorInk) }
                            compressedBytes?.let { Text("压缩后 ${it.size} 字节", color = Color(0xFF63885C)) }
                        }
                        Button(
                            onClick = {
                                val bytes = compressedBytes
                                if (bytes == null) toast("请先压缩图片") else savePicture(bytes, "image/jpeg")
                            },
                            modifier = Modifier.fillMaxWidth(),
                            content = CompressorPieces.saveButton,
                        )
                    }
                }
            }
        }
    }
}
