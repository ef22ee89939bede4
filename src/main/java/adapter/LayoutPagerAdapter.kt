/*
 * Shows one inflated layout per ViewPager page, taken from the layouts array by position; each
 * page view is also its own key, which the identity check and removeView rely on.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class LayoutPagerAdapter(
    private var context: Context,
    private val layouts: IntArray
) : PagerAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return layouts.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false so inflate returns the page view itself rather than the container,
        // and the view is then added by hand.
        val view = inflater!!.inflate(layouts[position], container, false)
        container.addView(view)


        return view
    }
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
