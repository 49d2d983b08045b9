/*
 * Holds fixed composable lambdas as shared singleton values, so callers pass the same instance
 * each time instead of building new ones. The receiver types determine which slot each lambda can
 * fill.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletons_CountdownActivityKt {
    /**
     * The LazyItemScope receiver lets this serve directly as item content in a lazy list.
     */
    internal val eventsTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("我的事件")
    }

    internal val addDialogTitle: @Composable () -> Unit = {
        Text("添加倒数日", fontWeight = FontWeight.Bold)
    }

    internal val eventNameLabel: @Composable () -> Unit = {
        Text("事件名称")
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, as do the two lambdas
     * below.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val saveButton: @Composable RowScope.() -> Unit = {
        Text("保存")
    }

    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text("删除", color = Color.White)
    }
}
