/*
 * Checks MainActivity under Robolectric by building a fresh activity for every test and driving
 * its MeuguiaWebView through the shadow's stored WebViewClient and history, with no real page
 * engine. Helpers read view visibility, push history entries and build WebResourceRequest objects.
 * These let the tests check link routing, the progress bar, the back button, the error page and
 * state restore against the base_url and error_page_url resources. The tests call onPageFinished
 * themselves, because pushing history or answering shouldOverrideUrlLoading finishes no page.
 */
package com.evvimex.meuguia

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as the device does and plays the WebView's part by calling its client. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These getters read through controller on every use, so they follow the new activity once a
     * test replaces controller.
     */
    private val activity get() = controller.get()
    private val webView get() = activity.findViewById<MeuguiaWebView>(R.id.webView)
    private val client get() = shadowOf(webView).webViewClient
    private val base get() = activity.getString(R.string.base_url)

    @Before
    fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /**
     * The last URL pushed becomes the current page; pushing calls none of the client's callbacks.
     */
    private fun history(vararg urls: String) = urls.forEach { shadowOf(webView).pushEntryToHistory(it) }

    /**
     * Only the URL and the frame vary; mainFrame defaults to true, and the other answers are fixed
     * for a user-clicked GET.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startLoadsBaseUrlWithUserAgentAndBridge() {
        assertTrue(activity.application is MeuguiaApp)
        assertEquals(base, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" " + activity.getString(R.string.user_agent_suffix)))
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        // getBaseUrl is called by reflection, so the test needs only the object registered under
        // the name Android.
        assertEquals(base, bridge.javaClass.getMethod("getBaseUrl").invoke(bridge))
    }

    @Test
    fun linkInsideSiteStaysWithProgressAndBack() {
        // False lets the WebView load the link itself, and the progress bar stays visible until
        // the test reports the page as finished.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$base/a")))
        assertEquals(View.VISIBLE, visibility(R.id.progressBar))
        client.onPageFinished(webView, "$base/a")
        assertEquals(View.INVISIBLE, visibility(R.id.progressBar))
        assertEquals(View.VISIBLE, visibility(R.id.backButton))
    }

    @Test
    fun homePageHidesBackAndClearsHistory() {
        history("$base/", "$base/a")
        client.onPageFinished(webView, "$base/a")
        client.onPageFinished(webView, "$base/")
        // Finishing on "$base/" hides the button and clears the pushed history, so canGoBack turns
        // false.
        assertEquals(View.GONE, visibility(R.id.backButton))
        assertFalse(webView.canGoBack())
    }

    @Test
    fun linkOutsideSiteOpensInAnotherApp() {
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.org/x")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.org/x", intent.dataString)
        assertEquals(View.INVISIBLE, visibility(R.id.progressBar))
        // A scheme that no app handles leaves the app running.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("nothandled:x")))
    }

    @Test
    fun loadErrorShowsErrorPageThatStays() {
        val heard = mutableListOf<String>()
        webView.setMeuguiaWebViewListener(object : MeuguiaWebView.MeuguiaWebViewListener {
            override fun onProgressUpdate(show: Boolean) { heard += "progress $show" }
            override fun onBackUpdate(show: Boolean) {}
            override fun onPageUpdate(page: String) { heard += page }
        })
        val errorUrl = activity.getString(R.string.error_page_url)
        // A failed image inside the page leaves the page in place.
        client.onReceivedError(webView, request("$base/a.png", mainFrame = false), null)
        // The subframe error loads nothing, so the last URL is still the base URL loaded at setup.
        assertEquals(base, shadowOf(webView).lastLoadedUrl)
        client.onReceivedError(webView, request("$base/a"), null)
        assertEquals(errorUrl, shadowOf(webView).lastLoadedUrl)
        // Older API levels ask with the String overload.
        assertFalse(client.shouldOverrideUrlLoading(webView, errorUrl))
        client.onPageFinished(webView, errorUrl)
        client.onPageFinished(webView, "$base/a")
        // This list fixes the order of the listener calls: none from the subframe error, then
        // those from the main-frame error, then from each finished page, ending with "WebView"
        // once a site page finishes.
        assertEquals(listOf("progress false", "WebView Error", "progress true", "progress false", "progress false", "WebView"), heard)
    }

    @Test
    fun backButtonGoesBackOnePage() {
        history("$base/", "$base/a", "$base/b")
        // The history is "$base/", "$base/a", "$base/b" with b current, so one click lands on a.
        activity.findViewById<View>(R.id.backButton).performClick()
        assertEquals("$base/a", webView.url)
    }

    @Test
    fun deviceBackGoesBackThenFinishes() {
        history("$base/", "$base/a")
        activity.onBackPressed()
        assertEquals("$base/", webView.url)
        assertFalse(activity.isFinishing)
        // After the first back the history holds nothing earlier, so this press finishes the
        // activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoButtonLoadsBaseUrlAgain() {
        webView.loadUrl("$base/a")
        activity.findViewById<View>(R.id.logoButton).performClick()
        assertEquals(base, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun recreationRestoresHistoryWithoutLoadingBaseUrl() {
        history("$base/", "$base/a")
        val state = Bundle().also { controller.saveInstanceState(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).create(state)
        // The activity is only created with saved state, and no URL has been loaded, so restored
        // state replaces the base URL load.
        assertNull(shadowOf(webView).lastLoadedUrl)
        // History comes back only after start() and restoreInstanceState have both run.
        controller.start().restoreInstanceState(state)
        assertEquals("$base/a", webView.url)
        assertTrue(webView.canGoBack())
    }
}
