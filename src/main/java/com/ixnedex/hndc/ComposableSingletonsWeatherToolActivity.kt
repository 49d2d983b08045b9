package com.ixnedex.hndc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Suppress("unused")
object ComposableSingletons_WeatherToolActivityKt {
    /**
     * Kept as vals in an object so each composable lambda is built once and the same instance is
     * reused on every composition.
     */
    internal val provinceLabel: @Composable () -> Unit = unit@{
        Text("省份，可不填")
        return@unit
    }
    internal val cityLabel: @Composable () -> Unit = unit@{
        Text("城市或区县")
        return@unit
    }

    // Centered loading spinner shown while a query is running
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = unit@{
        // Full width plus padding gives the spinner a centered slot spanning the list row.
        val modifier: Modifier = Modifier.fillMaxWidth().padding(24.dp)
        val alignment: Alignment = Alignment.Center
        Box(
            modifier = modifier,
            contentAlignment = alignment,
            content = {
                val color: Color = Color(4291381294L)
                CircularProgressIndicator(
                    color = color
                )
            }
        )
        return@unit
    }
    internal val waitingCard: @Composable LazyItemScope.() -> Unit = unit@{
        val title: String = "等待查询"
        val message: String = "默认城市是上海，也可以输入任意国内城市或区县。"
        InfoCard(
            title = title,
            message = message
        )
        return@unit
    }
    internal val alarmsTitle: @Composable LazyItemScope.() -> Unit = unit@{
        val title: String = "天气预警"
        SectionTitle(
            title = title
        )
        return@unit
    }
    internal val forecastsTitle: @Composable LazyItemScope.() -> Unit = unit@{
        val title: String = "未来预报"
        SectionTitle(
            title = title
        )
        return@unit
    }
}
