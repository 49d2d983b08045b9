/*
 * Builds the profile tab as one scrolling list: a red header with the logo, a title and two
 * tappable figures, then a section label and five tappable setting rows. The screen holds no
 * state. favoriteCount comes from the caller and is shown twice, in the header figure and in the
 * favorites row subtitle. Every tap is passed on to a caller-supplied lambda. Metric and
 * ServiceRow are private helpers, so the figures and the rows each share one look.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.R
import com.ixnedex.hndc.data.PRIVACY_PROTOCOL_URL
import com.ixnedex.hndc.data.USER_PROTOCOL_URL
import com.ixnedex.hndc.ui.theme.Apricot
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink
import com.ixnedex.hndc.ui.theme.Tea

/**
 * Navigation belongs to the caller. onFavorites is wired to both the header count and the
 * favorites row, and onAbout to both the version figure and the about row, so each of those
 * destinations has two entry points.
 */
@Composable
fun ProfileScreen(
    favoriteCount: Int,
    onFavorites: () -> Unit,
    onAccountBackup: () -> Unit,
    onProtocol: (title: String, url: String) -> Unit,
    onAbout: () -> Unit
) {
    // Each section is its own item, so the header scrolls away with the rows rather than staying
    // pinned.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Cream)
    ) {
        item {
            // The band's height is fixed at 226dp, so the status-bar padding applied inside is
            // taken out of that height, not added to it.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(226.dp)
                    .background(Chili)
            ) {
                // statusBarsPadding comes first, so the 22dp inset is measured from below the
                // system bar.
                Column(Modifier.statusBarsPadding().padding(horizontal = 22.dp, vertical = 22.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null contentDescription means accessibility services skip the logo.
                        Image(
                            painterResource(R.drawable.app_logo),
                            contentDescription = null,
                            modifier = Modifier.size(66.dp).clip(RoundedCornerShape(14.dp))
                        )
                        Column(Modifier.padding(start = 14.dp)) {
                            Text("美味生活家", color = Cream, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                            Text("记录每一道认真做过的菜", modifier = Modifier.padding(top = 5.dp), color = Apricot, fontSize = 13.sp)
                        }
                    }

                    Row(Modifier.padding(top = 28.dp), verticalAlignment = Alignment.Top) {
                        // The count is shown through toString, so a favoriteCount of 12 appears as
                        // "12" above its label.
                        Metric(favoriteCount.toString(), "收藏菜谱", onFavorites)
                        // The version figure is a fixed literal. The 38dp gap from the first
                        // figure comes only from this modifier, which Metric applies before its
                        // own clip and click.
                        Metric("1.0.0", "当前版本", onAbout, Modifier.padding(start = 38.dp))
                    }
                }
            }
        }

        item {
            Text(
                "常用设置",
                Modifier.padding(start = 18.dp, top = 15.dp, bottom = 8.dp),
                color = Ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The subtitle interpolates the same count, so 3 becomes "3 道菜谱".
        item { ServiceRow(R.drawable.ic_heart_outline, "我的收藏", "$favoriteCount 道菜谱", onFavorites) }
        item { ServiceRow(R.drawable.ic_account_backup, "本地账号与备份", "选择本机账号作为收藏和备份归属", onAccountBackup) }
        // onProtocol receives the page title and its shared protocol URL from data/Models.kt.
        item { ServiceRow(R.drawable.ic_document, "服务协议", "查看服务条款") { onProtocol("服务协议", USER_PROTOCOL_URL) } }
        // This follows the same pattern as the row above: one callback, told apart only by the
        // title and URL constant passed to it.
        item { ServiceRow(R.drawable.ic_privacy, "隐私协议", "查看隐私保护说明") { onProtocol("隐私协议", PRIVACY_PROTOCOL_URL) } }
        item { ServiceRow(R.drawable.ic_info, "关于厨神日记", "版本、应用信息", onAbout) }
    }
}

@Composable
private fun Metric(value: String, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before clickable, so the ripple is bounded by the 8dp rounded shape. Padding
    // comes after it, so the small inset stays inside the touch area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 4.dp)
    ) {
        Text(value, color = Cream, fontSize = 21.sp, fontWeight = FontWeight.Bold)
        Text(label, modifier = Modifier.padding(top = 2.dp), color = Apricot, fontSize = 12.sp)
    }
}

/**
 * icon must be a drawable resource id, because it goes straight to painterResource.
 */
@Composable
private fun ServiceRow(icon: Int, title: String, subtitle: String, onClick: () -> Unit) {
    // Padding comes before clickable here, so the 16dp by 5dp margin lies outside the touch
    // target.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = Color.White,
        shadowElevation = 1.dp
    ) {
        Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(38.dp),
                shape = CircleShape,
                color = Apricot
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(painterResource(icon), null, Modifier.size(20.dp), tint = Chili)
                }
            }
            // weight(1f) gives the text column all leftover width, which keeps the chevron at the
            // right edge. Together with maxLines = 1, long text ends in an ellipsis instead of
            // pushing the chevron out.
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Text(
                    title,
                    color = Ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    subtitle,
                    modifier = Modifier.padding(top = 3.dp),
                    color = Tea,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The chevron is decorative, with a null description; the whole row is the tap target.
            Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(20.dp), tint = Tea)
        }
    }
}
