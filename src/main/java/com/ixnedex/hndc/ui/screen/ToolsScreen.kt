/*
 * Lists the app's utility tools as tappable cards under a heading; each tap starts that tool's
 * activity with an explicit Intent. The entries come from a fixed private list, so their order
 * there is their order on screen. Adding a tool means adding one ToolEntry. The screen holds no
 * state of its own.
 */
package com.ixnedex.hndc.ui.screen

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.CleanerActivity
import com.ixnedex.hndc.CountdownActivity
import com.ixnedex.hndc.ImageCompressorActivity
import com.ixnedex.hndc.QrToolActivity
import com.ixnedex.hndc.UnitConverterActivity
import com.ixnedex.hndc.WeatherToolActivity
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Tea

/**
 * Pairs a card's two text lines with the Activity class that a tap on the card launches.
 */
private class ToolEntry(val title: String, val subtitle: String, val activity: Class<out Activity>)

// One entry per tool activity; each title and subtitle is the one its activity shows.
private val toolEntries = listOf(
    ToolEntry("单位转换", "长度、重量、温度等常用单位本地换算", UnitConverterActivity::class.java),
    ToolEntry("二维码", "生成、识别、保存，一次完成", QrToolActivity::class.java),
    ToolEntry("压缩图片", "降低图片体积，保留可用清晰度", ImageCompressorActivity::class.java),
    ToolEntry("手机清理", "扫描并清理缓存、安装包、日志等手机垃圾", CleanerActivity::class.java),
    ToolEntry("倒数日", "记下重要的日子，看看还有几天", CountdownActivity::class.java),
    ToolEntry("天气", "实况、预报、逐小时天气与预警", WeatherToolActivity::class.java),
)

@Composable
fun ToolsScreen() {
    /**
     * Read during composition so that the click lambdas below can start activities with it.
     */
    val context = LocalContext.current
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Cream).statusBarsPadding(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
    ) {
        // The heading is a list item, so it scrolls away with the cards instead of staying pinned.
        item { Text("实用工具", color = Ink, fontSize = 25.sp, fontWeight = FontWeight.Bold) }
        // Each card gets its spacing from its own 10 dp top padding; because the padding comes
        // before clickable, the gap above a card is not part of its touch area.
        items(toolEntries) { tool ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .clickable { context.startActivity(Intent(context, tool.activity)) },
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                shadowElevation = 1.dp,
            ) {
                Column(Modifier.padding(15.dp)) {
                    Text(tool.title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The subtitle uses the smaller Tea-coloured style under the title.
                    Text(tool.subtitle, modifier = Modifier.padding(top = 3.dp), color = Tea, fontSize = 12.sp)
                }
            }
        }
    }
}
