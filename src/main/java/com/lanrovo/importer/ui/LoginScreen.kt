/*
 * Shows a sign-in page in an embedded WebView under a bar with a title, the current page host and
 * a Cancel button. LoginScreen creates the view once through createLoginWebView, which wipes
 * cache, history, web storage and cookies and then loads authUrl. LoginWebViewClient receives the
 * redirect and page-state callbacks, and those callbacks update the loading flag and the host
 * label. A shared WebViewHolder lets back handling, creation and release reach the same view, and
 * its released flag stops the deferred first load once the view is torn down.
 */
package com.lanrovo.importer.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanrovo.importer.ui.theme.LcgColors

/** Jagex login: full in-app WebView, slim progress under the bar. */
@Composable
fun LoginScreen(
    authUrl: String,
    onRedirect: (String) -> Unit,
    onCancel: () -> Unit,
) {
    var isLoading by remember { mutableStateOf(true) }
    // Starts from the host of authUrl, or empty if it has none. Later it is replaced only by
    // non-empty hosts, so the label keeps the last real host.
    var host by remember { mutableStateOf(Uri.parse(authUrl).host.orEmpty()) }
    // Remembered so that BackHandler, the factory and onRelease all share one holder across
    // recompositions.
    val holder = remember { WebViewHolder() }
    // The factory lambda runs only once. Reading through this state makes redirects reach the
    // newest onRedirect rather than the one captured at creation.
    val redirectState = rememberUpdatedState(onRedirect)

    // Back first walks the WebView's history. It calls onCancel only when there is no history or
    // the view is already gone, because a null view makes the safe call non-true.
    BackHandler {
        val webView = holder.view
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            onCancel()
        }
    }

    Column(Modifier.fillMaxSize().background(LcgColors.Background)) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(LcgColors.Surface)
                .padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Log in with Jagex",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = LcgColors.Text,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier.padding(end = 4.dp).size(14.dp),
                        tint = LcgColors.Green,
                    )
                    Text(
                        host,
                        style = MaterialTheme.typography.bodySmall,
                        color = LcgColors.TextSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            TextButton(onClick = onCancel) { Text("Cancel") }
        }
        if (isLoading) {
            LinearProgressIndicator(
                Modifier.fillMaxWidth(),
                color = LcgColors.Green,
                trackColor = LcgColors.Surface,
            )
        } else {
            Spacer(Modifier.height(4.dp))
        }
        // The factory builds the view once, so a later change to authUrl does not reload it. On
        // release, released is set before destroy so that a pending cookie callback skips loadUrl.
        // Swapping in a plain WebViewClient cuts callbacks into this composable's state, and
        // clearing cookies leaves no sign-in session behind.
        AndroidView(
            factory = { ctx ->
                createLoginWebView(
                    context = ctx,
                    authUrl = authUrl,
                    holder = holder,
                    onRedirect = { redirectState.value(it) },
                    onPageState = { pageUrl, loading ->
                        isLoading = loading
                        pageUrl?.let { Uri.parse(it).host }?.takeIf { it.isNotEmpty() }?.let {
                            // Runs only when the page URL parses to a non-empty host. For example,
                            // a URL without a host keeps the previous label.
                            host = it
                        }
                    },
                )
            },
            modifier = Modifier.fillMaxWidth().weight(1f),
            onRelease = { wv ->
                holder.released = true
                holder.view = null
                wv.stopLoading()
                wv.webViewClient = WebViewClient()
                wv.destroy()
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            },
        )
    }
}

/**
 * Returns a configured WebView whose first load is deferred until cookie removal completes.
 * Callers must keep holder.released current so the deferred load can be skipped.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun createLoginWebView(
    context: Context,
    authUrl: String,
    holder: WebViewHolder,
    onRedirect: (String) -> Unit,
    onPageState: (String?, Boolean) -> Unit,
): WebView =
    WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // JavaScript and DOM storage are enabled for the sign-in page. File and content access are
        // off, and popups and extra windows are refused, so navigation stays in this one view.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.setSupportMultipleWindows(false)
        webChromeClient = WebChromeClient()
        webViewClient = LoginWebViewClient(onRedirect, onPageState)
        // The holder is set before any load so back handling can reach this view. released is
        // reset because the holder may have seen an earlier view released.
        holder.view = this
        holder.released = false
        // Clears cache, history and web storage so nothing from an earlier session carries into
        // this one.
        clearCache(true)
        clearHistory()
        WebStorage.getInstance().deleteAllData()
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(this, true)
        // Start from a clean session; load only once old cookies are gone and the view is still alive.
        cookieManager.removeAllCookies {
            // Persists the removal before the first page load starts setting new cookies.
            cookieManager.flush()
            if (!holder.released) {
                loadUrl(authUrl)
            }
        }
    }
