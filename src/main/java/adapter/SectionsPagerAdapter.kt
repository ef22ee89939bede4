/*
 * Supplies the tab fragments for a ViewPager: positions 0 to 4 map to video, image, audio, APK and
 * document lists, each built once with its type string and then reused. count sets how many pages
 * the pager shows, and any position outside 0 to 4 falls back to the video fragment. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
 */
package adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import app.transfer.fragments.ApkListFragment
import app.transfer.fragments.AudioListFragment
import app.transfer.fragments.DocumentFragment
import app.transfer.fragments.ImageFragment
import app.transfer.fragments.VideoFragment

/**
 * fm must not be null: the !! throws before the superclass is constructed.
 */
class SectionsPagerAdapter(
    fm: FragmentManager?,
    private val count: Int,
    private val context: Context
) : FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Cached so that repeat calls to getItem for a position return the same instance instead of a
     * new fragment.
     */
    private var audioFragment: AudioListFragment? = null
    private var imageFragment: ImageFragment? = null
    private var apkFragment: ApkListFragment? = null
    private var videoFragment: VideoFragment? = null
    private var documentFragment: DocumentFragment? = null
    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                if (videoFragment == null) videoFragment = VideoFragment.newInstance("video")
                videoFragment!!
            }
            1 -> {
                if (imageFragment == null) imageFragment = ImageFragment.newInstance("image")
                imageFragment!!
            }

            2 -> {
                if (audioFragment == null) audioFragment = AudioListFragment.newInstance("audio")
                audioFragment!!
            }

            3 -> {
                if (apkFragment == null) apkFragment = ApkListFragment.newInstance(".apk")
                apkFragment!!
            }

            4 -> {
                if (documentFragment == null) documentFragment = DocumentFragment.newInstance("document")
                documentFragment!!
            }
            else -> {
                if (videoFragment == null) videoFragment = VideoFragment.newInstance("video")
                videoFragment!!
            }
        }
    }


}
