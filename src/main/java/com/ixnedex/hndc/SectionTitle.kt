package com.ixnedex.hndc

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.ui.theme.Ink

// The tool screens' section heading (countdown's 我的事件, weather's 天气预警 and 未来预报).
@Composable
fun SectionTitle(title: String) {
    Text(title, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
