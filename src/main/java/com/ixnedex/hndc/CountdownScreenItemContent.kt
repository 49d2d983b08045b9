/*
 * Renders one countdown card by index, with a delete action remembered per activity and event.
 * Deleting removes the event from activity.store, then reloads all events into the shared state,
 * then increments refresh. The reload must come after the delete, or the list would still contain
 * the removed event. An index outside items throws.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

internal class CountdownScreenItemContent(
    private val items: List<CountdownEvent>,
    private val activity: CountdownActivity,
    private val today: LocalDate,
    private val events: MutableState<List<CountdownEvent>>,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        val onDelete = remember<() -> Unit>(activity, event) {
            {
                activity.store.delete(event.id)
                events.value = activity.store.all()
                refresh.intValue = refresh.intValue + 1
            }
        }
        activity.CountdownEventCard(
            event = event,
            today = today,
            onDelete = onDelete
        )
    }
}
