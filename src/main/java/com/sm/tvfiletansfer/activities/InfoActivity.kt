/*
 * Static info screen that colours the status bar and sends taps on ivEnd to the back action.
 */
package com.sm.tvfiletansfer.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback

class InfoActivity : AdsBaseActivity() {

    private fun init() {
        // The if has no braces, so it guards only the status bar line; the click listener below is
        // always bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        findViewById<AppCompatImageView>(R.id.ivEnd).setOnClickListener(this::onBackClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getLayoutResId(): Int? = R.layout.activity_info

    override fun getAdListener(): ActivityCallback? = null

    private fun onBackClick(view: View) {
        onBackPressed()
    }
}
