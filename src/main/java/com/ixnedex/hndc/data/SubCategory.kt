/*
 * Pairs a title with a thumb string, both plain text.
 */
package com.ixnedex.hndc.data

data class SubCategory(
    val title: String,
    val thumb: String
)
