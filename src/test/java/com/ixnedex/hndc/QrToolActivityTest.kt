/*
 * Exercises QrToolActivity's three jobs: making and saving a code, camera scanning behind a
 * permission dialog, and reading a code from a picked picture. Each uses Robolectric's shadows of
 * the activity and its content resolver. The file also holds the two helpers the picture tests
 * share. pickImage answers the GET_CONTENT request a button starts, and capturePicture hooks the
 * output stream of the first MediaStore image insert. capturePicture must be called before a save
 * so the stream is registered when the app writes. Its bytes can then be fed back through
 * pickImage, as the first test does.
 */
package com.ixnedex.hndc

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class QrToolActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<QrToolActivity>()

    /**
     * Getters, so each use wraps the activity and resolver of the running rule.
     */
    private val activity get() = shadowOf(rule.activity)
    private val resolver get() = shadowOf(rule.activity.contentResolver)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun generatesSavesAndReadsBackItsCode() {
        val saved = rule.capturePicture()
        // Mixed CJK text and a URL, so the round trip must keep both.
        rule.onNode(hasSetTextAction()).performTextReplacement("厨神日记 https://a.example")
        click("生成二维码")
        rule.onNodeWithContentDescription("二维码图片").assertExists()
        click("保存二维码")
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // single() fails if the save inserted no row or several.
        val insert = resolver.insertStatements.single().contentValues
        assertEquals("image/png", insert.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // Feeding the saved PNG back through the picker must decode to the same text.
        rule.pickImage("选图片", saved.toByteArray())
        // Excluding editable nodes keeps the input field's own text from passing the check.
        rule.onNode(hasText("厨神日记 https://a.example") and !hasSetTextAction()).assertExists()
    }

    @Test
    fun scansAfterThePermissionDialogAndCopies() {
        click("拍照扫码")
        // Declining closes the dialog without a permission request; the next tap shows it again.
        click("暂不授权")
        rule.onNodeWithText("相机权限说明").assertDoesNotExist()
        click("拍照扫码")
        rule.onNodeWithText("相机权限说明").assertExists()
        click("继续授权")
        // Robolectric records the request instead of showing the system prompt.
        val request = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Robolectric never answers a request itself, so the test grants CAMERA and calls the
        // activity's result callback by hand.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A granted camera permission starts QrScannerActivity for a result.
        val scan = activity.nextStartedActivityForResult.intent
        assertEquals(QrScannerActivity::class.java.name, scan.component!!.className)
        // Hands back a scan result carried in the scanner's text extra.
        activity.receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(QrScannerActivity.EXTRA_QR_TEXT, "扫到的文字"))
        rule.waitForIdle()
        click("复制结果")
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("扫到的文字", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blankTextNoCodeYetAndAPictureWithoutACodeMakeNothing() {
        click("生成二维码")
        assertEquals("请输入要生成的内容", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("二维码图片").assertDoesNotExist()
        click("保存二维码")
        assertEquals("请先生成二维码", ShadowToast.getTextOfLatestToast())
        assertTrue(resolver.insertStatements.isEmpty())
        // A plain white 64×64 PNG: decodable, but with no code in it.
        val blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
        rule.pickImage("选图片", ByteArrayOutputStream().also { blank.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast())
        // No code means no result section on screen.
        rule.onNodeWithText("识别结果").assertDoesNotExist()
    }
}

/** Answers the system image picker that [button] opens, choosing a file that holds [bytes]. */
internal fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.pickImage(button: String, bytes: ByteArray) {
    // A fixed content URI; the shadow resolver hands these bytes to whoever opens it for reading.
    val uri = Uri.parse("content://test/picked")
    // Registered before the click, so the stream is ready when the app reads the chosen file.
    shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
    onNodeWithText(button).performClick()
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, request.action)
    assertEquals("image/*", request.type)
    // Delivers the picker's answer with the URI as its data, as a real picker would.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    // Waits for decoding and recomposition so the caller can assert at once.
    waitForIdle()
}

/** What the first MediaStore save writes: Robolectric numbers inserts from 1. */
internal fun <A : ComponentActivity> AndroidComposeTestRule<*, A>.capturePicture() = ByteArrayOutputStream().also {
    // Writes to the row with id 1 land in this stream; a second insert gets another id and is not
    // captured.
    shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), it)
}
