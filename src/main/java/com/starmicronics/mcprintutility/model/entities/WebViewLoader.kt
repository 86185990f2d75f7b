/*
 * Joins the asset base and the path by plain string concatenation and hands the result to loadUrl;
 * the path is neither checked nor encoded.
 */
package com.starmicronics.mcprintutility.model.entities

import android.webkit.WebView

/**
 * Shows an image of the app's assets in a WebView. The path is relative to the assets folder, as
 * the image-path strings give it (for example "help/mcp2_set_paper_1.png").
 */
object WebViewLoader {
    private const val ASSET_URL = "file:///android_asset/"

    fun load(webView: WebView, path: String) {
        webView.loadUrl(ASSET_URL + path)
    }
}
