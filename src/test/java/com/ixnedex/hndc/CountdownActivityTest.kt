/*
 * Checks CountdownActivity against CountdownStore, which the test builds on the application
 * context. Tests either enter events through the UI and read the store, or seed the store and
 * recreate the activity so it reloads. Both sides read the same SharedPreferences: the last test
 * writes the "countdown_events" file directly and reads it back through the store. Day texts on
 * screen are checked against a date taken once per test.
 */
package com.ixnedex.hndc

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
// A width over 320dp makes a text field in a dialog window loop forever under Robolectric (its issue 8460).
@Config(qualifiers = "h2000dp")
class CountdownActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<CountdownActivity>()

    /**
     * context, store and today are built per test instance, before the activity rule launches.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = CountdownStore(context)
    private val today = LocalDate.now()

    /**
     * Recreating destroys and rebuilds the activity; waitForIdle lets the reloaded list compose
     * before anyone asserts on it.
     */
    private fun reopen() {
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
    }

    /**
     * Top edge in root coordinates, used to compare the vertical order of two rows.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun addSavesANamedEventAndRefusesAnEmptyName() {
        rule.onNodeWithText("添加").performClick()
        // Saving with no name only shows a toast; the store stays empty.
        rule.onNodeWithText("保存").performClick()
        assertEquals("请输入事件名称", ShadowToast.getTextOfLatestToast())
        assertEquals(0, store.all().size)

        rule.onNodeWithText("事件名称").performTextInput("生日")
        // The date button shows today's date by default; tapping it opens a DatePickerDialog,
        // fetched here from ShadowDialog.
        rule.onNodeWithText("目标日期：$today").performClick()
        val target = today.plusDays(3)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, hence monthValue - 1.
        picker.updateDate(target.year, target.monthValue - 1, target.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.onNodeWithText("保存").performClick()

        val saved = store.all().single()
        // No category was chosen, so the saved event carries 生活.
        assertEquals(listOf("生日", "生活", target), listOf(saved.title, saved.category, saved.targetDate))
        // The target is today plus 3 days, giving "还有 3 天".
        rule.onNodeWithText("还有 3 天").assertExists()
        // Reopening reads the store again rather than any state kept on screen.
        reopen()
        rule.onNodeWithText("生日").assertExists()
        rule.onNodeWithText("生活 · $target").assertExists()
    }

    @Test
    fun listsInStoreOrderWithDaysAroundToday() {
        store.add("明天", "工作", today.plusDays(1))
        store.add("前天", "纪念", today.minusDays(2))
        store.add("今日", "生活", today)
        reopen()
        // Added as +1, −2, 0 days yet laid out −2, 0, +1, so rows follow the target dates, not the
        // order of adding.
        assertTrue(top("前天") < top("今日") && top("今日") < top("明天"))
        rule.onNodeWithText("工作 · ${today.plusDays(1)}").assertExists()
        // Days around today: +1 reads "还有 1 天", 0 reads "今天", −2 reads "已过 2 天".
        rule.onNodeWithText("还有 1 天").assertExists()
        rule.onNodeWithText("今天").assertExists()
        rule.onNodeWithText("已过 2 天").assertExists()
    }

    @Test
    fun deleteRemovesTheEventFromStoreAndList() {
        store.add("旅行", "出行", today.plusDays(5))
        store.add("考试", "学习", today.plusDays(9))
        reopen()
        // The first 删除 belongs to 旅行, whose date is earlier and so listed above 考试.
        rule.onAllNodesWithText("删除").onFirst().performClick()
        assertEquals(listOf("考试"), store.all().map { it.title })
        rule.onNodeWithText("旅行").assertDoesNotExist()
        rule.onNodeWithText("考试").assertExists()
    }

    @Test
    fun storeDropsUnreadableEntries() {
        // Raw JSON of five entries: the bare number 7, the string "x", an empty id, and an empty
        // title are dropped. The one full object survives and gets 生活 as its category.
        val prefs = context.getSharedPreferences("countdown_events", Context.MODE_PRIVATE)
        prefs.edit().putString(
            "events",
            """[{"id":"a","title":"留下","targetEpochDay":3,"createdAt":1}, 7, "x",
               {"id":"","title":"无编号"}, {"id":"b","title":""}]""",
        ).commit()
        val kept = store.all().single()
        assertEquals(listOf("留下", "生活", 3L), listOf(kept.title, kept.category, kept.targetEpochDay))
        // A value that is not JSON yields an empty list rather than an exception.
        prefs.edit().putString("events", "不是JSON").commit()
        assertEquals(emptyList<CountdownEvent>(), store.all())
    }
}
