package com.lanrovo.importer

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * Types the ticket code and logs in, doing the browser's part: fetches the URL the WebView loaded from
 * the stand-in and hands the redirect, changed by [redirect], to the WebView's client.
 */
fun AppRule.logIn(code: String, redirect: (String) -> String = { it }) {
    onNodeWithText("Ticket code").performTextInput(code)
    onNodeWithText("Log in with Jagex").performClick()
    waitForIdle()
    val webView = findWebView(activity.window.decorView)!!
    val loaded = URI(shadowOf(webView).lastLoadedUrl)
    val conn = URL(System.getProperty("lcg.server") + loaded.rawPath + "?" + loaded.rawQuery)
        .openConnection() as HttpURLConnection
    conn.instanceFollowRedirects = false
    val location = conn.getHeaderField("Location")
    runOnUiThread { webView.webViewClient.onPageStarted(webView, redirect(location), null) }
    waitForIdle()
}

private fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}
