/*
 * Hosts a single Compose app that keeps its own back stack as a list of Route values and renders
 * only the last entry. On startup a splash shows for 900 ms. A consent dialog sits over the splash
 * until the user agrees, and that choice is persisted through PreferenceStore. Protocol routes
 * skip both gates so pages linked from the consent dialog can open. Route.Main is a four-tab
 * scaffold, other routes are full screens pushed by navigate and popped by goBack or system back,
 * and favorites are reloaded from the store after every toggle.
 */
package com.ixnedex.hndc

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixnedex.hndc.data.PRIVACY_PROTOCOL_URL
import com.ixnedex.hndc.data.PreferenceStore
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.component.ChefBottomBar
import com.ixnedex.hndc.ui.navigation.Route
import com.ixnedex.hndc.ui.screen.CategoryScreen
import com.ixnedex.hndc.ui.screen.ConsentDialog
import com.ixnedex.hndc.ui.screen.FavoritesScreen
import com.ixnedex.hndc.ui.screen.HomeScreen
import com.ixnedex.hndc.ui.screen.MenuListScreen
import com.ixnedex.hndc.ui.screen.ProfileScreen
import com.ixnedex.hndc.ui.screen.ProtocolScreen
import com.ixnedex.hndc.ui.screen.RecipeDetailScreen
import com.ixnedex.hndc.ui.screen.SearchScreen
import com.ixnedex.hndc.ui.screen.SplashScreen
import com.ixnedex.hndc.ui.screen.ToolsScreen
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import com.ixnedex.hndc.ui.theme.Cream
import kotlinx.coroutines.delay

// Edge to edge: the hero and the profile header draw behind the status bar and pad their own text.
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Edge-to-edge is enabled before setContent, so every screen is laid out under the system
        // bars from its first frame.
        setContent { ChefDiaryTheme { ChefDiaryApp() } }
    }
}

/**
 * Routing state lives here and is handed to screens only as callbacks, so no screen touches the
 * back stack directly.
 */
