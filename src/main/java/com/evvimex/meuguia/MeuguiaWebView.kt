package com.evvimex.meuguia

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * An [WebView] that simplifies:
 *      - WebView configuration,
 *      - WebView JavaScript interface,
 *      - WebView Clients,
 *      - use of a WebView page load error option,
 *      - opens URLs outside the base site in an external app,
 *      - handles differentically base site URL from the remaining sites
 *
 * ```
 * 1. Implement a [MeuguiaWebView] Listener
 * 2. Implement an error page
 * 3. Setup [MeuguiaWebView]
 * ```
 *
 */
@SuppressLint("SetJavaScriptEnabled")
class MeuguiaWebView : WebView {

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    /**
     * Both are set only in setup(). Calling load() or navigating before setup() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBaseUrl: String
    private lateinit var mErrorUrl: String

    fun setup(
        baseUrl: String,
        errorUrl: String,
        userAgentSuffix: String
    ) {
        mBaseUrl = baseUrl
        mErrorUrl = errorUrl

        webViewClient = MeuguiaWebViewClient()
        settings.javaScriptEnabled = true
        // The suffix is appended after a space: default "X" and suffix "Y" give "X Y". Each
        // further setup() call appends it again.
        settings.userAgentString = settings.userAgentString + " " + userAgentSuffix

        // Registering a JavaScriptInterface allows the use of this method on Javascript
        // var baseUrl = window.Android.getBaseUrl();
        addJavascriptInterface(object {
            @Suppress("UNUSED")
            @JavascriptInterface
            fun getBaseUrl(): String {
                // Returns the captured parameter, so pages see the value from the latest setup()
                // call as window.Android.getBaseUrl().
                return baseUrl
            }
        }, "Android")
    }

    interface MeuguiaWebViewListener {
        /** Update the progress bar */
        fun onProgressUpdate(show: Boolean)

        /** Update the "Back" button */
        fun onBackUpdate(show: Boolean)

        /** Update the current page status */
        fun onPageUpdate(page: String)
    }

    /**
     * With no listener, every UI callback is skipped.
     */
    private var callBack: MeuguiaWebViewListener? = null

    /**
     * Register an MeuguiaWebViewListener callback
     */
    fun setMeuguiaWebViewListener(listener: MeuguiaWebViewListener) {
        this.callBack = listener
    }

    /** Load the base URL */
    fun load() {
        loadUrl(mBaseUrl)
    }

    @Suppress("NAME_SHADOWING")
    inner class MeuguiaWebViewClient : WebViewClient() {
        /**
         * Older API levels call only this String overload. Both overloads share one decision.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            return internalShouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = request?.url?.toString()
            return internalShouldOverrideUrlLoading(view, url)
        }

        private fun internalShouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            // Open in an external app when not on server base URL page or error page
            if (url != null && !url.startsWith(mBaseUrl) && url != mErrorUrl) {
                // A null URL skips this branch and is loaded by the WebView. The error URL is
                // exempt so it stays inside the WebView even when it lies outside the base site.
                try {
                    view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles this URL, so the link does nothing.
                }
                // Returning true stops the WebView from loading the URL itself.
                return true
            }

            // Show progress page
            callBack?.onProgressUpdate(true)

            // WebView can load any other pages
            return false
        }

        /**
         * loadUrl() calls do not go through shouldOverrideUrlLoading, so progress is also shown
         * here.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {

            // Start with showing the progress page
            callBack?.onProgressUpdate(true)
        }

        override fun onPageFinished(view: WebView, url: String?) {

            // Hide progress page
            callBack?.onProgressUpdate(false)

            // Update page name and "Back" button
            url?.let {

                // Update "Back" button visibility
                when (it) {
                    // 1st URL
                    "$mBaseUrl/" -> {
                        callBack?.onBackUpdate(false)
                        // Clear Back history stack
                        view.clearHistory()
                    }
                    // All consecutive URLs
                    else -> {
                        callBack?.onBackUpdate(true)
                    }
                }

                // Update page name
                if (it != mErrorUrl) {
                    // The error page is skipped so the "WebView Error" name set by the error
                    // handler stays.
                    callBack?.onPageUpdate("WebView")
                }
            }
        }

        /**
         * Older API levels call only this overload.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            internalOnReceivedError(view)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Only a failed page replaces the page; a failed image, script or ad inside it does not.
            if (request?.isForMainFrame == true) {
                internalOnReceivedError(view)
            }

        }

        /**
         * Both error overloads end here: hide progress, name the page, then show the error URL.
         */
        private fun internalOnReceivedError(view: WebView?) {
            // Hide progress page
            callBack?.onProgressUpdate(false)

            // Update page name
            callBack?.onPageUpdate("WebView Error")

            // Load error page
            view?.loadUrl(mErrorUrl)
        }

    }

}
