/*
 * Shows a five-page ViewPager of file-category fragments under a horizontal strip of tab buttons,
 * with a banner and an interstitial ad, and keeps the tab highlight and the pager page in step. A
 * tab click calls the matching highlight method with true, which restyles the strip and sets the
 * pager page. The pager's page-change listener then calls the same method with false, so the strip
 * follows swipes without setting the page again. Page indices are fixed: 0 video, 1 image, 2
 * music, 3 app, 4 docs. Every view lookup goes through findCachedView, whose map keeps each view
 * it finds for the life of the activity.
 */
package com.sm.tvfiletansfer.activities

import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import adapter.SectionsPagerAdapter
import app.ads.AdManager
import app.transfer.fragments.ApkListFragment
import app.transfer.fragments.AudioListFragment
import app.transfer.fragments.DocumentFragment
import app.transfer.fragments.ImageFragment
import app.transfer.fragments.VideoFragment
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback

/**
 * The activity is its own View.OnClickListener, so one onClick serves the toolbar end icon and all
 * five tab containers registered in bindTabClicks.
 */
class FileSelectionActivity : AdsBaseActivity(), View.OnClickListener {

    /**
     * Filled in setupPager from the adapter by page index. Each cast expects the adapter to return
     * exactly that fragment type at that index, or a ClassCastException is thrown.
     */
    private var imageFragment: ImageFragment? = null
    private var audioFragment: AudioListFragment? = null
    private var videoFragment: VideoFragment? = null
    private var documentFragment: DocumentFragment? = null
    private var apkFragment: ApkListFragment? = null
    /**
     * Index of the shown page. It is set from the "position" extra before init hands it to the
     * pager, and onPageSelected updates it afterwards.
     */
    private var position = 0

