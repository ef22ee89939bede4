/*
 * TV version of the history screen: it uses no pager and swaps the receive or send fragment into
 * container_directory. Clicking a tab row, or moving focus onto it, calls showReceiveDirectory or
 * showSendDirectory. Each of these replaces the fragment, requests focus on the row, sets the
 * title and clears the selection. It then records focusedId and mCurrentTab. D-pad left shows
 * again the directory of the row last recorded, and the clear dialog deletes the selection in the
 * fragment picked by mCurrentTab.
 */
package com.sm.tvfiletansfer.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ads.AppDialogs
import app.transfer.fragments.ReceiveFragment
import app.transfer.fragments.SendFragment
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import interfaces.FragmentListener

class HistoryTVActivity : AdsBaseActivity(), FragmentListener, View.OnClickListener {

    /**
     * View id of the row last shown, R.id.llReceive or R.id.llSend; init sets it through
     * showReceiveDirectory before any key event can read it.
     */
    private var focusedId = 0

    private lateinit var sendFileFragment: SendFragment
    private lateinit var receiveFileFragment: ReceiveFragment

    /**
     * 0 while the receive fragment is shown and 1 for send, set only by the two show methods.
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
     * Unlike the phone screen, there is no null check here, so a layout without ivEndMargin
     * throws.
     */
    override fun setActionVisibility(visibility: Int) {
        findViewById<AppCompatImageView>(R.id.ivEndMargin).visibility =
            visibility
    }

    private fun init() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // Fragments are built before showReceiveDirectory uses them; the lateinit fields would
        // throw otherwise.
        createFragments()
        bindClickListeners()

        showReceiveDirectory()

        // D-pad focus alone switches directories, with no click needed.
        findViewById<LinearLayout>(R.id.llReceive)?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showReceiveDirectory() }
        findViewById<LinearLayout>(R.id.llSend)?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSendDirectory() }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()

            R.id.llReceive -> {
                showReceiveDirectory()
            }

            R.id.llSend -> {
                showSendDirectory()
            }
            R.id.ivEndMargin -> {
                // Ask before clearing the history of the current tab
                val endMargin = findViewById<AppCompatImageView>(R.id.ivEndMargin)
                // Opens only once setActionVisibility has made the button visible, since onCreate
                // hides it.
                if (endMargin != null && endMargin.visibility == View.VISIBLE) {
                    AppDialogs.showClearHistoryDialog(this, { pauseCurrentFragment() }, false)
                }
            }
        }
    }

    /**
     * Tab 0 deletes the receive fragment's selection; any other value deletes the send fragment's.
     */
    private fun pauseCurrentFragment() {
        if (currentTab == 0) {
            receiveFileFragment.deleteSelected()
        } else {
            sendFileFragment.deleteSelected()
        }
    }

    /**
     * Called on every click or focus gain of the receive row, so the replace runs each time, even
     * when that fragment is already shown.
     */
    private fun showReceiveDirectory() {
        supportFragmentManager.beginTransaction().replace(R.id.container_directory, receiveFileFragment)
            .commit()

        findViewById<LinearLayout>(R.id.llReceive)?.requestFocus()

        findViewById<AppCompatTextView>(R.id.tvTitle)?.setText(R.string.receive)

        receiveFileFragment.clearSelection()
        // The !! throws if llReceive is missing; otherwise the value is R.id.llReceive.
        focusedId = findViewById<LinearLayout>(R.id.llReceive)?.id!!
        // Set so pauseCurrentFragment and the clear dialog act on the receive fragment.
        mCurrentTab = 0
    }

    /**
     * Mirror of showReceiveDirectory for the send row, setting tab 1.
     */
    private fun showSendDirectory() {
        supportFragmentManager.beginTransaction().replace(R.id.container_directory, sendFileFragment)
            .commit()

        findViewById<LinearLayout>(R.id.llSend)?.requestFocus()

        findViewById<AppCompatTextView>(R.id.tvTitle)?.setText(R.string.send)

        sendFileFragment.clearSelection()
        focusedId = findViewById<LinearLayout>(R.id.llSend)?.id!!
        mCurrentTab = 1
    }

    private fun bindClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llReceive)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSend)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivEndMargin).setOnClickListener(this)
    }

    private fun createFragments() {
        receiveFileFragment = ReceiveFragment()
        sendFileFragment = SendFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        // Hidden after init so the clear button appears only when setActionVisibility shows it.
        findViewById<View>(R.id.ivEndMargin).visibility = View.INVISIBLE
    }

    /**
     * Only D-pad left is handled here, and super still gets every key, so default focus movement
     * goes on as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            handleDpadLeft(focusedId)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The parameter shadows the field; ids other than the two rows do nothing.
     */
    private fun handleDpadLeft(focusedId: Int) {
        when (focusedId) {
            R.id.llReceive -> showReceiveDirectory()
            R.id.llSend -> showSendDirectory()
        }
    }
}
