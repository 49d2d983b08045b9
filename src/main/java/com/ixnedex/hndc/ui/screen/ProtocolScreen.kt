/*
 * Shows a top bar with a back action above a full-screen WebView that loads the given url. The
 * WebView is built in AndroidView's factory, which runs only when the view is created, so a later
 * change to url does not reload the page.
 */
package com.ixnedex.hndc.ui.screen

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ixnedex.hndc.ui.component.AppTopBar
import com.ixnedex.hndc.ui.theme.Cream

@Composable
fun ProtocolScreen(title: String, url: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Cream)) {
        AppTopBar(title, onBack)
        // The plain WebViewClient keeps links inside the page instead of handing them to a browser.
        AndroidView({ WebView(it).apply { webViewClient = WebViewClient(); loadUrl(url) } }, Modifier.fillMaxSize())
    }
}
