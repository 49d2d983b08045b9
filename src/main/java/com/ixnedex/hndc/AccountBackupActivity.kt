/*
 * A Compose screen lets the user pick one device account as a local profile label and saves its
 * name, type and bind time in private SharedPreferences. The screen keeps four pieces of state in
 * remember: the permission flag, the account list, the bound record and whether the dialog is
 * shown. Asking for permission goes PurposeCard button, then the explanation dialog, then the
 * system GET_ACCOUNTS prompt, and the launcher callback reloads the list. Choosing an account
 * writes the preferences and reads them back into the bound record. Unbinding clears the whole
 * preference file.
 */
package com.ixnedex.hndc

import android.Manifest
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.ixnedex.hndc.ui.theme.ChefDiaryTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen palette as opaque ARGB literals; the 0xFF prefix is full alpha. AccountInk, AccountMuted
 * and AccountObsidian are internal, so other files in the module can use them, while the rest are
 * private to this file.
 */
private val AccountBackground = Color(0xFFFBF8F0)
private val AccountPanel = Color(0xFFFFFDF6)
internal val AccountInk = Color(0xFF332F2A)
internal val AccountMuted = Color(0xFF756D60)
private val AccountAccent = Color(0xFF6F3338)
private val AccountGold = Color(0xFFC8A84E)
internal val AccountObsidian = Color(0xFF181513)

class AccountBackupActivity : ComponentActivity() {
  // A name and type pair read from AccountManager. Data class equality lets distinct() in
  // loadAccounts drop entries whose name and type both repeat.
  internal data class DeviceAccount(
    val name: String,
    val type: String,
  )

  // The persisted binding as loadBoundAccount rebuilds it. timeMillis holds epoch milliseconds
  // from saving, or 0 when the time key is absent.
  private data class BoundAccount(
    val name: String,
    val type: String,
    val timeMillis: Long,
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent {
      ChefDiaryTheme {
        AccountBackupScreen()
      }
    }
  }

  @Composable
  private fun AccountBackupScreen() {
    // remember keeps these values across recompositions but not across activity recreation. On
    // recreation the initializers run again, rechecking the permission and rereading the
    // preferences.
    var hasPermission by remember { mutableStateOf(hasAccountPermission()) }
    var showPermissionDialog by remember { mutableStateOf(false) }
    // The list is filled only if the permission is already held at first composition. Otherwise it
    // stays empty until the launcher callback reports a grant.
    var accounts by remember { mutableStateOf(if (hasPermission) loadAccounts() else emptyList()) }
    // Read from preferences, so a binding saved in an earlier session shows on open.
    var boundAccount by remember { mutableStateOf(loadBoundAccount()) }
    // The callback stores the grant result and reloads the accounts only when granted. On denial
    // the existing list is left as it is.
    val permissionLauncher =
      rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
        if (granted) {
          accounts = loadAccounts()
          Toast.makeText(this, "已获取本机账号列表", Toast.LENGTH_SHORT).show()
        } else {
          Toast.makeText(this, "未授权，无法选择本机账号", Toast.LENGTH_SHORT).show()
        }
      }

    LazyColumn(
      modifier = Modifier
        .fillMaxSize()
        .background(AccountBackground),
      contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      item {
        AccountTopBar(onBack = { finish() })
      }
      item {
        AccountHero()
      }
      item {
        BoundAccountCard(boundAccount)
      }
      item {
        // With the permission already held, the button only refreshes the list. Otherwise it opens
        // the explanation dialog, and the system prompt is launched only from that dialog's
        // confirm button.
        PurposeCard(
          onGrant = {
            if (hasPermission) {
              accounts = loadAccounts()
            } else {
              showPermissionDialog = true
            }
          },
        )
      }
      // The list card exists only while the permission is held. An empty result still shows the
      // card, with a centred notice in place of rows.
      if (hasPermission) {
        item {
          AccountListCard(
            accounts = accounts,
            boundAccount = boundAccount,
            onSelect = { account ->
              saveBoundAccount(account)
              boundAccount = loadBoundAccount()
              Toast.makeText(this@AccountBackupActivity, "已绑定本地账号档案", Toast.LENGTH_SHORT).show()
            },
          )
        }
      }
      // The unbind button appears only when a record exists. Pressing it wipes the preferences,
      // then sets the state to null directly.
      if (boundAccount != null) {
        item {
          OutlinedButton(
            onClick = {
              clearBoundAccount()
              boundAccount = null
              Toast.makeText(this@AccountBackupActivity, "已解除绑定", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier
              .fillMaxWidth()
              .height(48.dp),
            shape = RoundedCornerShape(8.dp),
          ) {
            Text("解除绑定")
          }
        }
      }
    }

    if (showPermissionDialog) {
      // Confirm hides the dialog before launching the permission request, so it is gone when the
      // system prompt returns. Dismissing or cancelling only hides it.
      AlertDialog(
        onDismissRequest = { showPermissionDialog = false },
        title = { Text("授权本机账号列表") },
        text = { Text("用途：读取本机账号列表仅用于手动选择一个账号作为本地档案标识，便于区分本机收藏和导出备份。不会读取通讯录，不会上传账号信息，也不会进行云同步。") },
        confirmButton = {
          Button(
            onClick = {
              showPermissionDialog = false
              permissionLauncher.launch(Manifest.permission.GET_ACCOUNTS)
            },
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccountObsidian, contentColor = AccountGold),
          ) {
            Text("继续授权")
          }
        },
        dismissButton = {
          TextButton(onClick = { showPermissionDialog = false }) {
            Text("取消")
          }
        },
        shape = RoundedCornerShape(8.dp),
        containerColor = AccountPanel,
      )
    }
  }

