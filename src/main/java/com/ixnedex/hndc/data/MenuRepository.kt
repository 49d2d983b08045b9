/*
 * Fetches recipe lists, categories, title suggestions and recipe details from a JSON HTTP API, and
 * falls back to bundled data when a request or its parsing fails. Each public call moves to the IO
 * dispatcher, builds a query through get and request, reads the "content" array or the detail
 * object, and maps fields through parseRecipe and the helpers at the end of the file. Any
 * exception inside runCatching is swallowed and replaced by local data, so callers never see a
 * network or parse error. A successful but empty response is returned as is, except in
 * recipesByClassify.
 */
package com.ixnedex.hndc.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object MenuRepository {
    // The recipe server; the system property points the app at another one, such as the stand-in in stubs/.
    private val API: String
        get() = System.getProperty("chefdiary.menu.api") ?: "https://api.menu.example/quickapp/api/menu"

    /**
     * Bundled recipes used as the offline answer by recipes, recipesByClassify and
     * titleSuggestions, and as the tag source for fallbackSubClassifies.
     */
    val fallbackRecipes: List<Recipe> = listOf(
        Recipe("22", "鱼香肉丝", imageUrl("yuan_ef1b8a39fa93c683e9328ae0d82bf289.jpg"), "川菜", listOf("下饭菜", "午餐"), "5.0", "1001.8万人看过", "5217.7万人收藏", "酸甜咸辣层次都在，一盘菜就能把米饭安排明白。", "中等", "10-30分钟"),
        Recipe("5070", "我家的杂酱面", imageUrl("yuan_7301948a8c24f3c2d78f23a78a399993.jpeg"), "家常菜", listOf("拌面", "主食"), "5.0", "267.4万人看过", "13.0万人收藏", "酱香浓郁，拌面拌饭都很稳。", "简单", "10-30分钟"),
        Recipe("8477", "麻婆豆腐", imageUrl("yuan_7d67be8a1735c66e062a07ee02fb1624.jpg"), "晚餐", listOf("川菜", "豆制品"), "5.0", "5706.0万人看过", "2524.7万人收藏", "麻辣鲜香，家常餐桌上的硬菜担当。", "简单", "10-30分钟"),
        Recipe("29224", "正宗新疆拌面", imageUrl("yuan_c3823cb0df5249718f6783046a3d219e.jpeg"), "家常菜", listOf("主食", "面条"), "5.0", "32.5万人看过", "9000人收藏", "筋道面条配热辣浇头，吃起来特别痛快。", "中等", "10-30分钟")
    )

    private val fallbackClassifies = listOf(
        "家常菜", "下饭菜", "主食", "午餐", "晚餐", "甜品", "川菜",
        "小吃", "凉菜", "烘焙", "汤羹", "饮品"
    )

    suspend fun recipes(page: Int = 1, size: Int = 30, keyword: String = ""): List<Recipe> = withContext(Dispatchers.IO) {
        // A linked map keeps the query order stable: current, size, then key and type when a
        // keyword is given.
        val params = linkedMapOf("current" to page.toString(), "size" to size.toString())
        if (keyword.isNotBlank()) {
            params["key"] = keyword
            params["type"] = "3"
        }
        // A network error, a non-JSON body or a non-object entry all land in getOrElse and return
        // the bundled recipes matching the keyword.
        runCatching {
            val json = JSONObject(get("$API/query", params))
            parseRecipes(json.optJSONArray("content") ?: JSONArray())
        }.getOrElse {
            fallbackBy(keyword)
        }
    }

    suspend fun classifies(): List<String> = withContext(Dispatchers.IO) {
        runCatching {
            // Entries are read with optString, so non-string items are coerced to text, and blank
            // ones are dropped.
            val json = JSONObject(get("$API/queryClassify", mapOf("current" to "1", "size" to "60")))
            val array = json.optJSONArray("content") ?: JSONArray()
            (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
        }.getOrElse { fallbackClassifies }
    }

    suspend fun subClassifies(classify: String): List<SubCategory> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(
                get(
                    "$API/querySubClassify",
                    mapOf("current" to "1", "size" to "100", "classify" to classify)
                )
            )
            val array = json.optJSONArray("content") ?: JSONArray()
            (0 until array.length()).map {
                // getJSONObject throws on a non-object entry, which abandons the whole list for
                // the local subcategories.
                val item = array.getJSONObject(it)
                SubCategory(
                    title = item.optString("cid"),
                    thumb = imageUrl(item.optString("thumb"))
                )
            }.filter { it.title.isNotBlank() }
        }.getOrElse { fallbackSubClassifies(classify) }
    }

    // An empty classify result falls back to a keyword search on the subclass, then to the bundled recipes.
    suspend fun recipesByClassify(classify: String, subclass: String, page: Int = 1, size: Int = 60): List<Recipe> = withContext(Dispatchers.IO) {
        // getOrDefault turns a failure into an empty list, so failure and an empty result both
        // take the same ifEmpty path.
        runCatching {
            val json = JSONObject(
                get(
                    "$API/queryMenuByClassify",
                    mapOf("current" to page.toString(), "size" to size.toString(), "classify" to classify, "subclass" to subclass)
                )
            )
            val array = json.optJSONArray("content") ?: JSONArray()
            parseRecipes(array)
        }.getOrDefault(emptyList()).ifEmpty {
            recipes(keyword = subclass).ifEmpty { fallbackBy(subclass) }
        }
    }

    suspend fun titleSuggestions(keyword: String): List<String> = withContext(Dispatchers.IO) {
        // A blank keyword returns an empty list without any request.
        if (keyword.isBlank()) return@withContext emptyList()
        runCatching {
            val json = JSONObject(get("$API/queryTitle", mapOf("current" to "1", "size" to "20", "key" to keyword)))
            val array = json.optJSONArray("content") ?: JSONArray()
            (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
        }.getOrElse {
            // Offline suggestions are bundled titles that contain the keyword as a substring.
            fallbackRecipes.map { recipe -> recipe.title }.filter { title -> title.contains(keyword) }
        }
    }

    /**
     * The passed recipe supplies the fallback id, title and thumb, and is shown with the sample
     * detail if the request fails.
     */
    suspend fun detail(recipe: Recipe): RecipeDetail = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(get("$API/queryById", mapOf("id" to recipe.id)))
            parseDetail(json, recipe)
        }.getOrElse { sampleDetail(recipe) }
    }

    /**
     * Entries without an id are dropped after parsing.
     */
    private fun parseRecipes(array: JSONArray): List<Recipe> =
        (0 until array.length()).map { index -> array.getJSONObject(index) }
            .map { item -> parseRecipe(item) }
            .filter { it.id.isNotBlank() }

    private fun parseRecipe(item: JSONObject): Recipe {
        val categories = splitTags(item.optString("cid"))
        // The description tries "desc", then "description", then a fixed default text.
        val description = item.optString("desc").ifBlank {
            item.optString("description")
        }.ifBlank {
            "把日常食材，做成值得记下来的味道。"
        }
        return Recipe(
            id = item.optString("id"),
            title = item.optString("title", "今日美味"),
            thumb = imageUrl(item.optString("thumb")),
            category = item.optString("zid").ifBlank { categories.firstOrNull() ?: "家常菜" },
            tags = categories,
            grade = normalizeGrade(item.optString("grade", "4.8")),
            viewText = countText(item.optLong("viewnum", 0), "看过"),
            favoriteText = countText(item.optLong("favnum", 0), "收藏"),
            description = description,
            difficulty = difficultyName(item.optString("difficulty")),
            costTime = item.optString("costtime")
        )
    }

    private fun parseDetail(item: JSONObject, fallback: Recipe): RecipeDetail {
        // optString with a default only helps when the key is absent, so ifBlank also restores a
        // present but empty id, title or thumb from the list entry.
        val recipe = parseRecipe(item).copy(
            id = item.optString("id", fallback.id).ifBlank { fallback.id },
            title = item.optString("title", fallback.title).ifBlank { fallback.title },
            thumb = imageUrl(item.optString("thumb", fallback.thumb)).ifBlank { fallback.thumb }
        )
        val names = splitBlocks(item.optString("yl"))
        val amounts = splitBlocks(item.optString("fl"))
        // Names and amounts pair by position: with three names and two amounts, the third name
        // gets the default amount, and surplus amounts are ignored.
        val ingredients = names
            .mapIndexed { index, name -> name to amounts.getOrNull(index).orEmpty().ifBlank { "适量" } }
            .ifEmpty { sampleDetail(recipe).ingredients }
        val steps = splitBlocks(item.optString("steptext")).ifEmpty { sampleDetail(recipe).steps }
        // Step images are not padded to the step count, so the two lists can differ in length.
        val stepImages = splitBlocks(item.optString("steppic")).map(::imageUrl)
        val tips = splitBlocks(item.optString("tip")).ifEmpty {
            listOf("火候和调味可按食材大小、个人口味灵活调整。")
        }
        return RecipeDetail(recipe, ingredients, steps, stepImages, tips)
    }

    /**
     * Offline subcategories have blank thumbs; other classifies get up to ten distinct tags from
     * the bundled recipes.
     */
    private fun fallbackSubClassifies(classify: String): List<SubCategory> {
        val titles = when (classify) {
            "川菜" -> listOf("鱼香肉丝", "麻婆豆腐", "水煮肉片", "宫保鸡丁", "回锅肉")
            "主食" -> listOf("面条", "米饭", "饺子", "馄饨", "包子", "饼", "粥", "炒饭")
            "家常菜" -> listOf("拌面", "包子", "便当", "饼", "炒饭", "炖菜", "红烧肉", "家常豆腐")
            "甜品" -> listOf("蛋糕", "饼干", "布丁", "甜汤", "面包", "下午茶")
            else -> fallbackRecipes.flatMap { it.tags }.distinct().take(10).ifEmpty { listOf(classify) }
        }
        return titles.map { SubCategory(title = it, thumb = "") }
    }

    /**
     * A blank key returns every bundled recipe; otherwise a recipe matches on a substring of its
     * title, category or any tag.
     */
    private fun fallbackBy(key: String): List<Recipe> =
        if (key.isBlank()) fallbackRecipes else fallbackRecipes.filter {
            it.title.contains(key) || it.category.contains(key) || it.tags.any { tag -> tag.contains(key) }
        }

    private fun get(endpoint: String, params: Map<String, String>): String {
        // Only values are URL-encoded; keys are written as given.
        val query = params.entries.joinToString("&") { "${it.key}=${encode(it.value)}" }
        return request(if (query.isBlank()) endpoint else "$endpoint?$query", null)
    }

    private fun post(endpoint: String, params: Map<String, String>): String {
        val body = params.entries.joinToString("&") { "${it.key}=${encode(it.value)}" }
        return request(endpoint, body)
    }

    /**
     * Timeouts are in milliseconds; a non-null body switches the request to a form-encoded POST.
     */
    private fun request(endpoint: String, body: String?): String {
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 10000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "ChefDiary/1.0 Android")
            if (body != null) {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                outputStream.use { it.write(body.toByteArray()) }
            }
        }
        // HttpURLConnection throws on an error status when the input stream is read, and the
        // callers' runCatching turns that into fallback data.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /**
     * Form encoding, so a space becomes "+".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}

