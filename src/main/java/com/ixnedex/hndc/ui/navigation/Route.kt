/*
 * Lists the screens the app can navigate to; protocol, menu list and detail routes carry the data
 * their screen needs.
 */
package com.ixnedex.hndc.ui.navigation

import com.ixnedex.hndc.data.Recipe

sealed interface Route {
    data object Main : Route
    data object Favorites : Route
    data object Search : Route
    data class Protocol(val title: String, val url: String) : Route
    data class MenuList(val classify: String, val subclass: String) : Route
    data class Detail(val recipe: Recipe) : Route
}
