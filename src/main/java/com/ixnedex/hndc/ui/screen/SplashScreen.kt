/*
 * Draws a static splash screen: the app logo in a rounded square above the app name, both centred
 * on a cream background. It holds no state and takes no input.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.R
import com.ixnedex.hndc.ui.theme.Cream
import com.ixnedex.hndc.ui.theme.Ink

@Composable
fun SplashScreen() {
    // Arrangement.Center together with fillMaxSize places the logo and name as a pair in the
    // vertical middle of the screen.
    Column(
        modifier = Modifier.fillMaxSize().background(Cream),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services skip the logo and announce only
        // the name below it.
        Image(painterResource(R.drawable.app_logo), contentDescription = null, modifier = Modifier.size(96.dp).clip(RoundedCornerShape(20.dp)))
        Text("厨神日记", modifier = Modifier.padding(top = 16.dp), color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
    }
}
