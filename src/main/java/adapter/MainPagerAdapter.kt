/*
 * Supplies the two pages of a pager: a ReceiveFragment at position 0 and a SendFragment at
 * position 1. Each fragment is created on first request and then reused. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.transfer.fragments.ReceiveFragment
import app.transfer.fragments.SendFragment
import interfaces.FragmentListener

class MainPagerAdapter(
    fm: FragmentManager?,
    private val context: Context,
    private val selectionRemover: FragmentListener
) : FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var firstFragment: ReceiveFragment? = null
    private var secondFragment: SendFragment? = null


    override fun getItem(position: Int): Fragment {
        var currentFragment: Fragment?
        when (position) {
            0 -> {
                if (firstFragment == null) {
                    firstFragment = ReceiveFragment()
                }
                currentFragment = firstFragment!!
            }

            1 -> {
                if (secondFragment == null) {
                    secondFragment = SendFragment()
                }
                currentFragment = secondFragment!!
            }

            else -> {
                if (firstFragment == null) {
                    firstFragment = ReceiveFragment()
                }
                currentFragment = firstFragment!!
            }
        }
        return currentFragment
    }

    /**
     * Returns 2, matching the positions 0 and 1 handled in getItem.
     */
    override fun getCount(): Int {
        return 2
    }
}
