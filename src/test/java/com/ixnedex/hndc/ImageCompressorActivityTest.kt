/*
 * Tests ImageCompressorActivity's pick, compress and save steps. pickImage answers the picker with
 * chosen bytes, capturePicture catches what the save writes to MediaStore, and the shadow resolver
 * records insert statements. photo is a 300×200 JPEG at quality 100, so a compressed copy can be
 * checked to be smaller. Compressing needs a picked picture and saving needs a compressed one; a
 * toast says which step is missing.
 */
package com.ixnedex.hndc

import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
// Legacy graphics decode any bytes into a stand-in bitmap; native ones decode as a phone does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressorActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<ImageCompressorActivity>()

    // A busy 300×200 picture at full JPEG quality, so a lower quality has something to drop.
    private val photo = ByteArrayOutputStream().also {
        // Colour depends on column, row and index, giving the JPEG detail to lose; the row value i
        // / 300 stays in 0..199.
        val pixels = IntArray(300 * 200) { i -> Color.rgb(i % 300 % 256, i / 300, i * 37 % 256) }
        Bitmap.createBitmap(pixels, 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
    }.toByteArray()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * A getter, so each read reflects the current activity's resolver and every insert made so
     * far.
     */
    private val inserts get() = shadowOf(rule.activity.contentResolver).insertStatements

    @Test
    fun picksAnImageAndShowsItsSize() {
        rule.pickImage("选择图片", photo)
        // The size text is the byte count of the picked JPEG, and the dimensions come from
        // decoding it.
        rule.onNodeWithText("原图 ${photo.size} 字节").assertExists()
        rule.onNodeWithText("300×200 像素").assertExists()
    }

    @Test
    fun compressesAndSavesTheCompressedJpeg() {
        // Registered before the save so the app's write lands in this stream.
        val saved = rule.capturePicture()
        rule.pickImage("选择图片", photo)
        click("开始压缩")
        // Compression finishes asynchronously; the "压缩后" text appears only once there is a result.
        rule.waitUntil(5_000) {
            rule.onAllNodesWithText("压缩后", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        click("保存压缩图片")
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertEquals("image/jpeg", inserts.single().contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The saved file is the compressed copy shown on screen, a JPEG smaller than the original.
        val bytes = saved.toByteArray()
        rule.onNodeWithText("压缩后 ${bytes.size} 字节").assertExists()
        // 0xFF 0xD8 opens every JPEG, so the saved bytes are a JPEG and not the original format.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
        assertTrue(bytes.size < photo.size)
    }

    @Test
    fun nothingHappensBeforeAPictureOrForAFileThatIsNone() {
        click("开始压缩")
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast())
        click("保存压缩图片")
        assertEquals("请先压缩图片", ShadowToast.getTextOfLatestToast())
        assertTrue(inserts.isEmpty())
        // Bytes that decode to no image raise a toast and leave no original-size line.
        rule.pickImage("选择图片", "not a picture".toByteArray())
        assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("原图", substring = true).assertDoesNotExist()
    }
}
