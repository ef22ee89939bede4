/*
 * Shows the receive and send history pages in a ViewPager, with a custom two-button tab bar above
 * it. Tapping a tab moves the pager. Swiping fires onPageSelected, which records the new position
 * in mCurrentTab, restyles the tabs and clears the selection on the page just left. The clear
 * button opens a dialog whose callback deletes the selected items in the fragment of the tab on
 * screen. Both fragment fields are filled from the adapter in setupViewPager, so that must run
 * before any click or page event reaches them.
 */
package com.sm.tvfiletansfer.activities

import adapter.MainPagerAdapter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.ads.AdManager
import app.ads.AppDialogs
import app.transfer.fragments.ReceiveFragment
import app.transfer.fragments.SendFragment
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import interfaces.FragmentListener

class HistoryActivity : AdsBaseActivity(), FragmentListener, View.OnClickListener {

    private lateinit var sendFileFragment: SendFragment
    private lateinit var receiveFileFragment: ReceiveFragment

    /**
     * Pager position of the page on screen: 0 is receive and 1 is send. It is written only through
     * setCurrentTab from the page listener, and it starts at 0 to match the pager's default page.
     */
    private var mCurrentTab = 0

    private val currentTab: Int
        get() = mCurrentTab

    override fun getAdListener(): ActivityCallback? {
        return null
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_history
    }

    /**
     * Shows or hides the clear button; onClick opens the clear dialog only while this has made it
     * VISIBLE.
     */
    override fun setActionVisibility(visibility: Int) {
        val endMargin = findViewById<AppCompatImageView>(R.id.ivEndMargin)
        if (endMargin != null) endMargin.visibility = visibility
    }

    /**
     * setupViewPager runs first so the lateinit fragment fields are set before any listener bound
     * below can use them.
     */
    private fun init() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        AdManager.loadBannerAd(this, findViewById<RelativeLayout>(R.id.rlAds))

        setupViewPager()
        // Styles the receive tab because page 0 is shown first; false leaves the pager where it
        // is.
        updateReceiveTab(false)

        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<View>(R.id.rlReceive)?.setOnClickListener(this)
        findViewById<View>(R.id.rlSend)?.setOnClickListener(this)
        findViewById<View>(R.id.ivEndMargin).setOnClickListener(this)
    }

    fun setCurrentTab(tab: Int) {
        mCurrentTab = tab
    }

    /**
     * The interstitial is requested before super, which closes the activity.
     */
    override fun onBackPressed() {
        AdManager.showInterstitialAd(this)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()

            R.id.rlReceive -> {
                updateReceiveTab(true)

            }

            R.id.rlSend -> {
                updateSendTab(true)
            }
            R.id.ivEndMargin -> {
                // Ask before clearing the history of the current tab
                val endMargin = findViewById<AppCompatImageView>(R.id.ivEndMargin)
                // The button starts INVISIBLE in onCreate, so the dialog only opens after
                // setActionVisibility has shown it.
                if (endMargin.visibility == View.VISIBLE) {
                    // The callback is pauseCurrentFragment, which deletes the selection in the
                    // fragment picked by currentTab.
                    AppDialogs.showClearHistoryDialog(this, { pauseCurrentFragment() }, false)
                }
            }
        }
    }

    /**
     * Tab 0 maps to the receive fragment and any other value to send, matching the adapter order
     * used in setupViewPager.
     */
    private fun pauseCurrentFragment() {
        if (currentTab == 0) {
            receiveFileFragment.deleteSelected()
        } else {
            sendFileFragment.deleteSelected()
        }
    }

    /**
     * Runs after setCurrentTab, so currentTab is already the new page and the selection is cleared
     * on the other one; e.g. swiping to page 1 clears the receive fragment's selection.
     */
    private fun resumeCurrentFragment() {
        if (currentTab == 0) {
            sendFileFragment.clearSelection()
        } else {
            receiveFileFragment.clearSelection()
        }
    }

    /**
     * Marks receive as active: selected icon, font_color text and the focus background, while send
     * gets the plain icon, colorPrimaryDark text and a transparent background. Only a click passes
     * true to move the pager, because the page listener calls this when the pager is already on
     * page 0.
     */
    private fun updateReceiveTab(callFromClick: Boolean) {
        findViewById<AppCompatImageView>(R.id.ivReceive).setImageResource(R.drawable.ic_recv_selected)
        findViewById<AppCompatImageView>(R.id.ivSend).setImageResource(R.drawable.ic_send_tab)

        findViewById<AppCompatTextView>(R.id.tvReceive).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.font_color
            )
        )
        findViewById<AppCompatTextView>(R.id.tvSend).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimaryDark
            )
        )

        findViewById<View>(R.id.rlReceive)?.setBackgroundResource(R.drawable.drwable_button_focus)
        findViewById<View>(R.id.rlSend)
            ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        if (callFromClick) {
            val pager = findViewById<ViewPager>(R.id.viewPager)
            if (pager != null) pager.currentItem = 0
        }
    }

    /**
     * Mirror of updateReceiveTab for the send tab; a click moves the pager to page 1.
     */
    private fun updateSendTab(callFromClick: Boolean) {
        findViewById<AppCompatImageView>(R.id.ivReceive).setImageResource(R.drawable.ic_recv_tab)
        findViewById<AppCompatImageView>(R.id.ivSend).setImageResource(R.drawable.ic_send_select)

        findViewById<AppCompatTextView>(R.id.tvReceive).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimaryDark
            )
        )
        findViewById<AppCompatTextView>(R.id.tvSend).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.font_color
            )
        )

        findViewById<View>(R.id.rlSend)?.setBackgroundResource(R.drawable.drwable_button_focus)
        findViewById<View>(R.id.rlReceive)
            ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        if (callFromClick) {
            val pager = findViewById<ViewPager>(R.id.viewPager)
            if (pager != null) pager.currentItem = 1
        }
    }

    private fun setupViewPager() {
        val pagerAdapter = MainPagerAdapter(supportFragmentManager, this, this)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager?.adapter = pagerAdapter

        // The casts assume the adapter puts the receive page at 0 and the send page at 1; any
        // other order throws ClassCastException here.
        receiveFileFragment = pagerAdapter.getItem(0) as ReceiveFragment
        sendFileFragment = pagerAdapter.getItem(1) as SendFragment

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Stored first so resumeCurrentFragment reads the new position.
                setCurrentTab(position)
                if (position == 1) {
                    updateSendTab(false)
                    resumeCurrentFragment()
                } else {
                    updateReceiveTab(false)
                    resumeCurrentFragment()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs after super because it looks up views in the layout.
        init()
        // Loaded here so onBackPressed has an interstitial to show.
        AdManager.loadInterstitialAd(this)
        // Runs after init. The clear button stays hidden until setActionVisibility shows it.
        findViewById<View>(R.id.ivEndMargin).visibility = View.INVISIBLE
    }
}
