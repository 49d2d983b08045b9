/*
 * Shows one recipe's full detail as a scrolling page: a cropped photo header with back and
 * favorite buttons, then the title, meta pills, description and three cards for ingredients, steps
 * and tips. RecipeDetailScreen loads the detail through MenuRepository and builds the page from
 * it. It uses two private helpers: RoundAction draws the circular header buttons and DetailBlock
 * wraps each titled card. Favorite state is not kept here. The caller passes it in and must update
 * it in response to onFavorite.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.R
import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.data.RecipeDetail
import com.ixnedex.hndc.data.sampleDetail
import com.ixnedex.hndc.ui.component.MetaPill
import com.ixnedex.hndc.ui.component.RemoteImage
import com.ixnedex.hndc.ui.component.SoftDivider
import com.ixnedex.hndc.ui.theme.Apricot
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Tea

/**
 * The caller owns all state for this screen. favorite only picks the heart icon and its label, so
 * the icon changes only when the caller recomposes with a new value after onFavorite or onBack
 * fires.
 */
@Composable
fun RecipeDetailScreen(
    recipe: Recipe,
    favorite: Boolean,
    onFavorite: (Recipe) -> Unit,
    onBack: () -> Unit
) {
    // The producer coroutine is keyed on recipe.id, so it restarts only when a recipe with a
    // different id is shown. While the load is pending, detail stays null.
    val detail by produceState<RecipeDetail?>(initialValue = null, recipe.id) {
        value = MenuRepository.detail(recipe)
    }
    // Sample content is shown until the loaded detail is available.
    val item = detail ?: sampleDetail(recipe)
    // The column holds just two items, the header and the whole body. Every ingredient, step and
    // tip is therefore composed together inside the second item, not lazily one row at a time.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Cream)
            .navigationBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        // Inside this 330 dp box the photo fills the space with Crop, and the button row is drawn
        // on top of it.
        item {
            Box(modifier = Modifier.fillMaxWidth().height(330.dp)) {
                RemoteImage(item.recipe.thumb, item.recipe.title, Modifier.fillMaxSize(), ContentScale.Crop)
                // statusBarsPadding pushes the buttons below the system status bar. SpaceBetween
                // puts the back button at the left edge and the favorite button at the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    RoundAction(R.drawable.ic_back, "返回", onBack)
                    // The callback passes item.recipe, which is the recipe inside the loaded or
                    // sample detail, not the recipe parameter itself.
                    RoundAction(
                        if (favorite) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline,
                        if (favorite) "取消收藏" else "收藏"
                    ) { onFavorite(item.recipe) }
                }
            }
        }

        item {
            Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 18.dp)) {
                Text(item.recipe.title, color = Ink, fontSize = 25.sp, fontWeight = FontWeight.Bold, lineHeight = 31.sp)
                Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The grade is shown with a unit suffix, for example a grade of 4.5 gives the
                    // text "4.5分".
                    MetaPill("${item.recipe.grade}分")
                    MetaPill(item.recipe.viewText)
                    // The cooking-time pill is left out entirely when costTime is blank, so the
                    // row may show only two pills.
                    if (item.recipe.costTime.isNotBlank()) MetaPill(item.recipe.costTime, Tea)
                }
                Text(
                    text = item.recipe.description,
                    modifier = Modifier.padding(top = 14.dp),
                    color = Tea,
                    fontSize = 14.sp,
                    lineHeight = 21.sp
                )

                // Each ingredient row shows a 1-based number with the pair's first value on the
                // left and its second value on the right.
                DetailBlock("食材用料") {
                    item.ingredients.forEachIndexed { index, ingredient ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the left text all the width the right text does not
                            // need. A long name is cut to one line with an ellipsis, while the
                            // right value always keeps its full width.
                            Text(
                                "${index + 1}. ${ingredient.first}",
                                modifier = Modifier.weight(1f),
                                color = Ink,
                                fontSize = 14.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Text(ingredient.second, modifier = Modifier.padding(start = 10.dp), color = Tea, fontSize = 14.sp)
                        }
                        // Dividers go only between rows. With 3 ingredients, one divider follows
                        // index 0 and one follows index 1, and none follows the last row.
                        if (index != item.ingredients.lastIndex) SoftDivider()
                    }
                }

                // Each step gets a numbered apricot circle, its text, and optionally a picture
                // underneath.
                DetailBlock("烹饪步骤") {
                    item.steps.forEachIndexed { index, step ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Surface(
                                modifier = Modifier.size(27.dp),
                                shape = CircleShape,
                                color = Apricot
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    Text("${index + 1}", color = Chili, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            Text(
                                step,
                                modifier = Modifier.padding(start = 10.dp).weight(1f),
                                color = Ink,
                                fontSize = 14.sp,
                                lineHeight = 21.sp
                            )
                        }
                        // Pictures are matched to steps by position. getOrNull guards against a
                        // shorter list, and blank entries are skipped. With 3 steps and 2
                        // pictures, step 3 shows only its text.
                        item.stepPictures.getOrNull(index)?.takeIf { it.isNotBlank() }?.let { pic ->
                            RemoteImage(
                                pic,
                                "步骤${index + 1}",
                                modifier = Modifier.fillMaxWidth().height(176.dp).clip(RoundedCornerShape(8.dp))
                            )
                        }
                    }
                }

                // Tips are plain numbered lines starting from 1. An empty list leaves only the
                // title and an empty card.
                DetailBlock("小贴士") {
                    item.tips.forEachIndexed { index, tip ->
                        Text("${index + 1}. $tip", modifier = Modifier.padding(bottom = 8.dp), color = Tea, fontSize = 14.sp, lineHeight = 21.sp)
                    }
                }
            }
        }
    }
}

/**
 * Draws a 42 dp circular button that shows iconRes at 23 dp. description becomes the icon's
 * accessibility label.
 */
@Composable
private fun RoundAction(iconRes: Int, description: String, onClick: () -> Unit) {
    // The near-opaque white fill and the shadow keep the dark icon visible over any photo.
    Surface(
        modifier = Modifier.size(42.dp).clickable(onClick = onClick),
        shape = CircleShape,
        color = Color.White.copy(alpha = 0.94f),
        shadowElevation = 3.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = description,
                modifier = Modifier.size(23.dp),
                tint = Ink
            )
        }
    }
}

/**
 * Draws a bold title and, below it, a white rounded card holding content. The 24 dp top padding is
 * what separates consecutive blocks on the page.
 */
@Composable
private fun DetailBlock(title: String, content: @Composable () -> Unit) {
    Column(modifier = Modifier.padding(top = 24.dp)) {
        Text(title, color = Ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Surface(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), shape = RoundedCornerShape(8.dp), color = Color.White, shadowElevation = 1.dp) {
            // content runs inside this padded Column, so whatever the caller emits stacks
            // vertically.
            Column(modifier = Modifier.padding(15.dp)) { content() }
        }
    }
}