    override fun getLayoutResId(): Int? = R.layout.activity_file_selection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Function To Initialize The Compoents
        init()
    }

    /**
     * User defined fun To initialize The Compoents
     */
    private fun init() {

        // The toolbar end icon is made visible with the back drawable; bindTabClicks later routes
        // its click to onBackPressed.
        setUpToolbar()
        (findCachedView(R.id.ivEnd) as AppCompatImageView).visibility = View.VISIBLE
        (findCachedView(R.id.ivEnd) as AppCompatImageView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // Load Banner Ad
        AdManager.loadBannerAd(this, findCachedView(R.id.rlAdContainer) as RelativeLayout)

        // Load Interstitial Ad
        AdManager.loadInterstitialAd(this)

        // setupPager must run before currentItem is set below, because it installs the adapter and
        // the page-change listener that the start page relies on.
        setupPager()
        // A missing extra gives 0. ViewPager clamps out-of-range indices to 0..4, so 7 would open
        // the docs page while the strip keeps the video highlight.
        loadPositionExtra()
        // A start position other than 0 changes currentItem, which fires onPageSelected and
        // highlights that tab. For position 0 the item does not change and no callback fires, so
        // this explicit call supplies the default highlight.
        highlightVideoTab(false)

        // Set Offcreen pager Limit
        (findCachedView(R.id.viewPager) as ViewPager?)?.offscreenPageLimit = 5

        // Set Position
        (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = position

        // Listeners are bound last, after the adapter and start page exist. The offscreen limit of
        // 5 set above is more than the four neighbours any page can have among five, so once
        // created, every page stays attached while the user switches tabs.
        bindTabClicks()
    }

    private fun loadPositionExtra() {
        position = intent.getIntExtra("position", 0)
    }

    /**
     * User defind fun to Apply App File Selected background
     */
    private fun highlightAppTab(shouldScrollPager: Boolean) {
        (findCachedView(R.id.ivApp) as AppCompatImageView).setImageResource(R.drawable.ic_apk_tv)
        (findCachedView(R.id.ivDocs) as AppCompatImageView).setImageResource(R.drawable.ic_doc)
        (findCachedView(R.id.ivMusic) as AppCompatImageView).setImageResource(R.drawable.ic_music)
        (findCachedView(R.id.ivImage) as AppCompatImageView).setImageResource(R.drawable.ic_img)
        (findCachedView(R.id.ivVideo) as AppCompatImageView).setImageResource(R.drawable.ic_video)
        (findCachedView(R.id.llImage) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llDocs) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llVideo) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llMusic) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llApp) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_selected)
        // Scrolls the strip so the tab's left edge sits 30 px from the strip's left edge; for
        // example, left 400 gives scrollX 370. HorizontalScrollView clamps the value to its scroll
        // range, so a target of -30 leaves the strip at 0. Before the first layout, left is 0, so
        // the call made from init does not move the strip.
        findCachedView(R.id.hsvTabs)?.scrollTo((findCachedView(R.id.llApp) as LinearLayout).left - 30, 0)
        // When true, the pager moves to page 3, which fires onPageSelected and runs this method
        // again with false. Passing false from the listener stops it from setting the page it is
        // already on.
        if (shouldScrollPager) {
            (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = 3
        }
    }

    /**
     * User defind fun to Apply Document File Selected background
     */
    private fun highlightDocsTab(shouldScrollPager: Boolean) {
        (findCachedView(R.id.ivApp) as AppCompatImageView).setImageResource(R.drawable.ic_app)
        (findCachedView(R.id.ivDocs) as AppCompatImageView).setImageResource(R.drawable.ic_doc_tv)
        (findCachedView(R.id.ivMusic) as AppCompatImageView).setImageResource(R.drawable.ic_music)
        (findCachedView(R.id.ivImage) as AppCompatImageView).setImageResource(R.drawable.ic_img)
        (findCachedView(R.id.ivVideo) as AppCompatImageView).setImageResource(R.drawable.ic_video)
        (findCachedView(R.id.llImage) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llApp) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llVideo) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llMusic) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llDocs) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_selected)
        // Each highlight method resets all five icons and all five backgrounds, so the result does
        // not depend on which tab was highlighted before. Only the named tab gets its distinct
        // icon and img_selected.
        findCachedView(R.id.hsvTabs)?.scrollTo((findCachedView(R.id.llDocs) as LinearLayout).left - 30, 0)
        // Docs is page 4, matching the last case in onPageSelected.
        if (shouldScrollPager) {
            (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = 4
        }
    }

    /**
     * User defined fun to make background selected Image tab
     */
    private fun highlightImageTab(shouldScrollPager: Boolean) {
        (findCachedView(R.id.ivApp) as AppCompatImageView).setImageResource(R.drawable.ic_app)
        (findCachedView(R.id.ivDocs) as AppCompatImageView).setImageResource(R.drawable.ic_doc)
        (findCachedView(R.id.ivMusic) as AppCompatImageView).setImageResource(R.drawable.ic_music)
        (findCachedView(R.id.ivImage) as AppCompatImageView).setImageResource(R.drawable.ic_img_tv)
        (findCachedView(R.id.ivVideo) as AppCompatImageView).setImageResource(R.drawable.ic_video)
        (findCachedView(R.id.llApp) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llDocs) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llVideo) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llMusic) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llImage) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_selected)
        findCachedView(R.id.hsvTabs)?.scrollTo((findCachedView(R.id.llImage) as LinearLayout).left - 30, 0)
        // Image is page 1.
        if (shouldScrollPager) {
            (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = 1
        }
    }

    /**
     * User defind fun to Apply Music File Selected background
     */
    private fun highlightMusicTab(shouldScrollPager: Boolean) {
        (findCachedView(R.id.ivApp) as AppCompatImageView).setImageResource(R.drawable.ic_app)
        (findCachedView(R.id.ivDocs) as AppCompatImageView).setImageResource(R.drawable.ic_doc)
        (findCachedView(R.id.ivMusic) as AppCompatImageView).setImageResource(R.drawable.ic_music_tv)
        (findCachedView(R.id.ivImage) as AppCompatImageView).setImageResource(R.drawable.ic_img)
        (findCachedView(R.id.ivVideo) as AppCompatImageView).setImageResource(R.drawable.ic_video)
        (findCachedView(R.id.llApp) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llDocs) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llVideo) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llImage) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llMusic) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_selected)
        findCachedView(R.id.hsvTabs)?.scrollTo((findCachedView(R.id.llMusic) as LinearLayout).left - 30, 0)
        // Music is page 2.
        if (shouldScrollPager) {
            (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = 2
        }
    }

    /**
     * User defined fun to make background selected Video tab
     */
    private fun highlightVideoTab(shouldScrollPager: Boolean) {
        (findCachedView(R.id.ivApp) as AppCompatImageView).setImageResource(R.drawable.ic_app)
        (findCachedView(R.id.ivDocs) as AppCompatImageView).setImageResource(R.drawable.ic_doc)
        (findCachedView(R.id.ivMusic) as AppCompatImageView).setImageResource(R.drawable.ic_music)
        (findCachedView(R.id.ivImage) as AppCompatImageView).setImageResource(R.drawable.ic_img)
        (findCachedView(R.id.ivVideo) as AppCompatImageView).setImageResource(R.drawable.ic_video_tv)
        (findCachedView(R.id.llApp) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llDocs) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llMusic) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llImage) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_unselected)
        (findCachedView(R.id.llVideo) as LinearLayout).background = ContextCompat.getDrawable(this, R.drawable.img_selected)
        findCachedView(R.id.hsvTabs)?.scrollTo((findCachedView(R.id.llVideo) as LinearLayout).left - 30, 0)

        // Video is page 0, the page init highlights when no other position is given.
        if (shouldScrollPager) {
            (findCachedView(R.id.viewPager) as ViewPager?)?.currentItem = 0
        }
    }

    /**
     * All six views share this activity as listener; onClick tells them apart by view id. The
     * non-null casts require each id to exist in the layout.
     */
    private fun bindTabClicks() {
        (findCachedView(R.id.ivEnd) as AppCompatImageView).setOnClickListener(this)
        (findCachedView(R.id.llVideo) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llImage) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llMusic) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llApp) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llDocs) as LinearLayout).setOnClickListener(this)
    }

    /**
     * Setup View Pager
     */
    private fun setupPager() {
        // The adapter is built with a page count of 5. Every index used in this class, from 0 to
        // 4, assumes that count.
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, 5, this)

        // Set Adapter
        (findCachedView(R.id.viewPager) as ViewPager?)?.adapter = sectionsPagerAdapter

        imageFragment = sectionsPagerAdapter.getItem(1) as ImageFragment?
        audioFragment = sectionsPagerAdapter.getItem(2) as AudioListFragment?
        videoFragment = sectionsPagerAdapter.getItem(0) as VideoFragment?
        documentFragment = sectionsPagerAdapter.getItem(4) as DocumentFragment?
        apkFragment = sectionsPagerAdapter.getItem(3) as ApkListFragment?

        (findCachedView(R.id.viewPager) as ViewPager?)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Scroll progress and scroll state are ignored; only the settled page drives the
            // strip.
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps position equal to the page now shown, whether it was reached by swipe or
                // by tab click.
                this@FileSelectionActivity.position = position
                // An index outside 0..4 matches no branch and leaves the strip as it was.
                when (position) {
                    0 -> {
                        // Select Video Tab
                        highlightVideoTab(false)
                    }
                    1 -> {
                        // Select Image Tab
                        highlightImageTab(false)
                    }
                    2 -> {
                        // Select Music Tab
                        highlightMusicTab(false)
                    }
                    3 -> {
                        // Select App Tab
                        highlightAppTab(false)
                    }
                    4 -> {
                        // Select Docs Tab
                        highlightDocsTab(false)
                    }
                }
            }
        })
    }

    /**
     * Only the title text is set here; tvTitle must exist because the cast is non-null.
     */
    private fun setUpToolbar() {
        (findCachedView(R.id.tvTitle) as AppCompatTextView).setText(R.string.phone_magaer)
    }

    override fun onBackPressed() {
        // Back handling runs first, then the interstitial is requested.
        super.onBackPressed()
        // Any exception from showing the ad is caught and dropped, so it does not propagate out of
        // the back press.
        try {
            AdManager.showInterstitialAd(this)
        } catch (e: Exception) {
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch.
        when (view?.id) {
            R.id.ivEnd -> {
                // The toolbar end icon acts as the back button.
                onBackPressed()
            }

            R.id.llVideo -> {
                highlightVideoTab(true)
            }

            R.id.llImage -> {
                highlightImageTab(true)
            }

            R.id.llMusic -> {
                highlightMusicTab(true)
            }

            R.id.llApp -> {
                highlightAppTab(true)
            }

            R.id.llDocs -> {
                highlightDocsTab(true)
            }
        }
    }

    /**
     * Maps a view id to its found view. Entries are never removed, so the views are held for as
     * long as the activity is.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(viewId: Int): View? {
        // The return null inside the lambda exits findCachedView itself, so a missing id is not
        // cached and is looked up again on the next call. Callers that cast with as LinearLayout
        // rather than as LinearLayout? throw when the result is null.
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null }
    }


    override fun getAdListener(): ActivityCallback? = null
}
