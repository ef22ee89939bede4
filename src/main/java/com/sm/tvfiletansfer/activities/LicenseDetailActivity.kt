package com.sm.tvfiletansfer.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import java.io.IOException

class LicenseDetailActivity : AdsBaseActivity() {

    private var pathSeparator = "/"
    private var assetFolder = "license"

    private fun init() {
        setUpToolbar()
        var webviewData = findViewById<WebView>(R.id.webView)
        // The cast throws if the WebView is missing or its layout params are not margin params;
        // the margins are in pixels.
        val parameter = webviewData?.getLayoutParams() as ViewGroup.MarginLayoutParams
        parameter.setMargins(20, 0, 20, 0)
        findViewById<WebView>(R.id.webView)?.layoutParams = parameter
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        loadUrl()

        findViewById<AppCompatImageView>(R.id.ivEnd).setOnClickListener(this::onBackClick)
    }

    private fun loadUrl() {
        findViewById<WebView>(R.id.webView)?.apply {
            clearCache(true)

            settings.setBuiltInZoomControls(true)
            this.setInitialScale(2)
            this.settings.apply {
                loadWithOverviewMode = true
                useWideViewPort = true
            }

            // Show the first file of the bundled license folder
            try {
                // Only the first name returned by the listing is loaded. If listing throws
                // IOException, the trace is printed and the WebView stays empty.
                assets.list(assetFolder)?.get(0)?.let { line ->
                    loadUrl("file:///android_asset${pathSeparator}${assetFolder}${pathSeparator}$line")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun setUpToolbar() {
        // The toolbar button is made visible with a back icon; init binds it to onBackPressed.
        findViewById<AppCompatImageView>(R.id.ivEnd).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_back)
        }
        findViewById<AppCompatTextView>(R.id.tvTitle)?.apply {
            text = getString(R.string.license_credits)
        }
        // Up navigation is turned on only when an action bar exists.
        supportActionBar?.let {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getLayoutResId(): Int? = R.layout.activity_webview_all

    override fun getAdListener(): ActivityCallback? = null

    /**
     * Any view passed in is ignored; the tap simply goes back.
     */
    private fun onBackClick(view: View) {
        onBackPressed()
    }
}
