/*
 * Runs MainActivity end to end under Robolectric: consent on first start, the bottom tabs, home,
 * search, category, recipe detail with favourites, and the profile links. A fake HTTP server in
 * the companion object answers every menu request with 404 and keeps the request lines. Screens
 * therefore show the repository's bundled recipes, and tests can check which queries went out.
 * Small helpers click and find nodes by text, wait for loaded text, read the URL of any WebView on
 * screen and read the next started activity.
 */
package com.ixnedex.hndc

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.core.view.children
import com.ixnedex.hndc.data.PRIVACY_PROTOCOL_URL
import com.ixnedex.hndc.data.PreferenceStore
import com.ixnedex.hndc.data.USER_PROTOCOL_URL
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChefDiaryAppTest {
    companion object {
        // Records each request line and answers 404, so the repository falls back to its bundled
        // recipes while the tests can still see which queries were sent.
        val requests = CopyOnWriteArrayList<String>()

        /**
         * Runs once when the class is loaded, before any test's activity starts, so the menu API
         * property already points at this server.
         */
        init {
            // Port 0 lets the system pick a free port, which is read back through localPort.
            val server = ServerSocket(0)
            System.setProperty("chefdiary.menu.api", "http://127.0.0.1:${server.localPort}")
            thread(isDaemon = true) {
                // Only the request line is read; use closes the socket after the empty 404 reply,
                // so each request gets its own connection.
                while (true) server.accept().use { socket ->
                    requests += socket.getInputStream().bufferedReader().readLine().orEmpty()
                    socket.getOutputStream().write("HTTP/1.0 404 NF\r\nContent-Length: 0\r\n\r\n".toByteArray())
                }
            }
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * Polls for up to 5000 ms, for text that appears only after an asynchronous load.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()
    /**
     * Takes the next intent the activity started; component!! fails the test if that intent was
     * not explicit.
     */
    private fun nextStarted() = shadowOf(rule.activity).nextStartedActivity.component!!.className

    /**
     * Walks the views depth-first from the decor view and returns the last loaded URL of the first
     * WebView found, or null if there is none.
     */
    private fun webUrl(view: View = rule.activity.window.decorView): String? =
        if (view is WebView) shadowOf(view).lastLoadedUrl
        else (view as? ViewGroup)?.children?.firstNotNullOfOrNull { webUrl(it) }

    // Taps the text, checks the page that opens, and goes back.
    private fun opensPage(text: String, url: String) {
        click(text)
        rule.waitForIdle()
        assertEquals(url, webUrl())
        back()
    }

    private fun start() {
        click("同意并进入")
        rule.waitForIdle()
    }

    @Test
    fun firstStartAsksConsentOnceAndStoresIt() {
        shows("厨神日记")
        opensPage("服务协议", USER_PROTOCOL_URL)
        opensPage("隐私协议", PRIVACY_PROTOCOL_URL)
        start()
        assertTrue(PreferenceStore(rule.activity).hasConsent())
        shows("今日推荐")
        // After recreation the stored consent skips the dialog and goes straight to the home
        // screen.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("同意并进入").assertDoesNotExist()
        shows("今日推荐")
    }

    @Test
    fun exitButtonFinishes() {
        click("不同意并退出")
        assertTrue(rule.activity.isFinishing)
        assertFalse(PreferenceStore(rule.activity).hasConsent())
    }

    @Test
    fun tabsOpenTheirScreens() {
        start()
        click("分类")
        shows("菜谱分类")
        click("我的")
        shows("常用设置")
        click("工具")
        // Each tool entry starts its own activity.
        mapOf(
            "单位转换" to UnitConverterActivity::class.java,
            "二维码" to QrToolActivity::class.java,
            "压缩图片" to ImageCompressorActivity::class.java,
            "手机清理" to CleanerActivity::class.java,
            "倒数日" to CountdownActivity::class.java,
            "天气" to WeatherToolActivity::class.java,
        ).forEach { (title, activity) ->
            click(title)
            // Each click is checked against the next started activity, so the entries are tapped
            // and checked one at a time.
            assertEquals(activity.name, nextStarted())
        }
        click("首页")
        shows("今日推荐")
    }

    @Test
    fun homeShowsHeroAndEntrances() {
        start()
        shows("今天的灵感，从一道好菜开始")
        shows("鱼香肉丝")
        click("家常")
        shows("家常菜 · 拌面")
        waitFor("正宗新疆拌面")
    }

    @Test
    fun searchSuggestsFindsAndOpensDetail() {
        start()
        click("搜索菜名 / 食材")
        // Opening search sends a suggestion query for the empty field; waiting for that query and
        // then clearing the log keeps it out of the check below.
        rule.waitUntil(5000) { requests.any { "size=24" in it } }
        requests.clear()
        // Searches with the field still empty, which must send no recipe query.
        click("搜索")
        rule.onNode(hasSetTextAction()).performTextReplacement("麻")
        waitFor("麻婆豆腐")
        // The blank search before typing sent nothing; only the suggestion query went out.
        assertTrue(requests.none { "/query?" in it })
        click("麻婆豆腐")
        // After the suggestion is tapped, the title shows twice, once in the field and once on a
        // result card; the last match is taken as the card.
        rule.waitUntil(5000) { rule.onAllNodesWithText("麻婆豆腐").fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText("麻婆豆腐").onLast().performClick()
        shows("食材用料")
    }

    @Test
    fun categoryOpensSubclassMenuList() {
        start()
        click("分类")
        waitFor("川菜")
        click("川菜")
        waitFor("水煮肉片")
        click("水煮肉片")
        shows("川菜 · 水煮肉片")
        // The fake server returns nothing for this subclass, so its list shows the empty-state
        // text.
        shows("暂时没有菜谱")
    }

    @Test
    fun detailTogglesFavoriteAndProfileFollows() {
        start()
        click("鱼香肉丝")
        listOf("鱼香肉丝", "5.0分", "食材用料", "1. 主食材", "食材洗净，切成方便入口的大小。", "1. 调味建议少量多次加入。").forEach(::shows)
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.onNodeWithContentDescription("取消收藏").assertExists()
        back()
        click("我的")
        // The profile's favourite count follows the toggle made on the detail screen.
        shows("1 道菜谱")
        click("我的收藏")
        click("鱼香肉丝")
        rule.onNodeWithContentDescription("取消收藏").performClick()
        rule.onNodeWithContentDescription("收藏").assertExists()
        back()
        shows("还没有收藏")
        back()
        shows("0 道菜谱")
    }

    @Test
    fun profileOpensPagesPromptAndBackup() {
        start()
        click("我的")
        opensPage("服务协议", USER_PROTOCOL_URL)
        opensPage("隐私协议", PRIVACY_PROTOCOL_URL)
        click("关于厨神日记")
        // The about dialog's confirm button is expected to open the privacy page.
        opensPage("确定", PRIVACY_PROTOCOL_URL)
        click("本地账号与备份")
        assertEquals(AccountBackupActivity::class.java.name, nextStarted())
    }
}
