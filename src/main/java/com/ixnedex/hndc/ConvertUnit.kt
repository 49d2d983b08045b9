/*
 * A unit carrying functions that map its values to and from a base value.
 */
package com.ixnedex.hndc

internal data class ConvertUnit(
    val name: String,
    val symbol: String,
    val toBase: (Double) -> Double,
    val fromBase: (Double) -> Double
)
