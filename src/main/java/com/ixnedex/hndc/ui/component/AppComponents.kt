/*
 * Draws the reusable pieces of the app's screens in Compose, coloured from the shared theme.
 * Network pictures flow from loadBitmap, which RemoteImage runs on the IO dispatcher, into
 * RecipeCard and RecipeRow. Both of those also use RecipeFacts for their one-line summary. None of
 * these composables keeps navigation or selection state: the selected tab, the back action and the
 * click handlers all come from the caller, which must update its own state when a callback fires.
 */
package com.ixnedex.hndc.ui.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.R
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.theme.Apricot
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Line
import com.ixnedex.hndc.ui.theme.Tea
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloads and decodes the image; any failure yields null.
fun loadBitmap(url: String): Bitmap? = runCatching {
    (URL(url).openConnection() as HttpURLConnection).run {
        // Timeouts are in milliseconds, so up to 8 s to connect and 10 s for a read. Hitting
        // either one throws, and runCatching turns that into null.
        connectTimeout = 8000
        readTimeout = 10000
        // Request properties must be set before the connection opens, which happens when
        // inputStream is first read below.
        setRequestProperty("User-Agent", "ChefDiary/1.0 Android")
        // An error status makes inputStream throw, and decodeStream returns null for bytes it
        // cannot decode, so both cases end as null. use closes the stream once decoding finishes.
        inputStream.use(BitmapFactory::decodeStream)
    }
}.getOrNull()

// The url is the key, so a new url drops the old picture and loads again; until a bitmap arrives,
// and for a blank url or a failed load, a plain apricot block stands in its place.
@Composable
fun RemoteImage(url: String, contentDescription: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    // The producer coroutine is cancelled when this composable leaves the composition, and it is
    // relaunched whenever url changes.
    val bitmap by produceState<Bitmap?>(null, url) {
        // A blank url skips the network entirely. The download and decode run off the main thread,
        // and only the result is written back to the state.
        value = if (url.isBlank()) null else withContext(Dispatchers.IO) { loadBitmap(url) }
    }
    // The same modifier goes to both the Image and the placeholder Box, so the caller's size and
    // clip apply to whichever one is shown.
    bitmap?.let { Image(it.asImageBitmap(), contentDescription, modifier, contentScale = contentScale) }
        ?: Box(modifier.background(Apricot))
}

// Tab order is the index ChefDiaryApp reads: 0 首页, 1 分类, 2 工具, 3 我的.
private val bottomTabs = listOf("首页" to Icons.Default.Home, "分类" to Icons.Default.Menu, "工具" to Icons.Default.Build, "我的" to Icons.Default.Person)

/**
 * Highlights the tab whose index equals selectedTab, and a value outside 0..3 highlights none. A
 * tap only reports its index, so the highlight moves only once the caller passes that index back
 * as selectedTab.
 */
@Composable
fun ChefBottomBar(selectedTab: Int, onSelected: (Int) -> Unit) {
    NavigationBar(containerColor = Color.White) {
        // Each Pair destructures into its label and icon. The visible label already names the tab,
        // so the icon gets no description of its own.
        bottomTabs.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = selectedTab == index,
                onClick = { onSelected(index) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(selectedIconColor = Chili, selectedTextColor = Chili, indicatorColor = Apricot, unselectedIconColor = Tea, unselectedTextColor = Tea),
            )
        }
    }
}

@Composable
fun AppTopBar(title: String, onBack: () -> Unit) {
    // statusBarsPadding keeps the row below the status bar when the app draws behind it.
    Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 6.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(painterResource(R.drawable.ic_back), contentDescription = "返回", modifier = Modifier.size(23.dp), tint = Ink)
        }
        // The title is held to one line with an ellipsis, so a long name cannot make the bar
        // taller.
        Text(title, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun SectionHeader(title: String, action: String, onAction: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title's weight takes all the free width, which pushes the action text to the right
        // end.
        Text(title, Modifier.weight(1f), color = Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        // Because the padding comes after clickable, the 4 dp around the action text is part of
        // the tap area.
        Text(action, Modifier.clickable(onClick = onAction).padding(4.dp), color = Chili, fontSize = 13.sp)
    }
}

// A two-column grid card: the picture on top, then the title and the recipe's grade and time.
@Composable
fun RecipeCard(recipe: Recipe, onRecipe: (Recipe) -> Unit, modifier: Modifier = Modifier) {
    // The whole card is one click target that hands the recipe back to the caller.
    Surface(onClick = { onRecipe(recipe) }, modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 1.dp) {
        Column {
            // The fixed 118 dp height and the default Crop give every card's picture the same
            // size, whatever the image's shape.
            RemoteImage(recipe.thumb, recipe.title, Modifier.fillMaxWidth().height(118.dp))
            Text(recipe.title, Modifier.padding(start = 10.dp, top = 8.dp, end = 10.dp), color = Ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            RecipeFacts(recipe, Modifier.padding(start = 10.dp, top = 3.dp, end = 10.dp, bottom = 10.dp))
        }
    }
}

// The favourites list's row: a square picture beside the title, summary and facts.
@Composable
fun RecipeRow(recipe: Recipe, onRecipe: (Recipe) -> Unit, modifier: Modifier = Modifier) {
    Surface(onClick = { onRecipe(recipe) }, modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 1.dp) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The clip travels inside the modifier, so the apricot placeholder is rounded as well
            // as the picture.
            RemoteImage(recipe.thumb, recipe.title, Modifier.size(78.dp).clip(RoundedCornerShape(8.dp)))
            // weight(1f) gives the text column the width left after the 78 dp picture, which is
            // what lets the ellipses cut in.
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(recipe.title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(recipe.description, Modifier.padding(top = 3.dp), color = Tea, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                RecipeFacts(recipe, Modifier.padding(top = 3.dp))
            }
        }
    }
}

// A blank cost time (the server may send none) leaves just the grade and view count.
@Composable
private fun RecipeFacts(recipe: Recipe, modifier: Modifier) {
    // The grade always carries the 分 suffix, so it is never blank and at least one fact remains.
    // For example, grade 9, viewText "120" and a blank costTime give "9分 · 120".
    val facts = listOf("${recipe.grade}分", recipe.viewText, recipe.costTime).filter { it.isNotBlank() }
    Text(facts.joinToString(" · "), modifier, color = Tea, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
fun EmptyState(title: String, message: String) {
    // The column centres its title and message horizontally inside generous padding.
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // The message is also text-centred, so it stays centred when it wraps onto several lines.
        Text(message, Modifier.padding(top = 6.dp), color = Tea, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
fun MetaPill(text: String, color: Color = Chili) {
    // The Int form of RoundedCornerShape is a percentage, and 50 fully rounds both ends into a
    // pill.
    Surface(shape = RoundedCornerShape(50), color = Apricot) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = color, fontSize = 12.sp)
    }
}

@Composable
fun SoftDivider() {
    // Uses the theme's Line colour so dividers match across screens.
    HorizontalDivider(color = Line)
}
