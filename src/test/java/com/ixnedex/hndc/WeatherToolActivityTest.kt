/*
 * Runs WeatherToolActivity under Robolectric against a local WeatherServer, whose address reaches
 * the app through the chefdiary.weather.api system property. The server is started and the
 * property set before each test, and both are undone after it. Tests fill the province and city
 * fields, press 查询, and wait up to 10 s for text to appear, because reports arrive asynchronously.
 * The expected strings match the report that WeatherServer builds from its data file.
 */
package com.ixnedex.hndc

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ixnedex.hndc.stubs.WeatherServer
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class WeatherToolActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<WeatherToolActivity>()
    private lateinit var server: WeatherServer

    @Before
    fun startServer() {
        // A new server on a new free port is built for each test.
        server = WeatherServer()
        // The rule has already launched the activity by the time this runs. The last test also
        // changes this property mid-test. So both rely on the address being read for each query.
        System.setProperty("chefdiary.weather.api", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.close()
        // Clearing the property keeps a later test from picking up the port of a server that has
        // already stopped.
        System.clearProperty("chefdiary.weather.api")
    }

    // Field 0 is the province, field 1 the city.
    private fun query(province: String, city: String) {
        // The index follows the order of the editable nodes in the semantics tree, so reordering
        // the fields on screen breaks this helper.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(province)
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(city)
        rule.onNodeWithText("查询").performClick()
    }

    /**
     * Matching is by substring, so a prefix such as 更新于 matches the whole label. waitUntil throws
     * if no match appears within 10,000 ms.
     */
    private fun await(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Checks once, without waiting. Negative checks are only meaningful after an await has
     * confirmed that the report loaded.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun showsShanghaiByDefault() {
        rule.onNodeWithText("等待查询").assertExists()
        // The fields are left untouched here, so the Shanghai report can only come from the
        // activity's own defaults.
        rule.onNodeWithText("查询").performClick()
        await("更新于")
        // Worked figures: 体感 8℃ comes from WeatherServer.feelsLike(12, 68, 3). That gives vapour ≈
        // 0.68 × 6.105 × e^(17.27×12/249.7) ≈ 9.52, and then 12 + 3.14 − 0.7 × 0.836 × 5.196 − 4 ≈
        // 8.1, which rounds to 8. The day length is 17:02 − 06:38 = 10小时24分. 今天 is the label the
        // server gives to the first day.
        for (text in listOf("12℃", "体感 8℃", "湿度 68%", "气压 1021hPa", "风力 3级", "今天", "白天多云  夜间小雨  9~15℃",
                "未来预报", "白天小雨  夜间阴  8~13℃", "逐小时", "13℃", "日出 06:38  日落 17:02  昼长 10小时24分")) {
            // The message argument names the missing string when the check fails.
            assertEquals(text, true, shows(text))
        }
        assertEquals(false, shows("天气预警"))
        // The icon is loaded after the report, so it gets its own wait.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("天气图标").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun anotherCityWithAndWithoutProvince() {
        // With no province, the server answers with the first place in its data named 朝阳, which is
        // displayed as 北京 朝阳.
        query("", "朝阳")
        await("北京 朝阳")
        assertEquals(false, shows("天气预警"))
        // Adding 辽宁 selects the other 朝阳, which carries a wind alarm, stronger wind and a sub-zero
        // temperature.
        query("辽宁", "朝阳")
        await("辽宁 朝阳")
        for (text in listOf("天气预警", "朝阳市气象台发布大风蓝色预警", "大风蓝色预警", "-3℃", "风力 6级")) {
            assertEquals(text, true, shows(text))
        }
        // The new report replaces the previous one rather than being added beside it.
        assertEquals(false, shows("北京 朝阳"))
    }

    @Test
    fun refusesBlankCityAndShowsErrorsAndSpinner() {
        // A city made only of whitespace is refused with a toast, and the screen stays at 等待查询.
        query("", " ")
        assertEquals("请输入城市或区县", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("等待查询").assertExists()
        query("", "火星")
        // The server's 404 message joins province and city. With an empty province it quotes only
        // 火星, and that message is what the screen displays.
        await("没有找到“火星”的天气")
        rule.onNodeWithText("查询失败").assertExists()
        assertEquals(false, shows("更新于"))
        // A server that takes the connection but never answers holds the query in flight.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        System.setProperty("chefdiary.weather.api", "http://127.0.0.1:${silent.localPort}")
        query("", "上海")
        val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        // While the request is pending, an indeterminate progress indicator is shown and no
        // failure text appears.
        rule.onNode(spinner).assertExists()
        assertEquals(false, shows("查询失败"))
        // Closing the socket drops the pending connection, so the query fails and 查询失败 appears.
        silent.close()
        await("查询失败")
    }
}
