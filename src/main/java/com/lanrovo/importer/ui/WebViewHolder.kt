package com.lanrovo.importer.ui

import android.webkit.WebView

/** Holds the login [WebView] and whether it has been released. */
internal class WebViewHolder {
    var view: WebView? = null

    /**
     * Kept apart from view, so a never-set view and a released one can be told apart.
     */
    var released: Boolean = false
}
