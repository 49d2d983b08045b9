/*
 * Shows a two-pane recipe category browser: a narrow list of top-level classifies on the left and
 * a three-column grid of their subclasses on the right. Both lists come from MenuRepository
 * through produceState, so they start empty and fill in once each load returns. A tap in the left
 * pane only changes the local chosen state, which changes classify and restarts the subclass load.
 * A tap on a grid cell hands the current classify and the subclass title to onSubclass.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.SubCategory
import com.ixnedex.hndc.ui.component.RemoteImage
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink

@Composable
fun CategoryScreen(onSubclass: (classify: String, subclass: String) -> Unit) {
    // produceState has no keys here, so the list loads once when the screen enters composition;
    // until it returns, the left list and the effective classify are empty.
    val classifies by produceState(emptyList<String>()) { value = MenuRepository.classifies() }
    // Until one is chosen, the first classify is shown.
    var chosen by remember { mutableStateOf("") }
    // Example: with classifies [川菜, 粤菜] and nothing tapped, classify is 川菜; before the list loads
    // it is the empty string.
    val classify = chosen.ifBlank { classifies.firstOrNull().orEmpty() }
    // Keyed on classify, so each change cancels the running load and starts a new one; the blank
    // check skips the repository while no classify is known yet.
    val subclasses by produceState(emptyList<SubCategory>(), classify) {
        value = if (classify.isBlank()) emptyList() else MenuRepository.subClassifies(classify)
    }
    Column(Modifier.fillMaxSize().background(Cream).statusBarsPadding()) {
        Text("菜谱分类", Modifier.padding(horizontal = 16.dp, vertical = 18.dp), color = Ink, fontSize = 25.sp, fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.width(96.dp).fillMaxHeight()) {
                // The highlight compares against the effective classify, not chosen, so the first
                // entry is marked before any tap.
                items(classifies) { item ->
                    Text(
                        item,
                        Modifier.fillMaxWidth().background(if (item == classify) Color.White else Cream).clickable { chosen = item }.padding(vertical = 14.dp),
                        color = if (item == classify) Chili else Ink,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // weight(1f) gives the grid all the width left over after the 96 dp left column.
            LazyVerticalGrid(
                GridCells.Fixed(3),
                Modifier.weight(1f).fillMaxHeight().background(Color.White),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(subclasses) { sub ->
                    Column(Modifier.clickable { onSubclass(classify, sub.title) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        RemoteImage(sub.thumb, sub.title, Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)))
                        Text(sub.title, Modifier.padding(top = 6.dp), color = Ink, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}
