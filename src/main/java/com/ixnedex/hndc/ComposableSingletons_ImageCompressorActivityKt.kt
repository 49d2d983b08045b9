/*
 * Holds the label and header-card content lambdas for the image-compression screen as fields of a
 * singleton object, so each read returns the same lambda instance. The button labels take a
 * RowScope receiver, as a row-based button slot supplies. The card content takes a ColumnScope
 * receiver, as a column-based card slot supplies.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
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

/**
 * None of the lambdas uses its RowScope or ColumnScope receiver, which would otherwise be flagged
 * as unused.
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletons_ImageCompressorActivityKt {
    internal val selectImageButton: @Composable RowScope.() -> Unit = {
        Text(text = "选择图片")
    }
    internal val startCompressButton: @Composable RowScope.() -> Unit = {
        Text(text = "开始压缩")
    }
    /**
     * The Box fills whatever size the enclosing card gives it and paints a two-stop horizontal
     * gradient behind an 18 dp inset.
     */
    internal val compressCard: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.horizontalGradient(listOf(Color(0xFF8E2E20), Color(0xFF63885C))))
                .padding(18.dp)
        ) {
            // A Box stacks its children, so this text column and the image share one area, each
            // vertically centered and pinned to opposite horizontal edges.
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                Text(
                    text = "压缩图片",
                    color = Color.White,
                    fontSize = 27.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // The subtitle uses white at 88% alpha so it reads as secondary to the title.
                Text(
                    text = "降低图片体积，保留可用清晰度",
                    color = Color.White.copy(alpha = 0.88f),
                    fontSize = 13.sp
                )
            }
            // A null contentDescription leaves the icon out of accessibility announcements.
            Image(
                painter = painterResource(R.drawable.ic_tool_image_compress),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(86.dp)
            )
        }
    }
    internal val saveButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存压缩图片")
    }
    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(text = "返回")
    }
}
