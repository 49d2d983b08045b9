package com.ixnedex.hndc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Each lambda is created once and shared, so every caller gets the same instance; none captures
 * state, so one instance serves every use.
 */
internal object ComposableSingletons_CountdownActivityKt {
    /**
     * The receiver limits where this can run: only inside a lazy-list item.
     */
    internal val `lambda$391143273`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("我的事件")
    }

    internal val `lambda$257264986`: @Composable () -> Unit = {
        Text("添加倒数日", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1221530155`: @Composable () -> Unit = {
        Text("事件名称")
    }

    /**
     * RowScope receiver means it can only fill Row-based content slots.
     */
    internal val `lambda$1835941269`: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val `lambda$1409386771`: @Composable RowScope.() -> Unit = {
        Text("保存")
    }

    internal val `lambda$_34380448`: @Composable RowScope.() -> Unit = {
        Text("删除", color = Color.White)
    }
}
