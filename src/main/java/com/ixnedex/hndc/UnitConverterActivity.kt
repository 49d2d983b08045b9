package com.ixnedex.hndc

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme

class UnitConverterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { UnitConverterScreen() } }
    }

    @Composable
    private fun UnitConverterScreen() {
        // The category list is built once and reused across recompositions. categoryIndex indexes
        // into it.
        val categories = remember { converterCategories() }
        // These values are kept with remember, not saved state, so the category, unit and input go
        // back to their defaults when the activity is recreated.
        var categoryIndex by remember { mutableIntStateOf(0) }
        var unitIndex by remember { mutableIntStateOf(0) }
        // Starting at "1" means the result panel opens showing one of the first unit in every
        // other unit of the first category.
        var input by remember { mutableStateOf("1") }
        val category = categories[categoryIndex]
        // Clamps a stale unitIndex to the current category's last unit, so a category with fewer
        // units still yields a valid unit. This assumes every category has at least one unit.
        val unit = category.units[unitIndex.coerceAtMost(category.units.lastIndex)]
        // Null means the text could not be read as a number. ResultPanel then shows the hint
        // instead of result rows.
        val value = parseNumber(input)

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFFAF5)),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Back closes this activity instead of navigating inside the screen.
            item { ConverterTopBar { finish() } }
            item { ConverterHero() }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(categories.size) { index ->
                        CategoryButton(
                            text = categories[index].title,
                            selected = categoryIndex == index,
                            onClick = {
                                categoryIndex = index
                                unitIndex = 0
                            }
                        )
                    }
                }
            }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("输入数值", color = ConverterInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                Text("选择原单位后自动换算", color = ConverterMuted, fontSize = 12.sp)
                            }
                            Text(category.title, color = Color(0xFFC9482E), fontWeight = FontWeight.Bold)
                        }
                        OutlinedTextField(
                            value = input,
                            onValueChange = { input = filterNumberInput(it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("数值") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                        // The unit buttons scroll sideways rather than wrap, so a long unit list
                        // stays on one line.
                        Row(
                            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            category.units.forEachIndexed { index, item ->
                                UnitButton(
                                    text = "${item.name} ${item.symbol}",
                                    selected = unitIndex == index,
                                    onClick = { unitIndex = index }
                                )
                            }
                        }
                    }
                }
            }
            item {
                ResultPanel(
                    category = category,
                    unit = unit,
                    value = value,
                    onCopy = { copyText(it) }
                )
            }
        }
    }

    @Composable
    private fun ConverterTopBar(onBack: () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Column {
                Text("单位转换", color = ConverterInk, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                Text("长度、重量、温度等常用单位本地换算", color = ConverterMuted, fontSize = 13.sp)
            }
        }
    }

    @Composable
    private fun ConverterHero() {
        Card(
            modifier = Modifier.fillMaxWidth().height(152.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent)
        ) {

        }
    }

    @Composable
    private fun CategoryButton(text: String, selected: Boolean, onClick: () -> Unit) {
        if (selected) {
            Button(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC9482E))
            ) { Text(text) }
        } else {
            OutlinedButton(onClick = onClick, shape = RoundedCornerShape(14.dp)) { Text(text) }
        }
    }

    @Composable
    private fun UnitButton(text: String, selected: Boolean, onClick: () -> Unit) {
        if (selected) {
            Button(
                onClick = onClick,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF63885C))
            ) { Text(text, fontSize = 13.sp) }
        } else {
            OutlinedButton(onClick = onClick, shape = RoundedCornerShape(12.dp)) {
                Text(text, fontSize = 13.sp)
            }
        }
    }

    @Composable
    private fun ResultPanel(
        category: ConvertCategory,
        unit: ConvertUnit,
        value: Double?,
        onCopy: (String) -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("换算结果", color = ConverterInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (value == null) {
                    Text(
                        "请输入有效数字，支持小数和负数。",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                        color = ConverterMuted,
                        textAlign = TextAlign.Center
                    )
                } else {
                    // Convert through the category's base unit
                    val base = unit.toBase(value)
                    // Every unit of the category gets a row, including the selected one. For an
                    // input of 2, base is unit.toBase(2), and the selected unit's own row shows
                    // fromBase of that base, which should read about 2 again.
                    category.units.forEach { target ->
                        val converted = target.fromBase(base)
                        ResultRow(
                            unit = target,
                            value = converted,
                            highlighted = target == unit,
                            onCopy = { onCopy("${formatNumber(converted)} ${target.symbol}") }
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun ResultRow(unit: ConvertUnit, value: Double, highlighted: Boolean, onCopy: () -> Unit) {
        val background = if (highlighted) Color(0xFFFFE5C8) else Color(0xFFFFFAF5)
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(background, RoundedCornerShape(14.dp))
                .padding(horizontal = 13.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(unit.name, color = ConverterInk, fontWeight = FontWeight.Bold)
                Text(unit.symbol, color = ConverterMuted, fontSize = 12.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    formatNumber(value),
                    color = Color(0xFFC9482E),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                TextButton(onClick = onCopy) { Text("复制") }
            }
        }
    }

    private fun copyText(text: String) {
        getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("换算结果", text))
        // The toast confirms the copy, because the copy buttons give no other visible feedback.
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
    }
}