/**
 * A full http or https URL is kept; otherwise only the last path segment is appended to the fixed
 * image host, so "a/b/x.jpg" keeps "x.jpg" and "dir/" yields an empty string.
 */
fun imageUrl(path: String): String {
    val value = path.trim()
    if (value.isBlank()) return ""
    if (value.startsWith("https://") || value.startsWith("http://")) return value
    val tail = value.substringAfterLast('/').trim()
    return if (tail.isBlank()) "" else "https://res.recipes.example/caipu/$tail"
}

/**
 * A generic detail with placeholder ingredients, steps and tips and no step images, used when
 * detail data is missing or unreachable.
 */
fun sampleDetail(recipe: Recipe): RecipeDetail = RecipeDetail(
    recipe,
    listOf("主食材" to "适量", "葱姜蒜" to "少许", "盐" to "适量", "生抽" to "1勺"),
    listOf(
        "食材洗净，切成方便入口的大小。",
        "锅中烧热少许油，先放入葱姜蒜煸香。",
        "加入主食材翻炒或焖煮至熟，按口味调味。",
        "装盘后趁热享用，也可以记录下本次口味调整。"
    ),
    emptyList(),
    listOf("调味建议少量多次加入。", "不同锅具受热差异较大，注意观察食材状态。")
)

