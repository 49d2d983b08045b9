/*
 * Maps a list index to the key of that item; an out-of-range index throws.
 */
package com.ixnedex.hndc

internal class CountdownScreenKeyOf<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
