package com.ixnedex.hndc

import androidx.compose.ui.graphics.Color
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs

private val ConverterInk = Color(0xFF2F2623)
private val ConverterMuted = Color(0xFF76625A)

/**
 * Each category's factor 1.0 unit is its base, so any pair converts through it: 1 mi → 1609.344 m
 * → 1.609344 km. Temperature is offset-based, so it uses Celsius lambdas instead of factors.
 */
private fun converterCategories(): List<ConvertCategory> {
    return listOf(
            ConvertCategory(
                name = "长度",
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
                name = "重量",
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
                name = "面积",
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
                name = "体积",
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
                name = "温度",
                units = listOf(
                ConvertUnit("摄氏度", "℃", { it }, { it }),
                ConvertUnit("华氏度", "℉", { (it - 32.0) * 5.0 / 9.0 }, { it * 9.0 / 5.0 + 32.0 }),
                ConvertUnit("开尔文", "K", { it - 273.15 }, { it + 273.15 })
                )
            ),
            ConvertCategory(
                name = "速度",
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
 * The factor is one unit's size in the base unit: 2.5 km → 2500 m on the way in, 2500 m / 1000 →
 * 2.5 km on the way out.
 */
private fun factorUnit(name: String, symbol: String, factorToBase: Double) = ConvertUnit(
    name = name,
    symbol = symbol,
    toBase = { it * factorToBase },
    fromBase = { it / factorToBase }
)

/**
 * Since && binds tighter than ||, only '-' is limited to the first position. Digits, '.', '，' and
 * ',' are kept anywhere.
 */
private fun filterNumberInput(value: String): String {
    return value.filterIndexed { index, char ->
        char.isDigit() || char == '.' || char == '，' || char == ',' || char == '-' && index == 0
    }
}

/**
 * A full-width comma is read as the decimal point while an ASCII comma is dropped as grouping:
 * "1，5" → 1.5, "1,234" → 1234.0. Text that still isn't a number gives null.
 */
private fun parseNumber(value: String): Double? {
    return value.trim()
        .replace("，", ".")
        .replace(",", "")
        .toDoubleOrNull()
}

private fun formatNumber(value: Double): String {
    // NaN and infinities show as "--" instead of a number.
    if (!value.isFinite()) return "--"
    val absValue = abs(value)
    // Zero is kept out of scientific form. Values from 1e9 up, or below 1e-6, print like 1.5e10 →
    // "1.500000e+10".
    if (absValue != 0.0 && (absValue >= 1_000_000_000.0 || absValue < 0.000001)) {
        return String.format(Locale.CHINA, "%.6e", value)
    }
    // Groups thousands and keeps up to 8 decimals: 1234.5 → "1,234.5".
    return DecimalFormat("#,##0.########").format(value)
}
