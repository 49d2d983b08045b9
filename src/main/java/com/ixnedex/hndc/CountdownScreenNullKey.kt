package com.ixnedex.hndc

// Default content type for every list item: none.
internal object CountdownScreenNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item reports the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
