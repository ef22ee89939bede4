/*
 * Full-screen image pager. The image list comes from the intent: either a single "path" extra, or,
 * when "From" is present, the shared AppConfig.mediaList. It opens at the "position" extra. The
 * list is written to the saved state so a recreated activity can rebuild it after the shared list
 * has been emptied.
 */
package com.sm.tvfiletansfer.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import adapter.ImagePagerAdapter
import app.ads.AdManager
import app.ads.AppConfig
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import interfaces.ActivityCallback

class ImageViewerActivity : AdsBaseActivity(), View.OnClickListener {

    private lateinit var imagePagerAdapter: ImagePagerAdapter

    /**
     * Page shown first, from the "position" extra; it defaults to 0.
     */
    private var startPosition = 0
    private var imagePath: String? = null

    override fun getAdListener(): ActivityCallback? {
        return null
    }

    /**
     * Images given to ImagePagerAdapter; filled once in loadImages and saved in
     * onSaveInstanceState.
     */
    private var mediaList: ArrayList<MediaModel> = ArrayList()

    override fun getLayoutResId(): Int? {
        return R.layout.activity_imageviewer
    }

    private fun loadImages(savedInstanceState: Bundle?) {
        // A "path" extra that holds null adds nothing, so the list can end up empty.
        if (intent.hasExtra("path")) {
            imagePath = intent.getStringExtra("path")
            if (imagePath != null) {
                val mediaModel = MediaModel(imagePath!!, 0)
                mediaList.add(mediaModel)
            }
        }
        if (intent.hasExtra("position")) startPosition = intent.getIntExtra("position", 0)
        // "From" overrides any path. The list is copied from AppConfig.mediaList, and the shared
        // list is then emptied so it is consumed only once; a recreated viewer takes the list it
        // saved.
        if (intent.hasExtra("From")) {
            mediaList.clear()
            mediaList.addAll(savedInstanceState?.getSerializable("mediaList") as ArrayList<MediaModel>? ?: AppConfig.mediaList)
            AppConfig.mediaList.clear()
        }
        findViewById<RelativeLayout>(R.id.rlImageContainer).visibility = View.VISIBLE
        // The adapter is built only after the list is final, so it sees either the single path or
        // the full shared list.
        imagePagerAdapter = ImagePagerAdapter(this, mediaList)
        findViewById<ViewPager>(R.id.imageViewPager).adapter = imagePagerAdapter
        findViewById<ViewPager>(R.id.imageViewPager).currentItem = startPosition
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEnd -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarBlack()
        AdManager.loadInterstitialAd(this)
        // Runs after super.onCreate so the layout's views exist, and gets savedInstanceState so a
        // recreated viewer can restore its list.
        loadImages(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.ivEnd).setOnClickListener(this)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The list is stored under "mediaList", the key loadImages reads when "From" is set.
        outState.putSerializable("mediaList", mediaList)
    }

    private fun setStatusBarBlack() {
        // Context.getColor(int) needs API 23, so older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = getColor(R.color.black)
        }
    }

}