/**
 * Splits on "#" and line breaks and strips leading numbering such as "1." or "2、"; the lookahead
 * keeps "1.5" intact.
 */
private fun splitBlocks(text: String): List<String> =
    text.split(Regex("[#\\r\\n]+")).map { it.replace(Regex("^\\d+[.、](?!\\d)\\s*"), "").trim() }.filter { it.isNotBlank() }

/**
 * Tags also split on ASCII and full-width commas, and duplicates are removed.
 */
private fun splitTags(text: String): List<String> =
    text.split(Regex("[,，#\\r\\n]+")).map { it.trim() }.filter { it.isNotBlank() }.distinct()

/**
 * Locale.CHINA fixes the decimal point, so "4.75" becomes "4.8"; non-numeric text is kept, and
 * blank text becomes "4.8".
 */
private fun normalizeGrade(text: String): String =
    text.toDoubleOrNull()?.let { String.format(Locale.CHINA, "%.1f", it) } ?: text.ifBlank { "4.8" }

/**
 * Zero or a negative value gives a fixed phrase; 12345 gives "1.2万人" plus the suffix, and 9000
 * gives "9000人" plus the suffix.
 */
private fun countText(value: Long, suffix: String): String = when {
    value <= 0 -> "好评推荐"
    value >= 10000 -> String.format(Locale.CHINA, "%.1f万人%s", value / 10000.0, suffix)
    else -> "${value}人$suffix"
}

/**
 * Codes "0" to "3" map to labels; any other value, blank included, passes through unchanged.
 */
private fun difficultyName(value: String): String = when (value) {
    "0" -> "入门"
    "1" -> "简单"
    "2" -> "中等"
    "3" -> "进阶"
    else -> value
}
