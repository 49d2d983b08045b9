package com.ixnedex.hndc.data

import java.util.Locale

/**
 * Absolute http(s) URLs pass through. Otherwise only the last path segment is kept, so "a/b/c.jpg"
 * becomes ".../caipu/c.jpg" and "a/b/" gives "".
 */
fun imageUrl(path: String): String {
    val value = path.trim()
    if (value.isBlank()) return ""
    if (value.startsWith("https://") || value.startsWith("http://")) return value
    val tail = value.substringAfterLast('/').trim()
    return if (tail.isBlank()) "" else "https://res.recipes.example/caipu/$tail"
}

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

private fun splitBlocks(text: String): List<String> =
    text.split(Regex("[#\\r\\n]+")).map { it.replace(Regex("^\\d+[.、]\\s*"), "").trim() }.filter { it.isNotBlank() }

private fun splitTags(text: String): List<String> =
    text.split(Regex("[,，#\\r\\n]+")).map { it.trim() }.filter { it.isNotBlank() }.distinct()

/**
 * A numeric grade keeps one decimal, so "4.75" becomes "4.8". Non-numeric text stays as it is, and
 * blank text becomes "4.8".
 */
private fun normalizeGrade(text: String): String =
    text.toDoubleOrNull()?.let { String.format(Locale.CHINA, "%.1f", it) } ?: text.ifBlank { "4.8" }

/**
 * 12345 shows as "1.2万人" plus the suffix. Zero or negative counts show fixed text.
 */
private fun countText(value: Long, suffix: String): String = when {
    value <= 0 -> "好评推荐"
    value >= 10000 -> String.format(Locale.CHINA, "%.1f万人%s", value / 10000.0, suffix)
    else -> "${value}人$suffix"
}

private fun difficultyName(value: String): String = when (value) {
    "0" -> "入门"
    "1" -> "简单"
    "2" -> "中等"
    "3" -> "进阶"
    else -> value
}