@Composable
fun ChefDiaryApp() {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // The store is created once per composition and shared by the consent flag, the initial
    // favorites and every toggle.
    val preferenceStore = remember { PreferenceStore(context) }
    // Only the splash flag and the selected tab use rememberSaveable. After the activity is
    // recreated, consent is re-read from the store, favorites are reloaded and the stack restarts
    // at Main.
    var showSplash by rememberSaveable { mutableStateOf(true) }
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var showConsent by remember { mutableStateOf(!preferenceStore.hasConsent()) }
    var favorites by remember { mutableStateOf(preferenceStore.favoriteRecipes()) }
    var showProtocolTitlePrompt by remember { mutableStateOf(false) }
    // The stack starts with Main, and goBack never pops the last entry, so routes.last() always
    // has an element.
    val routes = remember { mutableStateListOf<Route>(Route.Main) }
    val route = routes.last()

    // Keyed on Unit, the delay runs once when the composable enters composition. A recomposition
    // does not restart the 900 ms timer.
    LaunchedEffect(Unit) {
        delay(900)
        showSplash = false
    }

    // When only Main remains, the handler is disabled and system back falls through to the
    // activity's default handling.
    BackHandler(enabled = routes.size > 1) {
        goBack(routes)
    }

    // Excluding Protocol lets the consent dialog push a protocol page over itself. Going back pops
    // that page, and because showConsent is still true, the dialog returns.
    if (showConsent && route !is Route.Protocol) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            SplashScreen()
            ConsentDialog(
                onProtocol = { title, url -> openProtocol(routes, title, url) },
                onAgree = {
                    preferenceStore.setConsent(true)
                    showConsent = false
                    showSplash = false
                },
                onExit = { activity?.finish() },
            )
        }
    } else if (showSplash && route !is Route.Protocol) {
        SplashScreen()
    } else {
        when (route) {
            Route.Main -> Scaffold(
                bottomBar = {
                    ChefBottomBar(
                        selectedTab = selectedTab,
                        onSelected = {
                            selectedTab = it
                            routes.clear()
                            routes.add(Route.Main)
                        },
                    )
                },
                containerColor = Cream,
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
                    // Any value other than 0, 1 or 2 falls through to the profile tab.
                    when (selectedTab) {
                        0 -> HomeScreen(
                            onSearch = { navigate(routes, Route.Search) },
                            onCategory = { classify, subclass -> navigate(routes, Route.MenuList(classify, subclass)) },
                            onRecipe = { navigate(routes, Route.Detail(it)) },
                        )
                        1 -> CategoryScreen { classify, subclass ->
                            navigate(routes, Route.MenuList(classify, subclass))
                        }
                        2 -> ToolsScreen()
                        else -> ProfileScreen(
                            favoriteCount = favorites.size,
                            onFavorites = { navigate(routes, Route.Favorites) },
                            onAccountBackup = { context.startActivity(Intent(context, AccountBackupActivity::class.java)) },
                            onProtocol = { title, url -> openProtocol(routes, title, url) },
                            onAbout = { showProtocolTitlePrompt = true },
                        )
                    }
                }
            }
            is Route.Search -> SearchScreen(
                onBack = { goBack(routes) },
                onRecipe = { navigate(routes, Route.Detail(it)) },
            )
            is Route.MenuList -> MenuListScreen(
                classify = route.classify,
                subclass = route.subclass,
                onBack = { goBack(routes) },
                onRecipe = { navigate(routes, Route.Detail(it)) },
            )
            is Route.Detail -> RecipeDetailScreen(
                recipe = route.recipe,
                favorite = favorites.any { it.id == route.recipe.id },
                onFavorite = { recipe -> toggleFavorite(preferenceStore, recipe) { favorites = it } },
                onBack = { goBack(routes) },
            )
            // This screen receives the same list object that the detail toggle replaces. A change
            // made in detail appears here after going back.
            Route.Favorites -> FavoritesScreen(
                recipes = favorites,
                onBack = { goBack(routes) },
                onRecipe = { navigate(routes, Route.Detail(it)) },
            )
            is Route.Protocol -> ProtocolScreen(
                title = route.title,
                url = route.url,
                onBack = { goBack(routes) },
            )
        }
    }

    // The confirm slot's button only closes the prompt. The dismiss slot's button pushes the
    // privacy protocol route and then closes the prompt.
    if (showProtocolTitlePrompt) {
        AlertDialog(
            onDismissRequest = { showProtocolTitlePrompt = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showProtocolTitlePrompt = false
                    },
                ) {
                    Text("取消")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        openProtocol(routes, "隐私协议", PRIVACY_PROTOCOL_URL)
                        showProtocolTitlePrompt = false
                    },
                ) {
                    Text("确定")
                }
            },
            title = { Text("隐私协议") },
            text = { Text("是否查看隐私协议？") },
        )
    }
}

/**
 * Pushing onto the snapshot state list triggers recomposition, and the new last entry becomes the
 * visible screen.
 */
private fun navigate(routes: MutableList<Route>, route: Route) {
    routes.add(route)
}

/**
 * The size guard keeps Main as the floor of the stack, even when a screen's onBack fires at depth
 * one.
 */
private fun goBack(routes: MutableList<Route>) {
    if (routes.size > 1) {
        routes.removeAt(routes.lastIndex)
    }
}

/**
 * Protocol pages are ordinary stack entries, so back from one returns to whichever screen or
 * dialog opened it.
 */
private fun openProtocol(routes: MutableList<Route>, title: String, url: String) {
    navigate(routes, Route.Protocol(title, url))
}

/**
 * After the toggle, the list is re-read from the store rather than edited locally. UI state
 * therefore always matches what was persisted, for example after toggling the same recipe twice.
 */
private fun toggleFavorite(
    preferenceStore: PreferenceStore,
    recipe: Recipe,
    updateFavorites: (List<Recipe>) -> Unit,
) {
    preferenceStore.toggleFavorite(recipe)
    updateFavorites(preferenceStore.favoriteRecipes())
}
