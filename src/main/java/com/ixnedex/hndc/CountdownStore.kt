/*
 * Keeps countdown events as one JSON array string in private shared preferences. Each add or
 * delete reads the whole list through all(), changes it, and rewrites it through save(). all()
 * falls back to an empty list on unreadable text and drops non-object entries and ones with a
 * blank id or title.
 */
package com.ixnedex.hndc

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate

class CountdownStore(context: Context) {
    private val preferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun all(): List<CountdownEvent> {
        val rawEvents = preferences.getString(KEY_EVENTS, "[]").orEmpty()
        // Corrupt stored text yields an empty list instead of an exception.
        val array = runCatching { JSONArray(rawEvents) }.getOrElse { JSONArray() }
        return List(array.length()) { index ->
            val item = array.optJSONObject(index) ?: return@List null
            // A missing category gets the default, and missing numbers become 0; the result is
            // sorted by target day, then creation time.
            CountdownEvent(
                id = item.optString("id"),
                title = item.optString("title"),
                category = item.optString("category", "生活"),
                targetEpochDay = item.optLong("targetEpochDay"),
                createdAt = item.optLong("createdAt")
            )
        }
            .filterNotNull()
            .filter { it.id.isNotBlank() && it.title.isNotBlank() }
            .sortedWith(compareBy(CountdownEvent::targetEpochDay, CountdownEvent::createdAt))
    }

    fun add(title: String, category: String, targetDate: LocalDate) {
        val events = all().toMutableList()
        // The id joins the current millis with the count of existing events.
        events.add(
            CountdownEvent(
                id = "${System.currentTimeMillis()}_${events.size}",
                title = title,
                category = category,
                targetEpochDay = targetDate.toEpochDay(),
                createdAt = System.currentTimeMillis()
            )
        )
        save(events)
    }

    fun delete(id: String) {
        // An unknown id leaves the list unchanged but still rewrites it.
        save(all().filterNot { it.id == id })
    }

    private fun save(events: List<CountdownEvent>) {
        val array = JSONArray()
        events.forEach { event ->
            array.put(
                JSONObject()
                    .put("id", event.id)
                    .put("title", event.title)
                    .put("category", event.category)
                    .put("targetEpochDay", event.targetEpochDay)
                    .put("createdAt", event.createdAt)
            )
        }
        // apply() writes to disk asynchronously, while later reads already see the new value.
        preferences.edit().putString(KEY_EVENTS, array.toString()).apply()
    }

    private companion object {
        const val PREF_NAME = "countdown_events"
        const val KEY_EVENTS = "events"
    }
}
