/*
 * Shows the caller's favourite recipes as a scrolling list on a cream background beneath a top
 * bar, whose back action is forwarded to onBack. The screen keeps no state of its own, so it
 * redraws whenever the caller passes a new list, and a tapped row hands its recipe to onRecipe.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.component.AppTopBar
import com.ixnedex.hndc.ui.component.EmptyState
import com.ixnedex.hndc.ui.component.RecipeRow
import com.ixnedex.hndc.ui.theme.Cream

/**
 * An empty list shows EmptyState in place of the LazyColumn. Otherwise rows are spaced 10dp apart,
 * plus each row's 2dp bottom padding, so they sit about 12dp apart. navigationBarsPadding keeps
 * the last row above the system navigation bar.
 */
@Composable
fun FavoritesScreen(recipes:List<Recipe>, onBack:()->Unit, onRecipe:(Recipe)->Unit){Column(Modifier.fillMaxSize().background(Cream)){AppTopBar("我的收藏",onBack); if(recipes.isEmpty()) EmptyState("还没有收藏","在菜谱详情点击爱心，喜欢的菜会收进这里。") else LazyColumn(Modifier.fillMaxSize().navigationBarsPadding(), contentPadding=PaddingValues(horizontal=16.dp,vertical=12.dp), verticalArrangement=Arrangement.spacedBy(10.dp)){items(recipes){recipe->RecipeRow(recipe,onRecipe,Modifier.padding(bottom=2.dp))}}}}
