package com.pspdfkit.ui.settings.components

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A WebViewClient that serves requests through a [WebViewAssetLoader], used for previewing the settings.
 */
internal class SettingsPresetWebViewClient(animationActive: Boolean, private val webView: WebView, private val assetLoader: WebViewAssetLoader) : WebViewClientCompat() {

    /**
     * Atomically mutable flag to track if the WebView should be shown as active.
     */
    private val _showAsActive = AtomicBoolean(animationActive)

    /**
     * Backed by an AtomicBoolean so a value set from another thread is seen by the WebView
     * callback.
     */
    var showAsActive: Boolean
        get() = _showAsActive.get()
        set(value) = _showAsActive.set(value)

    /**
     * The view stays hidden when inactive; it is only made visible here and never hidden again by
     * this client.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        if (showAsActive) {
            webView.visibility = View.VISIBLE
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A null result lets the WebView load the request itself; only URLs the asset loader
        // matches are served locally.
        return assetLoader.shouldInterceptRequest(request.url)
    }
}
