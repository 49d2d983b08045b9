/*
 * Holds fixed composable lambdas for the QR tool screen: button labels, the input placeholder, the
 * camera-permission dialog's title and text, and a gradient hero banner. Each is created once as a
 * val on this object, so every use gets the same lambda instance. None reads state, so their order
 * of use does not matter.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free composable contents used by the QR tool screen.
internal object ComposableSingletons_QrToolActivityKt {
    /**
     * Has no scope receiver, so it fits slots typed as a plain composable lambda, such as a text
     * field placeholder.
     */
    internal val inputPlaceholder: @Composable () -> Unit = {
        Text("文本、网址、联系方式都可以")
    }
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons; the label text is the
     * whole content.
     */
    internal val generateButton: @Composable RowScope.() -> Unit = {
        Text(text = "生成二维码")
    }
    internal val scanButton: @Composable RowScope.() -> Unit = {
        Text(text = "拍照扫码")
    }
    internal val pickImageButton: @Composable RowScope.() -> Unit = {
        Text(text = "选图片")
    }
    internal val grantButton: @Composable RowScope.() -> Unit = {
        Text(text = "继续授权")
    }
    internal val notNowButton: @Composable RowScope.() -> Unit = {
        Text(text = "暂不授权")
    }
    internal val permissionTitle: @Composable () -> Unit = {
        Text(
            text = "相机权限说明",
            color = QrDeepInk,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The explanation says the camera is used only for local QR recognition and images are not
     * uploaded; a 20.sp line height spaces the wrapped lines.
     */
    internal val permissionText: @Composable () -> Unit = {
        Text(
            text = "用于在二维码工具中打开摄像头拍摄二维码并进行本地识别。图片仅用于本次扫码解析，不会上传。",
            color = QrMutedText,
            lineHeight = 20.sp,
        )
    }
    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(text = "返回")
    }
    /**
     * The Box fills its parent, so the caller's container sets the banner's size; the background
     * is a left-to-right two-color gradient.
     */
    internal val heroCard: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = Brush.horizontalGradient(colors = listOf(Color(0xFF8E2E20), Color(0xFFC9482E))))
                .padding(18.dp)
        ) {
            // Box stacks its children, so in a narrow container this text column can run under the
            // 88dp image on the right.
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                Text(text = "二维码", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                Text(text = "生成、识别、保存，一次完成", color = Color.White.copy(alpha = 0.88f), fontSize = 13.sp)
            }
            // A null content description marks the icon as decorative for accessibility services.
            Image(painter = painterResource(id = R.drawable.ic_tool_qr), contentDescription = null, modifier = Modifier.align(Alignment.CenterEnd).size(88.dp))
        }
    }
    internal val saveButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存二维码")
    }
    internal val copyResultButton: @Composable RowScope.() -> Unit = {
        Text(text = "复制结果")
    }
}
