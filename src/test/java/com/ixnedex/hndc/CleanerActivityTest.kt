/*
 * Exercises CleanerActivity against files written into Robolectric's external storage and the
 * app's cache directory. Helpers grant or deny the all-files app op, tap a button, and wait for
 * the busy text to clear. The tests then read category names and "count · size" lines off the
 * screen. scan() grants access before it taps, so it must run before clean(), whose button label
 * carries the selected total. clean() confirms the scope dialog and waits until the rescan button
 * appears. Each expected byte count is the sum of the fixture sizes the test wrote.
 */
package com.ixnedex.hndc

import android.app.AppOpsManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CleanerActivityTest {
    /**
     * Launches a fresh CleanerActivity for every test; the helpers reach its app ops, package name
     * and content through rule.activity.
     */
    @get:Rule
    val rule = createAndroidComposeRule<CleanerActivity>()

    // Robolectric lists no storage volume of its own; a phone always has its shared one.
    @Before
    fun addVolume() {
        // Runs before each test, so the volume exists before any fixture file is written under it.
        ShadowEnvironment.addExternalDir("shared")
    }

    /**
     * Sets MANAGE_EXTERNAL_STORAGE for this app's uid and package: MODE_ERRORED is the refused
     * state the permission-dialog test needs, MODE_ALLOWED lets a tap go straight to scanning.
     */
    private fun allowAllFiles(allowed: Boolean) = rule.activity.getSystemService(AppOpsManager::class.java)!!.setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        rule.activity.applicationInfo.uid,
        rule.activity.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED,
    )

    /**
     * Writes a file of zero bytes, creating its parent folders first; the size given is what the
     * expected "n 项 · x B" lines add up.
     */
    private fun file(path: String, bytes: Int = 10) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(bytes))
    }

    /**
     * Creates a chain of folders with nothing in them, which the scan reports as empty folders of
     * 0 B.
     */
    private fun dir(path: String) = File(Environment.getExternalStorageDirectory(), path).apply { mkdirs() }

    /**
     * The default label is the first-run button; later scans pass the rescan labels shown after a
     * scan or a clean.
     */
    private fun scan(button: String = "授权扫描手机垃圾") {
        allowAllFiles(true)
        rule.onNodeWithText(button).performClick()
        // waitUntil throws after 5 s, so a scan that never finishes fails the test here instead of
        // in a later assertion.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("正在处理，请稍候…").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The label includes the selected total, so callers name the size they expect, e.g. "清理选中项 20
     * B" when only the 20-byte apk is still chosen.
     */
    private fun clean(button: String) {
        rule.onNodeWithText(button).performClick()
        // The scope explanation must appear before anything is deleted; the clean starts only from
        // its confirm button.
        rule.onNodeWithText("清理范围说明").assertExists()
        rule.onNodeWithText("开始清理").performClick()
        // The "再次扫描" button is what signals that the clean has finished.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("再次扫描").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun permissionDialogCancelsOrOpensSettings() {
        // Refused access makes the scan button open the explanation dialog instead of scanning.
        allowAllFiles(false)
        rule.onNodeWithText("授权扫描手机垃圾").performClick()
        rule.onNodeWithText("文件管理权限说明").assertExists()
        rule.onNodeWithText("取消").performClick()
        rule.onNodeWithText("文件管理权限说明").assertDoesNotExist()
        rule.onNodeWithText("授权扫描手机垃圾").performClick()
        rule.onNodeWithText("去授权").performClick()
        // Robolectric records rather than runs started activities; the settings intent must target
        // this package.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.action)
        assertEquals(Uri.parse("package:com.ixnedex.hndc"), intent.data)
    }

    @Test
    fun scanListsEachCategoryButNoPersonalFiles() {
        // The 60-byte cache file stands for 应用缓存; the three 1000-byte files under DCIM, Movies and
        // Documents must appear in no count.
        File(rule.activity.cacheDir, "page.cache").writeBytes(ByteArray(60))
        file("Download/app.apk", 20)
        file("Download/a.tmp", 30)
        file("logs/run.log", 40)
        file("DCIM/.thumbnails/t1.jpg", 50)
        dir("Music/empty")
        file("DCIM/photo.jpg", 1000)
        file("Movies/clip.mp4", 1000)
        file("Documents/note.pdf", 1000)
        scan()
        listOf("应用缓存", "安装包", "临时文件", "日志文件", "缩略图缓存", "空文件夹").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // One line per category: cache 60, apk 20, temp 30, log 40, thumbnail 50, and Music with
        // Music/empty as a single 0 B empty folder.
        listOf("1 项 · 60 B", "1 项 · 20 B", "1 项 · 30 B", "1 项 · 40 B", "1 项 · 50 B", "1 项 · 0 B").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // Six ✓ marks, one for each of the six categories listed.
        assertEquals(6, rule.onAllNodesWithText("✓").fetchSemanticsNodes().size)
    }

    @Test
    fun cleanDeletesOnlyChosenTargets() {
        val apk = file("Download/app.apk", 20)
        val log = file("logs/run.log", 40)
        val photo = file("DCIM/photo.jpg", 1000)
        scan()
        // Tapping a category toggles it off, so the clean button's total drops from 20 + 40 = 60 B
        // to the apk's 20 B.
        rule.onNodeWithText("日志文件").performClick()
        clean("清理选中项 20 B")
        rule.onNodeWithText("清理完成，已释放 20 B").assertExists()
        assertFalse(apk.exists())
        assertTrue(log.exists() && photo.exists())
        // A cleaned category leaves the list, while the unchosen log category stays.
        rule.onNodeWithText("安装包").assertDoesNotExist()
        rule.onNodeWithText("日志文件").assertExists()
    }

    @Test
    fun scanAgainShowsWhatIsLeft() {
        file("Download/app.apk", 20)
        scan()
        // Written after the first scan, this apk is seen only by the rescan: 2 items, 20 + 20 = 40
        // B.
        file("Download/old.apk", 20)
        scan("重新扫描")
        rule.onNodeWithText("2 项 · 40 B").assertExists()
        clean("清理选中项 40 B")
        // A new log file at the storage root, so the next scan has something to list after the
        // apks are gone.
        file("x.log", 40)
        scan("再次扫描")
        rule.onNodeWithText("日志文件").assertExists()
        rule.onNodeWithText("安装包").assertDoesNotExist()
        // Once the rescan has shown results, the post-clean rescan button is gone.
        rule.onNodeWithText("再次扫描").assertDoesNotExist()
    }

    @Test
    fun categoryRules() {
        // Either temporary extension and any case count; a name that only contains one does not.
        file("a/b.TEMP", 5)
        file("a/c.tmp", 5)
        file("a/log.txt", 7)
        file("a/app.apk.txt", 7)
        // Other apps' private data is never read.
        file("Android/data/other.app/cache/x.log", 9)
        file("Android/data/other.app/x.apk", 9)
        // Nested empty folders count once, by the topmost; a hidden file keeps its folder.
        dir("b/c/d")
        file("e/.nomedia", 0)
        // A folder that only held cleaned files is an empty folder on the next scan.
        file("f/g.apk", 3)
        scan()
        // b.TEMP and c.tmp make 5 + 5 = 10 B; log.txt and app.apk.txt count as neither log nor
        // apk, and with the Android/data files unread no log category appears.
        rule.onNodeWithText("2 项 · 10 B").assertExists()
        rule.onNodeWithText("日志文件").assertDoesNotExist()
        rule.onNodeWithText("1 项 · 3 B").assertExists()
        // Only b is an empty folder: b/c/d collapses into it, and e keeps its hidden file.
        rule.onNodeWithText("1 项 · 0 B").assertExists()
        // Turning off temp files and empty folders leaves just f/g.apk, so the clean frees 3 B.
        rule.onNodeWithText("临时文件").performClick()
        rule.onNodeWithText("空文件夹").performClick()
        clean("清理选中项 3 B")
        scan("再次扫描")
        // f, emptied by the clean, now joins b: two empty folders, 0 B.
        rule.onNodeWithText("2 项 · 0 B").assertExists()
    }
}
