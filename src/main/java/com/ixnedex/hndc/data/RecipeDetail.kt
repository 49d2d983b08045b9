/*
 * Holds one recipe with its ingredient pairs, steps, step pictures and tips.
 */
package com.ixnedex.hndc.data

data class RecipeDetail(
    val recipe: Recipe,
    val ingredients: List<Pair<String, String>>,
    val steps: List<String>,
    val stepPictures: List<String>,
    val tips: List<String>
)
