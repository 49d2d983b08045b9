/*
 * Stores the user's consent flag and a list of favorite recipes in a private shared-preferences
 * file. Each toggle writes the favorites twice: as a JSON array of full recipe objects and as a
 * set of ids. Reads use the JSON array first. When that array is empty or won't parse, reads match
 * the id set against MenuRepository.fallbackRecipes instead.
 */
package com.ixnedex.hndc.data

import android.content.Context
import androidx.core.content.edit
import org.json.JSONArray
import org.json.JSONObject

class PreferenceStore(context: Context) {
    private val prefs = context.getSharedPreferences("chef_diary", Context.MODE_PRIVATE)

    /**
     * Returns false until setConsent has been called.
     */
    fun hasConsent(): Boolean = prefs.getBoolean("consent", false)

    fun setConsent(value: Boolean) {
        prefs.edit { putBoolean("consent", value) }
    }

    fun favoriteRecipes(): List<Recipe> {
        val json = prefs.getString("favorite_recipes", "[]") ?: "[]"
        // A malformed stored string makes the parse fail, which yields an empty list instead of an
        // exception.
        val legacy = runCatching {
            JSONArray(json).let { array ->
                buildList {
                    for (index in 0 until array.length()) {
                        add(toRecipe(array.getJSONObject(index)))
                    }
                }
            }
        }.getOrDefault(emptyList())
        if (legacy.isNotEmpty()) return legacy

        // Without stored recipes, resolve the saved ids against the built-in recipes.
        val ids = prefs.getStringSet("favorites", emptySet()).orEmpty()
        // The result follows the order of fallbackRecipes, not the order in which the ids were
        // saved. Ids with no matching built-in recipe are dropped.
        return MenuRepository.fallbackRecipes.filter { ids.contains(it.id) }
    }

    fun toggleFavorite(recipe: Recipe) {
        val current = favoriteRecipes().toMutableList()
        // Recipes are matched by id only, so a changed copy of an existing favorite still counts
        // as already saved.
        val index = current.indexOfFirst { it.id == recipe.id }
        if (index >= 0) {
            current.removeAt(index)
        } else {
            // New favorites go to the front, so the stored list runs newest first.
            current.add(0, recipe)
        }
        val array = JSONArray()
        current.forEach { array.put(it.toJson()) }
        // Both keys are written in one edit, which keeps the id set in step with the JSON list.
        prefs.edit {
            putString("favorite_recipes", array.toString())
            putStringSet("favorites", current.map { it.id }.toSet())
        }
    }

    private fun Recipe.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("thumb", thumb)
        .put("category", category)
        .put("tags", JSONArray(tags))
        .put("grade", grade)
        .put("viewText", viewText)
        .put("favoriteText", favoriteText)
        .put("description", description)
        .put("difficulty", difficulty)
        .put("costTime", costTime)

    /**
     * A missing id, title or thumb becomes an empty string, and the other fields fall back to the
     * same defaults that Recipe declares.
     */
    private fun toRecipe(json: JSONObject): Recipe {
        val tagsJson = json.optJSONArray("tags") ?: JSONArray()
        return Recipe(
            id = json.optString("id"),
            title = json.optString("title"),
            thumb = json.optString("thumb"),
            category = json.optString("category", "家常菜"),
            tags = (0 until tagsJson.length()).map { tagsJson.optString(it) }.filter { it.isNotBlank() },
            grade = json.optString("grade", "4.8"),
            viewText = json.optString("viewText", "好评推荐"),
            favoriteText = json.optString("favoriteText", "值得收藏"),
            description = json.optString("description", "把日常食材，做成值得记下来的味道。"),
            difficulty = json.optString("difficulty"),
            costTime = json.optString("costTime")
        )
    }
}
