package com.ixnedex.hndc

import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.data.imageUrl
import com.ixnedex.hndc.stubs.MenuServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The rules behind the recipe jobs, read through MenuRepository from the stand-in's data.
@RunWith(RobolectricTestRunner::class)
class MenuRulesTest {
    private val server = MenuServer().also { System.setProperty("chefdiary.menu.api", it.baseUrl) }

    @After
    fun stop() {
        server.close()
        System.clearProperty("chefdiary.menu.api")
    }

    @Test
    fun recipeFieldsFallBackAndFormat() = runBlocking {
        val byId = MenuRepository.recipes(1, 30).associateBy { it.id }
        fun field(vararg ids: String, read: (Recipe) -> String) = ids.map { read(byId.getValue(it)) }
        // A blank desc takes description, then the fixed line.
        assertEquals(listOf("芝麻酱调得稀滑，面条裹满酱香。", "把日常食材，做成值得记下来的味道。"), field("2", "3") { it.description })
        // Without zid the first cid tag names the category, and with no tags 家常菜 does.
        assertEquals(listOf("硬菜", "家常菜"), field("4", "5") { it.category })
        assertEquals(listOf("硬菜", "宴客"), byId.getValue("4").tags)
        // One decimal for numbers; blank or absent gives 4.8; words stay.
        assertEquals(listOf("4.8", "5.0", "4.8", "4.8", "超赞"), field("1", "4", "5", "6", "7") { it.grade })
        assertEquals(listOf("12.3万人看过", "720人看过", "好评推荐"), field("1", "24", "5") { it.viewText })
        assertEquals(listOf("8600人收藏", "好评推荐"), field("1", "5") { it.favoriteText })
        assertEquals(listOf("入门", "简单", "中等", "进阶"), field("2", "1", "4", "3") { it.difficulty })
    }

    @Test
    fun detailSplitsBlocksAndKeepsPictureUrls() = runBlocking {
        val detail = MenuRepository.detail(Recipe("1", "", ""))
        assertEquals("葱油拌面", detail.recipe.title)
        // Names pair with amounts by index; a name without one gets 适量; a decimal amount keeps its digits.
        assertEquals(listOf("细面" to "200克", "小葱" to "1.5根", "生抽" to "适量"), detail.ingredients)
        // Blocks split on # and line breaks, and lose their 1. / 2、 numbering.
        assertEquals(listOf("小葱切段", "小火把葱段熬到焦黄", "倒入生抽老抽，拌入煮好的面"), detail.steps)
        assertEquals(3, detail.stepPictures.size)
        assertTrue(detail.stepPictures.all { it.startsWith("http://127.0.0.1:") && it.endsWith(".png") })
        assertEquals("https://res.recipes.example/caipu/c.jpg", imageUrl(" a/b/c.jpg "))
        assertEquals("", imageUrl("a/b/"))
        assertEquals("http://x/y.png", imageUrl("http://x/y.png"))
    }
}
