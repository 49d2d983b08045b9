package com.ixnedex.hndc

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import java.time.LocalDate
import java.time.temporal.ChronoUnit

private val CountdownInk = Color(0xFF2F2623)
private val CountdownMuted = Color(0xFF76625A)
private val CountdownAccent = Color(0xFFC9482E)
private val CountdownHero = Color(0xFFFFE5C8)

class CountdownActivity : ComponentActivity() {
    val store by lazy { CountdownStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { CountdownScreen() } }
    }

    @Composable
    private fun CountdownScreen() {
        val events = remember { mutableStateOf(store.all()) }
        val refresh = remember { mutableIntStateOf(0) }
        // Each add or delete bumps refresh, so the day counts are taken again from the date then.
        val today = remember(refresh.intValue) { LocalDate.now() }
        var adding by remember { mutableStateOf(false) }
        val list = events.value
        val itemContent = CountdownScreenItemContent(list, this, today, events, refresh)

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFFAF5)),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item { CountdownTopBar { finish() } }
            item { CountdownHeroCard(count = list.size) { adding = true } }
            item(content = ComposableSingletons_CountdownActivityKt.eventsTitle)
            items(
                count = list.size,
                key = CountdownScreenKeyOf(CountdownEvent::id, list),
                contentType = CountdownScreenContentTypeOf(CountdownScreenNullKey, list)
            ) { index -> itemContent(this, index) }
        }
        if (adding) {
            AddEventDialog(events = events, refresh = refresh, onClose = { adding = false })
        }
    }

    @Composable
    private fun CountdownTopBar(onBack: () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Column {
                Text("倒数日", color = CountdownInk, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                Text("记下重要的日子，看看还有几天", color = CountdownMuted, fontSize = 13.sp)
            }
        }
    }

    @Composable
    private fun CountdownHeroCard(count: Int, onAdd: () -> Unit) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = CountdownHero)
        ) {
            Row(modifier = Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("共 $count 个事件", modifier = Modifier.weight(1f), color = CountdownInk, fontSize = 18.sp)
                Button(
                    onClick = onAdd,
                    colors = ButtonDefaults.buttonColors(containerColor = CountdownAccent)
                ) { Text("添加") }
            }
        }
    }

    @Composable
    private fun AddEventDialog(
        events: MutableState<List<CountdownEvent>>,
        refresh: MutableIntState,
        onClose: () -> Unit
    ) {
        var title by remember { mutableStateOf("") }
        var category by remember { mutableStateOf("生活") }
        var date by remember { mutableStateOf(LocalDate.now()) }
        AlertDialog(
            onDismissRequest = onClose,
            title = ComposableSingletons_CountdownActivityKt.addDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        label = ComposableSingletons_CountdownActivityKt.eventNameLabel,
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = category,
                        onValueChange = { category = it },
                        label = { Text("分类") },
                        singleLine = true
                    )
                    // The platform picker counts months from 0, LocalDate from 1.
                    OutlinedButton(onClick = {
                        DatePickerDialog(
                            this@CountdownActivity,
                            { _, year, month, day -> date = LocalDate.of(year, month + 1, day) },
                            date.year,
                            date.monthValue - 1,
                            date.dayOfMonth
                        ).show()
                    }) { Text("目标日期：$date") }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (title.isBlank()) {
                            Toast.makeText(this, "请输入事件名称", Toast.LENGTH_SHORT).show()
                        } else {
                            // A blank category falls back to the store's own default.
                            store.add(title.trim(), category.trim().ifEmpty { "生活" }, date)
                            events.value = store.all()
                            refresh.intValue = refresh.intValue + 1
                            onClose()
                        }
                    },
                    content = ComposableSingletons_CountdownActivityKt.saveButton
                )
            },
            dismissButton = {
                TextButton(onClick = onClose, content = ComposableSingletons_CountdownActivityKt.cancelButton)
            }
        )
    }

    @Composable
    internal fun CountdownEventCard(event: CountdownEvent, today: LocalDate, onDelete: () -> Unit) {
        val days = ChronoUnit.DAYS.between(today, event.targetDate)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(event.title, color = CountdownInk, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text("${event.category} · ${event.targetDate}", color = CountdownMuted, fontSize = 12.sp)
                    Text(
                        when {
                            days > 0 -> "还有 $days 天"
                            days == 0L -> "今天"
                            else -> "已过 ${-days} 天"
                        },
                        color = CountdownAccent,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Button(
                    onClick = onDelete,
                    colors = ButtonDefaults.buttonColors(containerColor = CountdownAccent),
                    content = ComposableSingletons_CountdownActivityKt.deleteButton
                )
            }
        }
    }
}
