/*
 * Shows the site in a MeuguiaWebView with an ad banner, and links the view's listener to a
 * progress bar and a back button. The on-screen back button, the system back key and the logo
 * button all control the web view. The banner pauses, resumes and is destroyed along with the
 * activity. Web history is saved and restored with the activity state, so the base URL is loaded
 * only on first creation.
 */
package com.evvimex.meuguia

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}

        val webView = findViewById<MeuguiaWebView>(R.id.webView)

        // setup must run before any load, because load reads the lateinit base URL and would throw
        // if setup had not run.
        webView.setup(
            baseUrl = getString(R.string.base_url),
            errorUrl = getString(R.string.error_page_url),
            userAgentSuffix = getString(R.string.user_agent_suffix))

        webView.setMeuguiaWebViewListener(object : MeuguiaWebView.MeuguiaWebViewListener{
            override fun onProgressUpdate(show: Boolean) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.INVISIBLE
            }

            override fun onBackUpdate(show: Boolean) {
                // GONE frees the button's space, while the progress bar uses INVISIBLE and keeps
                // its space.
                findViewById<ImageButton>(R.id.backButton).visibility = if (show) View.VISIBLE else View.GONE
            }

            override fun onPageUpdate(page: String) {
            }
        })

        // On recreation, onRestoreInstanceState brings back the earlier history instead.
        if (savedInstanceState == null) {
            webView.load()
        }

        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            findViewById<MeuguiaWebView>(R.id.webView).goBack()
        }

        // Reloading the base URL ends at the base URL plus a slash, which hides the back button
        // and clears history.
        findViewById<ImageButton>(R.id.logoButton).setOnClickListener {
            findViewById<MeuguiaWebView>(R.id.webView).load()
        }

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    override fun onDestroy() {
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    override fun onPause() {
        findViewById<AdView>(R.id.adView).pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MeuguiaWebView>(R.id.webView).saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<MeuguiaWebView>(R.id.webView).restoreState(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through web history first and leaves the activity only when none remains.
        if (findViewById<MeuguiaWebView>(R.id.webView).canGoBack()) {
            findViewById<MeuguiaWebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
