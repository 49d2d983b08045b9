/*
 * One countdown entry; targetDate turns the stored epoch-day count back into a LocalDate.
 */
package com.ixnedex.hndc

import java.time.LocalDate

data class CountdownEvent(
    val id: String,
    val title: String,
    val category: String,
    val targetEpochDay: Long,
    val createdAt: Long
) {
    val targetDate: LocalDate
        get() = LocalDate.ofEpochDay(targetEpochDay)
}
