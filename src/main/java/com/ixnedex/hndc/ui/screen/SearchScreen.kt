/*
 * Runs the recipe search screen: a text field with a search action, and below it either a list of
 * title suggestions or a two-column grid of matching recipes. The keyword state follows every
 * keystroke and drives the suggestion query. The searched state changes only through search and
 * drives the result query. Comparing the trimmed keyword with searched decides which list is
 * shown.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.data.MenuRepository
import com.ixnedex.hndc.data.Recipe
import com.ixnedex.hndc.ui.component.AppTopBar
import com.ixnedex.hndc.ui.component.RecipeCard
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink

@Composable
fun SearchScreen(onBack: () -> Unit, onRecipe: (Recipe) -> Unit) {
    var keyword by remember { mutableStateOf("") }
    // The keyword last searched; while the field differs from it, suggestions show instead of results.
    var searched by remember { mutableStateOf("") }
    // Keyed on keyword, so every edit, including clearing the field, restarts the suggestion
    // query.
    val suggestions by produceState(emptyList<String>(), keyword) { value = MenuRepository.titleSuggestions(keyword) }
    val results by produceState(emptyList<Recipe>(), searched) {
        // Queries with searched, which is already trimmed, rather than the live keyword; a blank
        // search gives an empty grid without calling the repository.
        value = if (searched.isBlank()) emptyList() else MenuRepository.recipes(keyword = searched)
    }
    // Sets both states together so that keyword.trim() equals searched afterwards and the result
    // grid replaces the suggestions. Example: searching " 麻 " stores keyword " 麻 " and searched
    // "麻".
    val search = { text: String ->
        keyword = text
        searched = text.trim()
    }
    Column(Modifier.fillMaxSize().background(Cream)) {
        AppTopBar("搜索菜谱", onBack)
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = keyword,
                onValueChange = { keyword = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("搜索菜名 / 食材") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search(keyword) }),
            )
            // The button and the keyboard's search action both search the current field text.
            Button(onClick = { search(keyword) }, modifier = Modifier.padding(start = 10.dp), colors = ButtonDefaults.buttonColors(containerColor = Chili)) {
                Text("搜索")
            }
        }
        // On first entry both states are empty, so the empty result grid shows rather than
        // suggestions; typing any character switches to suggestions until the next search.
        if (keyword.trim() != searched) LazyColumn(Modifier.fillMaxSize().navigationBarsPadding(), contentPadding = PaddingValues(vertical = 8.dp)) {
            // Tapping a suggestion searches its full title, which also puts that title in the
            // field.
            items(suggestions) { title ->
                Text(title, Modifier.fillMaxWidth().clickable { search(title) }.padding(horizontal = 18.dp, vertical = 12.dp), color = Ink, fontSize = 15.sp)
            }
        }
        else LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize().navigationBarsPadding(), contentPadding = PaddingValues(16.dp, 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(results) { RecipeCard(it, onRecipe) }
        }
    }
}
