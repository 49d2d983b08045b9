/*
 * Holds fixed UI fragments as composable lambdas, each stored once in an internal object so
 * callers pass the same instance on every recomposition. The lambdas take no parameters and keep
 * no state; the calling scope decides where each one lands. The hero card needs a ColumnScope
 * receiver, the button labels need a RowScope receiver, and the permission title and text have no
 * receiver. Colors named Account… are package-level values defined outside this object.
 */
package com.ixnedex.hndc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the account backup screen.
internal object ComposableSingletons_AccountBackupActivityKt {
    /**
     * Each lambda is created once and reused, so the caller's recomposition never allocates a new
     * one. Background comes before padding, so the gradient fills the whole box while the
     * content sits 18dp inside it.
     */
    internal val heroCard: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            AccountObsidian,
                            Color(0xFFC9482E),
                            Color(0xFF63885C),
                        ),
                    ),
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // A Box stacks its children rather than placing them side by side, so this Column and
            // the Image each set their own alignment. The per-child align here overrides the Box's
            // TopStart default and centers the text block vertically. The 5dp gap applies only
            // between the two texts.
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // This is the headline line: white, 29sp and ExtraBold, which makes it the largest
                // text on the card.
                Text(
                    text = "\u8d26\u53f7\u6863\u6848",
                    color = Color.White,
                    fontSize = 29.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The 0.88 alpha renders this subline slightly dimmer than the pure-white headline
                // against the same gradient.
                Text(
                    text = "\u672c\u673a\u4fdd\u5b58\uff0c\u4e0d\u4e0a\u4f20\u8d26\u53f7\u4fe1\u606f",
                    color = Color.White.copy(alpha = 0.88f),
                    fontSize = 14.sp,
                )
            }
            // A null contentDescription marks the icon as decorative for accessibility services.
            // It sits at CenterEnd with a fixed 92dp size and does not depend on the text length.
            Image(
                painter = painterResource(id = R.drawable.ic_account_backup),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(92.dp),
            )
        }
    }

    /**
     * The RowScope receiver fits a content slot of that type, such as the one Material 3 Button
     * takes.
     */
    internal val chooseAccountButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u9009\u62e9\u672c\u673a\u8d26\u53f7"
        )
    }

    /**
     * This is a label only; the click behavior comes from whatever button the caller wraps it in.
     */
    internal val unbindButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u89e3\u9664\u672c\u5730\u8d26\u53f7\u7ed1\u5b9a"
        )
    }

    /**
     * With no receiver, this fits any plain composable slot; AccountInk and bold weight set it
     * apart as a heading.
     */
    internal val permissionTitle: @Composable () -> Unit = {
        Text(
            text = "\u8bfb\u53d6\u672c\u673a\u8d26\u53f7\u5217\u8868",
            color = AccountInk,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The fixed 20sp lineHeight keeps even spacing when this long text wraps over several lines.
     */
    internal val permissionText: @Composable () -> Unit = {
        Text(
            text = "\u7528\u4e8e\u8ba9\u4f60\u9009\u62e9\u4e00\u4e2a\u672c\u673a\u8d26\u53f7\u4f5c\u4e3a\u672c\u5730\u5386\u53f2\u548c\u5907\u4efd\u6587\u4ef6\u7684\u5f52\u5c5e\u6807\u8bc6\u3002\u8d26\u53f7\u4fe1\u606f\u53ea\u4fdd\u5b58\u5728\u672c\u673a\uff0c\u4e0d\u4e0a\u4f20\u3001\u4e0d\u4e91\u540c\u6b65\u3002",
            color = AccountMuted,
            lineHeight = 20.sp,
        )
    }

    /**
     * This is a label only; the caller's button decides what happens on click.
     */
    internal val grantButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u7ee7\u7eed\u6388\u6743"
        )
    }

    /**
     * This label appears alongside the grant label as the alternative choice.
     */
    internal val notNowButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u6682\u4e0d\u6388\u6743"
        )
    }

    /**
     * This label has the same shape as the other button labels and also needs a RowScope slot.
     */
    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u8fd4\u56de"
        )
    }
}
