package com.lanrovo.importer.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanrovo.importer.jagex.JagexAuth

/**
 * Watches the login WebView for the Jagex auth redirect and hands back the full URL.
 *
 * The redirect is caught on navigation, on page start, or as a main-frame load error.
 * Navigation to schemes other than `http` and `https` is blocked.
 */
internal class LoginWebViewClient(
    private val onRedirect: (String) -> Unit,
    private val onPageState: (url: String?, loading: Boolean) -> Unit,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (JagexAuth.isRedirectUrl(url)) {
            onRedirect(url)
            return true
        }
        val scheme = request.url.scheme?.lowercase()
        // Returning true cancels the load, so any scheme other than http or https, including a
        // missing one, is blocked.
        return scheme != "https" && scheme != "http"
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        if (JagexAuth.isRedirectUrl(url)) {
            // Stops the load so the redirect target is never rendered before the URL is handed
            // back.
            view.stopLoading()
            url?.let(onRedirect)
            return
        }
        super.onPageStarted(view, url, favicon)
        onPageState(url, true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // The redirect URL never reports page state, so a finished redirect does not reset the
        // loading indicator.
        if (JagexAuth.isRedirectUrl(url)) return
        onPageState(url, false)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val url = request.url.toString()
        // Only main-frame errors count; a failing subframe with a redirect-like URL is ignored.
        if (request.isForMainFrame && JagexAuth.isRedirectUrl(url)) {
            view.stopLoading()
            onRedirect(url)
            return
        }
        super.onReceivedError(view, request, error)
        // Reports the view's current URL, not the failing request's.
        if (request.isForMainFrame) onPageState(view.url, false)
    }
}
