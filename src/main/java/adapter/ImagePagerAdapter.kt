/*
 * Feeds a ViewPager one page per MediaModel, each an item_viewpager layout whose ImageView Glide
 * fills from the item's path; the page view itself serves as the key the pager tracks.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.MediaModel

class ImagePagerAdapter(
    private val context: Context,
    lstImages: ArrayList<MediaModel>,
) :
    PagerAdapter() {

    private var inflater: LayoutInflater? = null

    private var mediaItems: ArrayList<MediaModel> = lstImages

    override fun getCount(): Int {
        return mediaItems.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The identity check works because instantiateItem returns the page view as its key, and
        // destroyItem casts that key back to a View to remove it.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false and then added by hand, because the pager expects
        // instantiateItem to place the page in the container itself.
        val itemView = inflater!!.inflate(R.layout.item_viewpager, container, false)
        val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)

        Glide.with(context).load(mediaItems[position].path).into(ivImage)

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