  @Composable
  private fun AccountTopBar(onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      TextButton(onClick = onBack) {
        Text("返回")
      }
      Column {
        Text(
          text = "本地账号与备份",
          color = AccountInk,
          fontSize = 25.sp,
          fontWeight = FontWeight.Bold,
        )
        Text(
          text = "选择本机账号作为本地数据归属",
          color = AccountMuted,
          fontSize = 13.sp,
        )
      }
    }
  }

  @Composable
  private fun AccountHero() {
    Card(
      modifier = Modifier
        .fillMaxWidth()
        .height(152.dp),
      shape = RoundedCornerShape(8.dp),
      colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
      BoxWithConstraints(
        modifier = Modifier
          .fillMaxSize()
          .background(
            Brush.horizontalGradient(
              listOf(AccountAccent, Color(0xFF171819), AccountObsidian),
            ),
          ),
      ) {
        // Below 370dp of available width, the avatar shrinks from 88dp to 72dp, its glyph from
        // 38sp to 30sp and the headline from 23sp to 20sp.
        val compact = maxWidth < 370.dp
        Row(
          modifier = Modifier
            .fillMaxSize()
            .padding(18.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
          Box(
            modifier = Modifier
              .size(if (compact) 72.dp else 88.dp)
              .clip(CircleShape)
              .background(Color(0x24FFFFFF))
              .border(2.dp, AccountGold, CircleShape)
              .padding(12.dp),
            contentAlignment = Alignment.Center,
          ) {
            Text(
              text = "设",
              color = AccountGold,
              fontSize = if (compact) 30.sp else 38.sp,
              fontWeight = FontWeight.Bold,
            )
          }
          Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
              text = "本地档案标识",
              color = Color(0xFFE7DAC2),
              fontSize = 13.sp,
              fontWeight = FontWeight.Bold,
            )
            Text(
              text = "选择要作为本机数据归属的账号；不会登录云端",
              color = Color(0xFFFFF8E8),
              fontSize = if (compact) 20.sp else 23.sp,
              fontWeight = FontWeight.Bold,
              maxLines = 2,
              overflow = TextOverflow.Ellipsis,
            )
          }
        }
      }
    }
  }

  @Composable
  private fun BoundAccountCard(account: BoundAccount?) {
    ElevatedCard(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(8.dp),
      colors = CardDefaults.elevatedCardColors(containerColor = AccountPanel),
      elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.dp),
    ) {
      Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        Text(
          text = "当前本地档案",
          color = AccountInk,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
        )
        // A null record, meaning nothing saved or a blank name or type, shows placeholder text
        // instead of the account details.
        if (account == null) {
          Text(
            text = "未绑定账号。绑定后，本机收藏和导出备份会显示该账号归属。",
            color = AccountMuted,
            fontSize = 13.sp,
            lineHeight = 20.sp,
          )
        } else {
          Text(
            text = account.name,
            color = AccountAccent,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Text(
            text = account.type,
            color = AccountMuted,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Text(
            text = "绑定时间 ${formatTime(account.timeMillis)}",
            color = AccountMuted,
            fontSize = 12.sp,
          )
        }
      }
    }
  }

  @Composable
  private fun PurposeCard(onGrant: () -> Unit) {
    Card(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(8.dp),
      colors = CardDefaults.cardColors(containerColor = AccountPanel),
    ) {
      Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
      ) {
        Text(
          text = "用途说明",
          color = AccountInk,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
        )
        Text(
          text = "读取本机账号列表仅用于手动选择一个账号作为本地档案标识，便于区分本机收藏和导出备份。不会读取通讯录，不会上传账号信息，也不会进行云同步。",
          color = AccountMuted,
          fontSize = 13.sp,
          lineHeight = 20.sp,
        )
        Button(
          onClick = onGrant,
          modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
          shape = RoundedCornerShape(8.dp),
          colors = ButtonDefaults.buttonColors(containerColor = AccountObsidian, contentColor = AccountGold),
        ) {
          Text("授权并选择本机账号")
        }
      }
    }
  }

  @Composable
  private fun AccountListCard(
    accounts: List<DeviceAccount>,
    boundAccount: BoundAccount?,
    onSelect: (DeviceAccount) -> Unit,
  ) {
    Card(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(8.dp),
      colors = CardDefaults.cardColors(containerColor = AccountPanel),
    ) {
      Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        Text(
          text = "本机账号列表",
          color = AccountInk,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
        )
        if (accounts.isEmpty()) {
          Text(
            text = "未读取到可选择的系统账号。部分 Android 版本只会返回当前应用可见的账号。",
            modifier = Modifier
              .fillMaxWidth()
              .padding(vertical = 18.dp),
            color = AccountMuted,
            lineHeight = 20.sp,
            textAlign = TextAlign.Center,
          )
        } else {
          accounts.forEach { account ->
            val selected = boundAccount?.name == account.name && boundAccount.type == account.type
            Row(
              modifier = Modifier
                .fillMaxWidth()
                .background(
                  if (selected) Color(0xFFFFE5C8) else Color(0xFFFFFAF5),
                  RoundedCornerShape(8.dp),
                )
                .clickable { onSelect(account) }
                .padding(horizontal = 13.dp, vertical = 12.dp),
              verticalAlignment = Alignment.CenterVertically,
            ) {
              Column(modifier = Modifier.weight(1f)) {
                Text(
                  text = account.name,
                  color = AccountInk,
                  fontWeight = FontWeight.Bold,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
                Text(
                  text = account.type,
                  color = AccountMuted,
                  fontSize = 12.sp,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
              }
              Text(
                text = if (selected) "已绑定" else "选择",
                color = AccountAccent,
                fontWeight = FontWeight.Bold,
              )
            }
          }
        }
      }
    }
  }

  // Checks GET_ACCOUNTS at call time. This is used both for the initial state and as a guard
  // inside loadAccounts.
  private fun hasAccountPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) ==
      PackageManager.PERMISSION_GRANTED

  // The deprecated AccountManager accounts getter is suppressed. The method returns an empty list
  // without the permission. Otherwise it maps, deduplicates, then sorts by name and then type, so
  // [(b,t1),(a,t2),(a,t1),(a,t1)] becomes [(a,t1),(a,t2),(b,t1)].
  @Suppress("DEPRECATION")
  private fun loadAccounts(): List<DeviceAccount> {
    if (!hasAccountPermission()) return emptyList()
    return AccountManager.get(this)
      .accounts
      .map { DeviceAccount(name = it.name, type = it.type) }
      .distinct()
      .sortedWith(compareBy<DeviceAccount> { it.name }.thenBy { it.type })
  }

  // commit = false uses apply(), which writes to disk asynchronously. The time stamp is taken at
  // the moment of saving, not when the account was read.
  private fun saveBoundAccount(account: DeviceAccount) {
    getSharedPreferences(PREF_ACCOUNT_BACKUP, Context.MODE_PRIVATE).edit(commit = false) {
      putString(KEY_ACCOUNT_NAME, account.name)
      putString(KEY_ACCOUNT_TYPE, account.type)
      putLong(KEY_ACCOUNT_TIME, System.currentTimeMillis())
    }
  }

  // Missing keys become empty strings through orEmpty(). Both name and type must be non-blank to
  // produce a record, so a half-written pair yields null. A missing time falls back to 0L.
  private fun loadBoundAccount(): BoundAccount? {
    val prefs = getSharedPreferences(PREF_ACCOUNT_BACKUP, Context.MODE_PRIVATE)
    val name = prefs.getString(KEY_ACCOUNT_NAME, null).orEmpty()
    val type = prefs.getString(KEY_ACCOUNT_TYPE, null).orEmpty()
    val time = prefs.getLong(KEY_ACCOUNT_TIME, 0L)
    return if (name.isNotBlank() && type.isNotBlank()) {
      BoundAccount(name = name, type = type, timeMillis = time)
    } else {
      null
    }
  }

  // clear() removes every key in this preference file, not only the three account keys.
  private fun clearBoundAccount() {
    getSharedPreferences(PREF_ACCOUNT_BACKUP, Context.MODE_PRIVATE).edit(commit = false) {
      clear()
    }
  }

  // A new SimpleDateFormat is built on each call. It formats to the minute with Locale.CHINA and
  // uses the device's default time zone.
  private fun formatTime(timeMillis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(timeMillis))

  // Save, load and clear all share these names. Renaming any of them would leave earlier saved
  // values unread.
  private companion object {
    const val PREF_ACCOUNT_BACKUP = "local_account_backup"
    const val KEY_ACCOUNT_NAME = "account_name"
    const val KEY_ACCOUNT_TYPE = "account_type"
    const val KEY_ACCOUNT_TIME = "account_time"
  }
}
