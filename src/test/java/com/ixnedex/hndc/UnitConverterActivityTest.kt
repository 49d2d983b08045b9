/*
 * Drives UnitConverterActivity under Robolectric through the Compose test rule. Each test picks a
 * unit by its chip label, replaces the text of the one editable field, and then checks the
 * converted rows, the clipboard and the toast.
 */
package com.ixnedex.hndc

import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class UnitConverterActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<UnitConverterActivity>()

    /**
     * onNode needs exactly one matching node, so this helper only works while the screen has a
     * single editable field.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun convertsLengthAndTemperature() {
        rule.onNodeWithText("千米 km").performClick()
        type("1.5")
        // 1.5 km gives 1.5 × 1000 = 1,500 m and 1.5 × 100000 = 150,000 cm, shown with a thousands
        // separator.
        rule.onNodeWithText("1,500").assertExists()
        rule.onNodeWithText("150,000").assertExists()
        rule.onNodeWithText("温度").performClick()
        // The value is typed again after switching to 温度.
        type("100")
        // 100 °C gives 100 × 9/5 + 32 = 212 °F and 100 + 273.15 = 373.15 K.
        rule.onNodeWithText("212").assertExists()
        rule.onNodeWithText("373.15").assertExists()
    }

    @Test
    fun copiesARowAndRejectsText() {
        rule.onNodeWithText("千米 km").performClick()
        type("2")
        // The first 复制 button copies the first row, which for 2 km is the value with its unit
        // symbol: "2,000 m".
        rule.onAllNodesWithText("复制").onFirst().performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        assertEquals("2,000 m", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        type("abc")
        // Input that is not a number shows this validation message instead of results.
        rule.onNodeWithText("请输入有效数字，支持小数和负数。").assertExists()
    }
}
