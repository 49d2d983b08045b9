/*
 * Keeps fixed composable lambdas as vals of one object, so each is built once and every caller
 * shares that single instance instead of creating a new lambda. Two labels take no receiver and
 * show static text. The others need a LazyItemScope receiver, as lazy-list item content provides,
 * and each draws fixed text or a spinner.
 */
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
import androidx.compose.ui.unit.dp

@Suppress("unused")
object ComposableSingletons_WeatherToolActivityKt {
    /**
     * Takes no receiver, so it fits any plain composable slot, such as a field label.
     */
    internal val provinceLabel: @Composable () -> Unit = {
        Text("省份，可不填")
    }
    internal val cityLabel: @Composable () -> Unit = {
        Text("城市或区县")
    }

    // Centered loading spinner shown while a query is running
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
            content = {
                CircularProgressIndicator(
                    color = WeatherAccent
                )
            }
        )
    }
    /**
     * Holds no state, so it shows the same title and message whenever it is composed.
     */
    internal val waitingCard: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            title = "等待查询",
            message = "默认城市是上海，也可以输入任意国内城市或区县。"
        )
    }
    internal val alarmsTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(
            title = "天气预警"
        )
    }
    internal val forecastsTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(
            title = "未来预报"
        )
    }
}
