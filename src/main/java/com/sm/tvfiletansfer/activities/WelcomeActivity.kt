/*
 * First-run pager of three slide layouts driven by one Next control; both Next on the last slide
 * and Back go through openHome, which records the first run as done and picks the TV or phone home
 * screen.
 */
package com.sm.tvfiletansfer.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import adapter.LayoutPagerAdapter
import app.ads.AppUtils
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback

/**
 * First-run slides. Leaving them marks the first run as done and opens the home screen.
 */
class WelcomeActivity : AdsBaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_welcome

    override fun getAdListener(): ActivityCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewPager = findViewById<ViewPager>(R.id.vpWelcome)
        viewPager.adapter = LayoutPagerAdapter(
            this,
            intArrayOf(R.layout.layout_welcome_1, R.layout.layout_welcome_2, R.layout.layout_welcome_3)
        )
        // Next moves through the slides; on the last one it leaves.
        val next = findViewById<View>(R.id.tvNext)
        next.setOnClickListener {
            // With three slides, count - 1 is 2: from slide 0 or 1 Next advances, and on slide 2
            // it opens home.
            if (viewPager.currentItem < viewPager.adapter!!.count - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                openHome()
            }
        }
        // Gives Next the focus so a D-pad can press it at once.
        next.requestFocus()
    }

    private fun openHome() {
        AppPref.getInstance(this).setValue("isFirst", false)
        // The device type decides the home screen, whichever slide the user left from.
        val home = if (AppUtils.isTelevision(this)) MainTVActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, home))
        finish()
    }

    override fun onBackPressed() {
        openHome()
    }
}
