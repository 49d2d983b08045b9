/*
 * Groups the conversion units listed under one title.
 */
package com.ixnedex.hndc

internal data class ConvertCategory(
    val title: String,
    val units: List<ConvertUnit>
)
