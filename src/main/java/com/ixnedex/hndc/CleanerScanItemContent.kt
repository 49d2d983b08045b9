/*
 * Renders one cleaner row by index. The click lambda is remembered with onToggle and item as keys,
 * so it is reused across recompositions until either changes. An index outside items throws.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class CleanerScanItemContent(
    private val items: List<CleanerActivity.CleanTarget>,
    private val activity: CleanerActivity,
    private val onToggle: (CleanerActivity.CleanTarget) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val handleClick = remember<() -> Unit>(onToggle, item) { { onToggle(item) } }
        activity.CleanTargetRow(target = item, onToggle = handleClick)
    }
}
