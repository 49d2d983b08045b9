/*
 * Holds one recipe's display data, with placeholder category, rating, praise and description text
 * used when none is given.
 */
package com.ixnedex.hndc.data

/**
 * The id is the key that favorites are matched and stored by.
 */
data class Recipe(
    val id: String,
    val title: String,
    val thumb: String,
    val category: String = "家常菜",
    val tags: List<String> = emptyList(),
    val grade: String = "4.8",
    val viewText: String = "好评推荐",
    val favoriteText: String = "值得收藏",
    val description: String = "把日常食材，做成值得记下来的味道。",
    val difficulty: String = "",
    val costTime: String = ""
)
