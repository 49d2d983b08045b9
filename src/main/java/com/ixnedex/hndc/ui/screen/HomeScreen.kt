/*
 * Builds the home screen as one vertically scrolling list: a hero image with a search bar, a
 * horizontally scrolling row of six category shortcuts, a "today's picks" header, and recommended
 * recipes laid out two per row. Recipes come from MenuRepository for the current page, and the
 * header's action moves to the next page, which starts a new load. Navigation is left to the three
 * callbacks passed into HomeScreen: search taps, shortcut taps with their classify and subclass
 * pair, and recipe card taps.
 */
package com.ixnedex.hndc.ui.screen

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnedex.hndc.R
import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.component.RecipeCard
import com.ixnedex.hndc.ui.component.SectionHeader
import com.ixnedex.hndc.ui.theme.Apricot
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Tea

@Composable
fun HomeScreen(
    onSearch: () -> Unit,
    onCategory: (classify: String, subclass: String) -> Unit,
    onRecipe: (Recipe) -> Unit
) {
    // Page numbers run from 1 to 6; the value is held with remember, so it goes back to 1 whenever
    // the screen leaves composition.
    var page by remember { mutableIntStateOf(1) }
    // The fallback list is shown only until the first load finishes; on a later page change the
    // producer restarts, but the previous page's list stays on screen until the new call returns.
    val recipes by produceState(MenuRepository.fallbackRecipes, page) {
        value = MenuRepository.recipes(page, 24)
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Cream),
        contentPadding = PaddingValues(bottom = 18.dp)
    ) {
        item { HomeHero(onSearch = onSearch) }
        item {
            QuickEntrances(onCategory = onCategory)
        }
        item {
            SectionHeader("今日推荐", "换一换") {
                // Cycles through pages 1 to 6 in a loop, e.g. 5 becomes 6 and 6 becomes 1, and
                // each change reloads the recipes above.
                page = if (page < 6) page + 1 else 1
            }
        }
        // Pairs the recipes into rows, so five recipes become [a, b], [c, d], [e], and each pair
        // is one lazy item.
        items(recipes.chunked(2)) { rowRecipes ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowRecipes.forEach { recipe ->
                    RecipeCard(recipe, onRecipe, Modifier.weight(1f))
                }
                // With an odd count the last row has one card, and the empty weighted spacer keeps
                // that card at half width instead of stretching across the row.
                if (rowRecipes.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun HomeHero(onSearch: () -> Unit) {
    // The image is declared before the column, so it is drawn underneath the title and search bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(282.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.recipe_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The hero reaches the top edge of the screen, so status-bar padding keeps the text below
        // the system bar.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 20.dp, top = 18.dp, end = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("厨神日记", color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("今天的灵感，从一道好菜开始", color = Tea, fontSize = 13.sp, modifier = Modifier.padding(top = 5.dp))
            // clickable comes after the top padding, so only the visible bar opens search and the
            // 22dp gap above it does not.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp)
                    .clickable(onClick = onSearch),
                shape = RoundedCornerShape(8.dp),
                color = Color.White.copy(alpha = 0.95f),
                shadowElevation = 4.dp
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Search, contentDescription = "搜索", tint = Color(0xFF6B7280), modifier = Modifier.size(18.dp))
                    Text("搜索菜名 / 食材", color = Color(0xFF6B7280), fontSize = 13.sp, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

/**
 * label is only shown on screen, while classify and subclass are passed unchanged to onCategory
 * when the shortcut is tapped.
 */
private data class QuickEntranceItem(
    val label: String,
    val classify: String,
    val subclass: String,
    @DrawableRes val iconRes: Int
)

@Composable
private fun QuickEntrances(
    onCategory: (classify: String, subclass: String) -> Unit
) {
    /**
     * The shortcuts appear on screen in the order of this list.
     */
    val quickEntrances = listOf(
        QuickEntranceItem("家常", "家常菜", "拌面", R.drawable.icon_quick_home_cooking),
        QuickEntranceItem("下饭", "下饭菜", "鱼香肉丝", R.drawable.icon_quick_rice),
        QuickEntranceItem("主食", "主食", "面条", R.drawable.icon_quick_noodles),
        QuickEntranceItem("甜品", "甜品", "蛋糕", R.drawable.icon_quick_dessert),
        QuickEntranceItem("川菜", "川菜", "麻婆豆腐", R.drawable.icon_quick_sichuan),
        QuickEntranceItem("小吃", "小吃", "饼", R.drawable.icon_quick_snack)
    )

    /**
     * The padding comes after horizontalScroll, so the 16dp margins belong to the scrolled content
     * and move along with the icons.
     */
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        quickEntrances.forEach { item ->
            QuickEntrance(item.label, item.iconRes) {
                // Sends the item's classify and subclass rather than its label, e.g. tapping "家常"
                // sends ("家常菜", "拌面").
                onCategory(item.classify, item.subclass)
            }
        }
    }
}

@Composable
private fun QuickEntrance(label: String, @DrawableRes iconRes: Int, onClick: () -> Unit) {
    // The whole column, both the circle and its label, is the tap target.
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.clip(CircleShape),
            shape = CircleShape,
            color = Apricot
        ) {
            Box(
                modifier = Modifier
                    .width(58.dp)
                    .height(58.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label is used as the content description for accessibility, and Fit with 3dp
                // padding keeps the whole icon inside the 58dp circle.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = label,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(3.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
        Text(label, color = Ink, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
    }
}
