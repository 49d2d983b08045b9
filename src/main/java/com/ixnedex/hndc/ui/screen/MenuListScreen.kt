/*
 * Renders the recipes for one classify/subclass pair as a top bar, two heading lines, and either
 * an empty-state message or a two-column grid of cards. The list comes from MenuRepository inside
 * produceState. produceState starts with an empty list and fetches again whenever classify or
 * subclass changes. Navigation stays with the caller through onBack and onRecipe.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.component.AppTopBar
import com.ixnedex.hndc.ui.component.EmptyState
import com.ixnedex.hndc.ui.component.RecipeCard
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Tea

/**
 * Asks the repository for size 80 and shows whatever list it returns.
 */
@Composable
fun MenuListScreen(classify: String, subclass: String, onBack: () -> Unit, onRecipe: (Recipe) -> Unit) {
    // Third repository parameter keeps its default; only the limit is given.
    val recipes by produceState(emptyList<Recipe>(), classify, subclass) { value = MenuRepository.recipesByClassify(classify, subclass, size = 80) }
    Column(Modifier.fillMaxSize().background(Cream)) {
        // The bar title is the subclass alone, and the full pair appears in the line below.
        AppTopBar(subclass, onBack)
        Text("$classify · $subclass", modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp), color = Tea, fontSize = 13.sp)
        Text("相关菜谱", modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp), color = Ink, fontSize = 21.sp, fontWeight = FontWeight.Bold)
        // Because the state starts empty, this message also shows while the fetch is still
        // running, not only when it returns no recipes.
        if (recipes.isEmpty()) EmptyState("暂时没有菜谱", "换个分类看看，或者去搜索里试试菜名。")
        else LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize().navigationBarsPadding(), contentPadding = PaddingValues(16.dp, 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each card gets onRecipe unchanged, so the caller decides what choosing a recipe
            // does.
            items(recipes) { RecipeCard(it, onRecipe) }
        }
    }
}
