/*
 * Shows one file-category fragment at a time in container_directory for a TV screen, switching on
 * a click, on D-pad focus moving onto a tab, or on a left key press. The five fragments are
 * created once in loadFragments and swapped in with replace by the show methods. Each show method
 * also focuses its tab, sets the title and records the tab id in focusedTabId. init must create
 * the fragments before any show call, since those calls use !! on the fragment fields. The start
 * tab comes from the "position" extra through callOnClick, which needs the click listeners bound
 * first.
 */
package com.sm.tvfiletansfer.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.transfer.fragments.ApkListFragment
import app.transfer.fragments.AudioListFragment
import app.transfer.fragments.DocumentFragment
import app.transfer.fragments.ImageFragment
import app.transfer.fragments.VideoFragment
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import app.ads.AppConfig

class FileSelectionTVActivity : AdsBaseActivity(), View.OnClickListener {

    private var imageFragment: ImageFragment? = null
    private var audioFragment: AudioListFragment? = null
    private var videoFragment: VideoFragment? = null
    private var documentFragment: DocumentFragment? = null
    private var apkFragment: ApkListFragment? = null
    /**
     * Start tab index read from the extra; only selectInitialTab reads it.
     */
    private var position: Int = 0

    /**
     * Id of the tab last shown by a show method, 0 until the first one runs. onKeyDown reopens
     * this tab.
     */
    private var focusedTabId = 0
    override fun getLayoutResId(): Int? {
        return R.layout.activity_file_selection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Function To Initialize The Compoents
        init()
    }

    private fun init() {

        // Set Status Bar Color
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        loadFragments()
        loadPositionExtra()
        bindClickListeners()
        // Video is shown first so the container has content and focusedTabId is set even when the
        // extra is outside 0..4. For position 0 the video fragment is then replaced a second time
        // by selectInitialTab.
        showVideoFragment()
        // The focus listeners are added after this line, so the requestFocus made while selecting
        // the first tab does not run a show method again.
        selectInitialTab()

        (findCachedView(R.id.llVideo) as LinearLayout).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Moving D-pad focus onto a tab swaps in its fragment without a press. The
                // requestFocus inside the show method targets the tab that already holds focus.
                showVideoFragment()
            }
        }

        (findCachedView(R.id.llImage) as LinearLayout).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showImageFragment()

            }
        }

        (findCachedView(R.id.llMusic) as LinearLayout).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showMusicFragment()
            }
        }

        (findCachedView(R.id.llApp) as LinearLayout).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showAppFragment()
            }
        }

        (findCachedView(R.id.llDocs) as LinearLayout).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showDocsFragment()
            }
        }
    }

    /**
     * Maps a view id to its show method and is used by onKeyDown with focusedTabId. An id with no
     * branch, such as 0, does nothing.
     */
    private fun openTabById(tabId: Int) {
        when (tabId) {
            R.id.llVideo -> {
                showVideoFragment()
            }

            R.id.llImage -> {
                showImageFragment()

            }

            R.id.llMusic -> {
                showMusicFragment()
            }

            R.id.llApp -> {
                showAppFragment()

            }

            R.id.llDocs -> {
                showDocsFragment()

            }
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    private fun loadPositionExtra() {
        position = intent.getIntExtra("position", 0)
    }

    private fun showAppFragment() {
        supportFragmentManager.beginTransaction().apply {
            // replace removes whatever fragment is in container_directory and adds this one.
            // commit schedules the change rather than running it at once. The !! throws if
            // loadFragments has not run.
            replace(R.id.container_directory, apkFragment!!)
            commit()
        }
        (findCachedView(R.id.llApp) as LinearLayout).requestFocus()
        (findCachedView(R.id.tvTitle) as AppCompatTextView?)?.setText(R.string.apk)
        // The id read back from the view equals R.id.llApp; the other show methods store their own
        // tab id the same way.
        focusedTabId = (findCachedView(R.id.llApp) as LinearLayout).id
    }

    private fun showDocsFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_directory, documentFragment!!)
            commit()
        }
        (findCachedView(R.id.llDocs) as LinearLayout).requestFocus()
        (findCachedView(R.id.tvTitle) as AppCompatTextView?)?.setText(R.string.document)
        focusedTabId = (findCachedView(R.id.llDocs) as LinearLayout).id
    }

    private fun showImageFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_directory, imageFragment!!)
            commit()
        }
        (findCachedView(R.id.llImage) as LinearLayout).requestFocus()
        (findCachedView(R.id.tvTitle) as AppCompatTextView?)?.setText(R.string.images)
        focusedTabId = (findCachedView(R.id.llImage) as LinearLayout).id
    }

    private fun showMusicFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_directory, audioFragment!!)
            commit()
        }
        (findCachedView(R.id.llMusic) as LinearLayout).requestFocus()
        (findCachedView(R.id.tvTitle) as AppCompatTextView?)?.setText(R.string.music)
        focusedTabId = (findCachedView(R.id.llMusic) as LinearLayout).id
    }

    private fun showVideoFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container_directory, videoFragment!!)
            commit()
        }
        (findCachedView(R.id.llVideo) as LinearLayout).requestFocus()
        (findCachedView(R.id.tvTitle) as AppCompatTextView?)?.setText(R.string.videos)
        focusedTabId = (findCachedView(R.id.llVideo) as LinearLayout).id
    }

    private fun bindClickListeners() {

        // ivBack uses a nullable call, so a layout without it is skipped. The tabs use non-null
        // casts and must exist.
        findCachedView(R.id.ivBack)?.setOnClickListener(this)
        (findCachedView(R.id.llVideo) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llImage) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llMusic) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llApp) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.llDocs) as LinearLayout).setOnClickListener(this)
    }

    private fun loadFragments() {
        // Each fragment is built once with its own argument string and reused on every switch.
        imageFragment = ImageFragment.newInstance("image")
        audioFragment = AudioListFragment.newInstance("audio")
        videoFragment = VideoFragment.newInstance("video")
        documentFragment = DocumentFragment.newInstance("document")
        apkFragment = ApkListFragment.newInstance(".apk")
    }

    private fun selectInitialTab() {
        // callOnClick invokes the tab's listener directly, reaching onClick and the show method
        // for that index. Values outside 0 to 4 match nothing.
        when (position) {

            0 -> {
                (findCachedView(R.id.llVideo) as LinearLayout).callOnClick()
            }
            1 -> {
                (findCachedView(R.id.llImage) as LinearLayout).callOnClick()
            }
            2 -> {
                (findCachedView(R.id.llMusic) as LinearLayout).callOnClick()
            }
            3 -> {
                (findCachedView(R.id.llApp) as LinearLayout).callOnClick()
            }
            4 -> {
                (findCachedView(R.id.llDocs) as LinearLayout).callOnClick()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llVideo -> {
                showVideoFragment()
            }

            R.id.llImage -> {
                showImageFragment()

            }

            R.id.llMusic -> {
                showMusicFragment()
            }

            R.id.llApp -> {
                showAppFragment()

            }

            R.id.llDocs -> {
                showDocsFragment()

            }
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // D-pad left reopens the current tab while nothing is selected
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && AppConfig.selectedCount == 0) {
            openTabById(focusedTabId)
        }
        // The event is still passed to super, so the default handling of the key runs after the
        // tab is reopened.
        return super.onKeyDown(keyCode, event)
    }

    override fun getAdListener(): ActivityCallback? = null
}
