/*
 * Holds fixed Compose content lambdas (button labels, dialog titles and bodies, check marks, a
 * hero icon and a list gap) as shared values, so callers can pass the same content into slots
 * instead of building a new lambda at each call site. The receiver type of each value limits where
 * it can be used: RowScope values need a Row-based slot, the LazyItemScope value needs a lazy list
 * item, and plain values fit any slot. Title and body colors are read from CleanerActivity when
 * they compose.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each val is created once, when the object is first accessed, so every caller gets the same
 * lambda instance.
 */
object ComposableSingletons_CleanerActivityKt {
    internal val grantButton: @Composable RowScope.() -> Unit = {
        Text("去授权")
    }

    internal val cancelPermissionButton: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val permissionTitle: @Composable () -> Unit = {
        Text("文件管理权限说明", color = CleanerActivity.deepInk, fontWeight = FontWeight.Bold)
    }

    /**
     * A 14sp font with a 21sp line height gives 1.5 line spacing, the same styling cleanScopeText
     * uses.
     */
    internal val permissionText: @Composable () -> Unit = {
        Text(
            "为了扫描并清理手机共享存储中的安装包、临时文件、日志、缩略图缓存和空目录，需要你授权文件管理权限。应用不会读取通讯录、短信、位置、录音，也不会删除照片、视频、文档等个人内容。",
            color = CleanerActivity.mutedText,
            fontSize = 14.sp,
            lineHeight = 21.sp
        )
    }

    internal val startCleanButton: @Composable RowScope.() -> Unit = {
        Text("开始清理")
    }

    internal val cancelCleanButton: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val cleanScopeTitle: @Composable () -> Unit = {
        Text("清理范围说明", color = CleanerActivity.deepInk, fontWeight = FontWeight.Bold)
    }

    internal val cleanScopeText: @Composable () -> Unit = {
        Text(
            "即将清理已选中的缓存、安装包、临时文件、日志、缩略图缓存和空目录。不会删除照片、视频、文档等个人内容，其他应用私有数据也不会被直接访问。",
            color = CleanerActivity.mutedText,
            fontSize = 14.sp,
            lineHeight = 21.sp
        )
    }

    /**
     * Adds 12dp of vertical space and can only be invoked inside a lazy list item.
     */
    internal val listGap: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    internal val rescanButton: @Composable RowScope.() -> Unit = {
        Text("重新扫描")
    }

    /**
     * Sets white explicitly, while the other labels take their color from the enclosing slot.
     */
    internal val doneBackButton: @Composable RowScope.() -> Unit = {
        Text("返回", color = Color.White)
    }

    /**
     * Draws nothing, so only the container that hosts it shows; it is the empty counterpart of
     * checkedMark.
     */
    internal val uncheckedMark: @Composable () -> Unit = {
    }

    internal val checkedMark: @Composable () -> Unit = {
        Text("✓", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }

    internal val grantScanButton: @Composable RowScope.() -> Unit = {
        Text("授权扫描手机垃圾")
    }

    /**
     * Composes nothing, like emptyContent2 and emptyContent3.
     */
    internal val emptyContent1: @Composable () -> Unit = {
    }

    internal val heroIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The null content description means accessibility services skip this decorative 52dp
            // image.
            Image(
                painterResource(R.drawable.clean_icon_deep_cache),
                null,
                Modifier.size(52.dp)
            )
        }
    }

    internal val emptyContent2: @Composable () -> Unit = {
    }

    internal val emptyContent3: @Composable () -> Unit = {
    }

    internal val backButton: @Composable RowScope.() -> Unit = {
        Text("返回")
    }

    internal val scanAgainButton: @Composable RowScope.() -> Unit = {
        Text("再次扫描")
    }
}
