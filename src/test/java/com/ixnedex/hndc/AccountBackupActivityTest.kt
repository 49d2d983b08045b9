/*
 * Drives AccountBackupActivity under Robolectric through its GET_ACCOUNTS permission flow and
 * checks the toasts and texts it shows. A shared grant helper walks the explanation dialog,
 * confirms that the system request asked for exactly GET_ACCOUNTS, and then answers the request by
 * hand. One test grants, lists fake accounts, binds one and checks that the binding is still shown
 * after recreation; the other refuses and expects no list.
 */
package com.ixnedex.hndc

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The 2000 dp tall screen leaves room for every row to be laid out and found by the node queries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AccountBackupActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<AccountBackupActivity>()

    // Walks the explanation dialog to the system request and answers it.
    private fun grant(granted: Boolean) {
        rule.onNodeWithText("授权并选择本机账号").performClick()
        rule.onNodeWithText("授权本机账号列表").assertExists()
        rule.onNodeWithText("继续授权").performClick()
        rule.waitForIdle()
        // Robolectric records the activity's last permission request instead of showing a system
        // dialog, so the test reads it back and answers it itself.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.GET_ACCOUNTS), request.requestedPermissions.toList())
        // Granting in the shadow application before delivering the result means later permission
        // checks in the activity also see the grant.
        if (granted) shadowOf(rule.activity.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        rule.waitForIdle()
    }

    /**
     * Searches the unmerged tree so each Text node gives its own string, in on-screen order,
     * instead of merged row text.
     */
    private fun texts(part: String) = rule.onAllNodesWithText(part, substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun grantedListsAccountsAndBindsOneAcrossRestarts() {
        val accounts = shadowOf(AccountManager.get(rule.activity))
        accounts.addAccount(Account("zoe@example.com", "com.example.mail"))
        accounts.addAccount(Account("amy@example.com", "com.example.mail"))
        // Same name as the account above but a different type, so two amy rows must appear.
        accounts.addAccount(Account("amy@example.com", "com.example.chat"))
        grant(true)
        assertEquals("已获取本机账号列表", ShadowToast.getTextOfLatestToast())
        // Name then type: both amy rows come before zoe, chat before mail.
        assertEquals(listOf("amy@example.com", "amy@example.com", "zoe@example.com"), texts("@example.com"))
        assertEquals(listOf("com.example.chat", "com.example.mail", "com.example.mail"), texts("com.example."))
        // By the sort checked above, the first amy row is the chat account.
        rule.onAllNodesWithText("amy@example.com")[0].performClick()
        assertEquals("已绑定本地账号档案", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("已绑定").assertExists()
        rule.onNodeWithText("绑定时间", substring = true).assertExists()

        // Destroys and rebuilds the activity to check that the binding is still shown afterwards.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("绑定时间", substring = true).assertExists()
        rule.onNodeWithText("已绑定").assertExists()
        rule.onNodeWithText("解除绑定").performClick()
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("未绑定账号", substring = true).assertExists()
    }

    @Test
    fun refusalShowsToastAndNoList() {
        grant(false)
        assertEquals("未授权，无法选择本机账号", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("本机账号列表").assertDoesNotExist()
    }
}
