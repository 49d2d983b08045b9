/*
 * Runs MainActivity against a local MenuServer whose base URL is put in the chefdiary.menu.api
 * system property before the activity launches. After each test the server is closed and the
 * property cleared. start() accepts the consent screen and waits for the first home recipe, so
 * each test calls it first. Loads run off the main thread, so checks after a tap go through
 * waitFor. waitFor polls the semantics tree for a text to appear or vanish.
 */
package com.ixnedex.hndc

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ixnedex.hndc.stubs.MenuServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The recipe jobs from MainActivity, served by the recipe server's stand-in.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MenuServerJobsTest {
    /**
     * Declared before the rule, so the property is already set when the activity is created.
     */
    private val server = MenuServer().also { System.setProperty("chefdiary.menu.api", it.baseUrl) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        server.close()
        System.clearProperty("chefdiary.menu.api")
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun absent(text: String) = rule.onNodeWithText(text).assertDoesNotExist()
    /**
     * Replaces the text of the one editable field; onNode fails if the screen shows more than one.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)
    // Generous: the first request of a run loads the HTTP and JSON classes on a busy machine.
    private fun waitFor(text: String, shown: Boolean = true) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    private fun start() {
        click("同意并进入")
        waitFor("葱油拌面")
    }

    @Test
    fun homePagesThroughTheServerAndWraps() {
        start()
        absent("鱼香肉丝")
        click("换一换")
        waitFor("玉米排骨汤")
        absent("葱油拌面")
        // Pages 3 to 6 hold nothing; the tap after page 6 goes back to page 1.
        repeat(5) { click("换一换") }
        // From page 2 the five taps land on 3, 4, 5, 6 and then 1, so page 1's recipe returns.
        waitFor("葱油拌面")
        absent("玉米排骨汤")
    }

    @Test
    fun searchSuggestsTitlesAndFindsByKey() {
        start()
        click("搜索菜名 / 食材")
        // Typing alone offers title suggestions before any search is run.
        type("拌面")
        waitFor("炸酱拌面")
        // 早餐 is in no title, only in the tags.
        type("早餐")
        click("搜索")
        waitFor("鸡蛋灌饼")
        shows("葱油饼")
        type("榴莲")
        click("搜索")
        // A key that matches nothing clears the earlier results.
        waitFor("葱油饼", shown = false)
        absent("鸡蛋灌饼")
    }

    @Test
    fun categoriesListTheServersPairsAndAnEmptyPairSearches() {
        start()
        click("分类")
        waitFor("下饭菜")
        click("下饭菜")
        waitFor("土豆")
        click("土豆")
        // The list header names both the category and the chosen item.
        shows("下饭菜 · 土豆")
        waitFor("酸辣土豆丝")
        // Back to the categories, then home, where 小吃 opens its list directly.
        rule.onNodeWithContentDescription("返回").performClick()
        click("首页")
        // No recipe is filed under 小吃 · 饼, so the list searches 饼.
        click("小吃")
        waitFor("鸡蛋灌饼")
        shows("葱油饼")
    }

    @Test
    fun detailShowsIngredientsStepsPicturesAndTips() {
        start()
        click("葱油拌面")
        waitFor("3. 生抽")
        shows("适量")
        shows("小火把葱段熬到焦黄")
        shows("1. 葱油一次多熬些，密封冷藏可放一周。")
        // Step pictures load after the text, so the third step's image gets its own wait.
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("步骤3").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun stoppedServerBringsBackBundledRecipesAndSampleDetail() {
        start()
        // With the server closed the next load fails, and bundled recipes appear instead; 鱼香肉丝 was
        // checked absent from the server's first page.
        server.close()
        click("换一换")
        waitFor("鱼香肉丝")
        click("鱼香肉丝")
        waitFor("食材洗净，切成方便入口的大小。")
        shows("1. 主食材")
    }
}
