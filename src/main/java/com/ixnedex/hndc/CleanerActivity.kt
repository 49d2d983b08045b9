package com.ixnedex.hndc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.format.Formatter
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.ComposableSingletons_CleanerActivityKt as Pieces
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val CleanerBackground = Color(0xFFFFFAF5)
private val CleanerAccent = Color(0xFFC9482E)
private val CleanerLine = Color(0xFFF0E4D9)

class CleanerActivity : ComponentActivity() {
    // One category found by a scan: the paths it removes, their total size, and whether it is chosen.
    internal data class CleanTarget(
        val title: String,
        val paths: List<File>,
        val size: Long,
        val selected: Boolean = true,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ChefDiaryTheme { CleanerScreen() } }
    }

    @Composable
    private fun CleanerScreen() {
        // Null until the first scan, so the button asks for access rather than offering a rescan.
        var targets by remember { mutableStateOf<List<CleanTarget>?>(null) }
        var busy by remember { mutableStateOf(false) }
        var freed by remember { mutableStateOf<Long?>(null) }
        var showPermissionDialog by remember { mutableStateOf(false) }
        var showCleanDialog by remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // Walking the storage and deleting can take seconds, so both run on the IO dispatcher.
        val scan = {
            busy = true
            scope.launch {
                targets = withContext(Dispatchers.IO) { scanTargets() }
                freed = null
                busy = false
            }
        }
        val current = targets.orEmpty()
        val targetRow = CleanerScanItemContent(current, this) { target ->
            targets = current.map { if (it == target) it.copy(selected = !it.selected) else it }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().background(CleanerBackground),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item { CleanerTopBar { finish() } }
            item {
                CleanerHero(
                    when {
                        busy -> "正在处理，请稍候…"
                        targets == null -> "授权后扫描手机共享存储中的可清理文件"
                        current.isEmpty() -> "没有发现可清理的文件"
                        else -> "发现 ${formatSize(current.sumOf { it.size })} 可清理"
                    }
                )
            }
            item {
                Button(
                    onClick = {
                        // Checked on every tap, so access granted in Settings counts on return.
                        if (Environment.isExternalStorageManager()) scan() else showPermissionDialog = true
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !busy,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = CleanerAccent),
                    content = if (targets == null) Pieces.grantScanButton else Pieces.rescanButton
                )
            }
            freed?.let { bytes ->
                item {
                    DoneCard(bytes, onScanAgain = { scan() }, onBack = { finish() })
                }
            }
            items(
                count = current.size,
                key = CleanerScanKeyOf({ target: CleanTarget -> target.title }, current),
                contentType = CleanerScanContentTypeOf(CleanerScanNullKey, current)
            ) { index -> targetRow(this, index) }
            if (current.isNotEmpty()) {
                item(content = Pieces.listGap)
                item {
                    val chosen = current.filter { it.selected }
                    Button(
                        onClick = { showCleanDialog = true },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = !busy && chosen.isNotEmpty(),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = deepInk)
                    ) { Text("清理选中项 ${formatSize(chosen.sumOf { it.size })}") }
                }
            }
        }

        if (showPermissionDialog) {
            AlertDialog(
                onDismissRequest = { showPermissionDialog = false },
                confirmButton = {
                    Button(
                        onClick = {
                            showPermissionDialog = false
                            startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                    Uri.parse("package:$packageName")
                                )
                            )
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = CleanerAccent),
                        content = Pieces.grantButton
                    )
                },
                dismissButton = {
                    TextButton(onClick = { showPermissionDialog = false }, content = Pieces.cancelPermissionButton)
                },
                title = Pieces.permissionTitle,
                text = Pieces.permissionText,
                containerColor = Color.White
            )
        }

        if (showCleanDialog) {
            AlertDialog(
                onDismissRequest = { showCleanDialog = false },
                confirmButton = {
                    Button(
                        onClick = {
                            showCleanDialog = false
                            val chosen = current.filter { it.selected }
                            busy = true
                            scope.launch {
                                freed = withContext(Dispatchers.IO) { clean(chosen) }
                                // What was not chosen stays listed until the next scan.
                                targets = current - chosen.toSet()
                                busy = false
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = CleanerAccent),
                        content = Pieces.startCleanButton
                    )
                },
                dismissButton = {
                    TextButton(onClick = { showCleanDialog = false }, content = Pieces.cancelCleanButton)
                },
                title = Pieces.cleanScopeTitle,
                text = Pieces.cleanScopeText,
                containerColor = Color.White
            )
        }
    }

    @Composable
    private fun CleanerTopBar(onBack: () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, content = Pieces.backButton)
            Column {
                Text("手机清理", color = deepInk, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                Text("扫描并清理缓存、安装包、日志等手机垃圾", color = mutedText, fontSize = 13.sp)
            }
        }
    }

    @Composable
    private fun CleanerHero(summary: String) {
        Card(
            modifier = Modifier.fillMaxWidth().height(152.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFE5C8))
        ) {
            Row(
                modifier = Modifier.fillMaxSize().padding(18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Pieces.heroIcon()
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("深度清理", color = deepInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(summary, color = mutedText, fontSize = 14.sp)
                }
            }
        }
    }

    @Composable
    private fun DoneCard(freed: Long, onScanAgain: () -> Unit, onBack: () -> Unit) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("清理完成，已释放 ${formatSize(freed)}", color = deepInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = onScanAgain, content = Pieces.scanAgainButton)
                    Button(
                        onClick = onBack,
                        colors = ButtonDefaults.buttonColors(containerColor = deepInk),
                        content = Pieces.doneBackButton
                    )
                }
            }
        }
    }

    @Composable
    internal fun CleanTargetRow(target: CleanTarget, onToggle: () -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .clickable(onClick = onToggle)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(target.title, color = deepInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("${target.paths.size} 项 · ${formatSize(target.size)}", color = mutedText, fontSize = 12.sp)
            }
            Surface(
                modifier = Modifier.size(26.dp).border(1.dp, CleanerLine, CircleShape),
                shape = CircleShape,
                color = if (target.selected) CleanerAccent else Color.White,
                content = if (target.selected) Pieces.checkedMark else Pieces.uncheckedMark
            )
        }
    }

    private fun formatSize(bytes: Long): String = Formatter.formatFileSize(this, bytes)

    /**
     * The app's own cache, then shared storage walked for the categories the dialogs name. Android/
     * is skipped: it holds other apps' private data. Any other file, photos, videos and documents
     * included, only keeps its folder from counting as empty.
     */
    private fun scanTargets(): List<CleanTarget> {
        val cache = listOfNotNull(cacheDir, externalCacheDir).flatMap { it.listFiles().orEmpty().asList() }
        val packages = mutableListOf<File>()
        val temporary = mutableListOf<File>()
        val logs = mutableListOf<File>()
        val thumbnails = mutableListOf<File>()
        val emptyFolders = mutableListOf<File>()
        val root = Environment.getExternalStorageDirectory()

        // True when no file lies anywhere below dir; a run of nested empty folders is listed by its
        // topmost one.
        fun walk(dir: File): Boolean {
            val emptyBelow = mutableListOf<File>()
            var empty = true
            for (file in dir.listFiles().orEmpty()) {
                when {
                    // The app's external cache is already the first category, wherever it lies.
                    dir == root && file.name == "Android" || file == externalCacheDir -> empty = false
                    file.isDirectory && file.name == ".thumbnails" -> {
                        thumbnails += file
                        empty = false
                    }
                    file.isDirectory -> if (walk(file)) emptyBelow += file else empty = false
                    else -> {
                        empty = false
                        when (file.extension.lowercase()) {
                            "apk" -> packages += file
                            "tmp", "temp" -> temporary += file
                            "log" -> logs += file
                        }
                    }
                }
            }
            if (!empty || dir == root) emptyFolders += emptyBelow
            return empty
        }
        walk(root)

        return listOf(
            "应用缓存" to cache,
            "安装包" to packages,
            "临时文件" to temporary,
            "日志文件" to logs,
            "缩略图缓存" to thumbnails,
            "空文件夹" to emptyFolders,
        ).filter { it.second.isNotEmpty() }
            .map { (title, paths) -> CleanTarget(title, paths, paths.sumOf(::sizeOf)) }
    }

    // Returns the bytes actually freed; a path that can't be deleted frees nothing.
    private fun clean(chosen: List<CleanTarget>): Long = chosen.flatMap { it.paths }.sumOf { path ->
        val size = sizeOf(path)
        if (path.deleteRecursively()) size else 0L
    }

    private fun sizeOf(path: File): Long = path.walk().filter { it.isFile }.sumOf { it.length() }

    companion object {
        internal val deepInk = Color(0xFF2F2623)
        internal val mutedText = Color(0xFF76625A)
    }
}
