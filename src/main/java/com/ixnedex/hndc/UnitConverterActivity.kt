/*
 * Converts a typed number from one unit into every unit of the same category. Three remembered
 * values drive each recomposition: the category index, the unit index and the raw input text. The
 * text is filtered as it is typed, parsed by parseNumber, taken to the category's base unit by the
 * selected unit's toBase, then brought back out through each unit's fromBase in ResultPanel.
 * Categories come from converterCategories, mostly built by factorUnit with one scale factor each,
 * while temperature uses offset formulas. Each result is shown through formatNumber and can be
 * copied with its symbol.
 */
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs

/**
 * State is held with remember, not saved to the Bundle, so a recreated activity starts again at
 * the first category with input "1".
 */
class UnitConverterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { UnitConverterScreen() } }
    }

    @Composable
    private fun UnitConverterScreen() {
        // Built once and kept across recompositions; categoryIndex indexes this list and unitIndex
        // indexes the chosen category's units.
        val categories = remember { converterCategories() }
        var categoryIndex by remember { mutableIntStateOf(0) }
        var unitIndex by remember { mutableIntStateOf(0) }
        // Kept as raw text rather than a number so partial entries such as a lone "-" can stay in
        // the field; the starting "1" means results show as soon as the screen opens.
        var input by remember { mutableStateOf("1") }
        val category = categories[categoryIndex]
        // The clamp keeps the lookup in bounds even if unitIndex ever exceeds the current
        // category's units; in the shown flow a category change also resets it to 0.
        val unit = category.units[unitIndex.coerceAtMost(category.units.lastIndex)]
        // Parsed again on every recomposition; empty or malformed text gives null, and ResultPanel
        // then shows its prompt instead of rows.
        val value = parseNumber(input)

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFFAF5)),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The back button simply calls finish(), so no state is handed back to the caller.
            item { ConverterTopBar { finish() } }
            item { ConverterHero() }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Switching category resets the unit to index 0, which in every shown category
                    // is the base unit (factor 1.0 or the identity for Celsius), so the old index
                    // is never applied to a different list.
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
                        // Every edit passes through filterNumberInput first, so the field can only
                        // hold digits, dots, the two comma forms and a leading minus; anything
                        // else typed is dropped.
                        OutlinedTextField(
                            value = input,
                            onValueChange = { input = filterNumberInput(it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("数值") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                        // Scrolls sideways so the longest list, the seven length units, stays on a
                        // single line.
                        Row(
                            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The loop index is the same one stored in unitIndex, so selection and
                            // highlight come from the position in category.units.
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
                // value may be null here; ResultPanel chooses between the prompt and the result
                // rows.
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
            // The card is transparent so this gradient, like the other tools' heroes, is its face.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.horizontalGradient(listOf(Color(0xFF8E2E20), Color(0xFFC9482E))))
                    .padding(18.dp),
                verticalArrangement = Arrangement.Center
            ) {
                Text("单位转换", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                Text("长度 · 重量 · 面积 · 体积 · 温度 · 速度", color = Color.White.copy(alpha = 0.88f), fontSize = 13.sp)
            }
        }
    }

    @Composable
    private fun CategoryButton(text: String, selected: Boolean, onClick: () -> Unit) {
        // Selected and unselected states differ only in button type and fill; both call the same
        // onClick.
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
                    // For example, 1 with km selected gives base 1 × 1000 = 1000 m, and the mile
                    // row shows 1000 / 1609.344 ≈ 0.62137119. The selected unit's own row is
                    // included and reproduces the input.
                    category.units.forEach { target ->
                        val converted = target.fromBase(base)
                        // The copied text is formatted by the same formatNumber as the row and
                        // ends with the unit symbol, for example "1,000 m".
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
        // The row for the unit the user typed in gets the stronger background so the source value
        // stands out among the results.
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

    /**
     * getSystemService returns null if the service is missing, in which case the clip is skipped
     * by the safe call; the toast is shown either way.
     */
    internal fun copyText(text: String) {
        getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText("换算结果", text))
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
    }
}

private val ConverterInk = Color(0xFF2F2623)
private val ConverterMuted = Color(0xFF76625A)

/**
 * Within each category the first unit is the base: factor 1.0, or Celsius with identity lambdas.
 * Each factor is how many base units one unit equals, so 1 ft is 0.3048 m. Temperature cannot use
 * one factor because its scales are offset: 212 ℉ goes to (212 − 32) × 5 / 9 = 100 ℃, and Kelvin's
 * fromBase then gives 373.15 K.
 */
private fun converterCategories(): List<ConvertCategory> {
    return listOf(
            ConvertCategory(
                title = "长度",
                units = listOf(
                factorUnit("米", "m", 1.0),
                factorUnit("千米", "km", 1_000.0),
                    factorUnit("厘米", "cm", 0.01),
                    factorUnit("毫米", "mm", 0.001),
                    factorUnit("英寸", "in", 0.0254),
                    factorUnit("英尺", "ft", 0.3048),
                factorUnit("英里", "mi", 1_609.344)
                )
            ),
            ConvertCategory(
                title = "重量",
                units = listOf(
                factorUnit("克", "g", 1.0),
                factorUnit("千克", "kg", 1_000.0),
                    factorUnit("吨", "t", 1_000_000.0),
                    factorUnit("毫克", "mg", 0.001),
                    factorUnit("磅", "lb", 453.59237),
                factorUnit("盎司", "oz", 28.349523125)
                )
            ),
            ConvertCategory(
                title = "面积",
                units = listOf(
                factorUnit("平方米", "m²", 1.0),
                factorUnit("平方千米", "km²", 1_000_000.0),
                factorUnit("平方厘米", "cm²", 0.0001),
                factorUnit("公顷", "ha", 10_000.0),
                    factorUnit("亩", "亩", 666.6666667),
                factorUnit("平方英尺", "ft²", 0.09290304)
                )
            ),
            ConvertCategory(
                title = "体积",
                units = listOf(
                    factorUnit("升", "L", 1.0),
                    factorUnit("毫升", "mL", 0.001),
                    factorUnit("立方米", "m³", 1000.0),
                    factorUnit("立方厘米", "cm³", 0.001),
                    factorUnit("美制加仑", "gal", 3.785411784),
                    factorUnit("液量盎司", "fl oz", 0.0295735296)
                )
            ),
            ConvertCategory(
                title = "温度",
                units = listOf(
                ConvertUnit("摄氏度", "℃", { it }, { it }),
                ConvertUnit("华氏度", "℉", { (it - 32.0) * 5.0 / 9.0 }, { it * 9.0 / 5.0 + 32.0 }),
                ConvertUnit("开尔文", "K", { it - 273.15 }, { it + 273.15 })
                )
            ),
            ConvertCategory(
                title = "速度",
                units = listOf(
                factorUnit("米每秒", "m/s", 1.0),
                factorUnit("千米每小时", "km/h", 1_000.0 / 3_600.0),
                factorUnit("英里每小时", "mph", 0.44704),
                factorUnit("节", "kn", 0.514444),
                    factorUnit("英尺每秒", "ft/s", 0.3048)
                )
        )
    )
}

/**
 * toBase multiplies and fromBase divides by the same factor, so a round trip returns the input up
 * to floating-point rounding; 2500 mm → 2.5 m → 2500 mm. A factor of zero would divide by zero,
 * and none of the shown factors is zero.
 */
private fun factorUnit(name: String, symbol: String, factorToBase: Double) = ConvertUnit(
    name = name,
    symbol = symbol,
    toBase = { it * factorToBase },
    fromBase = { it / factorToBase }
)

/**
 * The index is the character's position in the new text, so a minus survives only as the very
 * first character: "-3" stays, while "3-2" becomes "32". Dots and commas are not limited in count;
 * parseNumber decides later whether the result is a valid number.
 */
private fun filterNumberInput(value: String): String {
    return value.filterIndexed { index, char ->
        char.isDigit() || char == '.' || char == '，' || char == ',' || char == '-' && index == 0
    }
}

/**
 * The full-width comma is read as a decimal point and ASCII commas are removed as grouping, so
 * "3，5" parses as 3.5 and "1,000" as 1000. Surrounding spaces are trimmed first.
 */
private fun parseNumber(value: String): Double? {
    return value.trim()
        .replace("，", ".")
        .replace(",", "")
        .toDoubleOrNull()
}

/**
 * Infinity and NaN, for example from an overflowing product, are shown as "--" rather than as a
 * number.
 */
private fun formatNumber(value: Double): String {
    if (!value.isFinite()) return "--"
    val absValue = abs(value)
    // Exact zero always takes the plain path. Nonzero magnitudes of at least one billion or below
    // one millionth switch to scientific notation with six decimals, e.g. 1609344000 →
    // "1.609344e+09".
    if (absValue != 0.0 && (absValue >= 1_000_000_000.0 || absValue < 0.000001)) {
        return String.format(Locale.CHINA, "%.6e", value)
    }
    // Up to eight decimals with trailing zeros dropped and grouped thousands, so 1609.344 shows as
    // "1,609.344"; separators follow the default locale because none is passed to DecimalFormat.
    return DecimalFormat("#,##0.########").format(value)
}
