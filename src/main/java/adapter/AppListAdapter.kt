/*
 * Shows app entries in a RecyclerView and narrows them by a name query, using touch or TV row
 * layouts depending on tvMode. The filter searches sourceList and publishes its result into
 * displayedList, which binding and counting read. Both start as the same list object, so a change
 * to one shows in the other until a filter publishes a new list. Subclasses supply onAppSelected,
 * which each bound app row calls on tap. In TV mode, focus changes also scale rows and record a
 * position in AppConfig.selectedCount.
 */
package adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConfig
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.AppModel
import java.util.Locale

/**
 * Items may be of any type, but only AppModel items get a name, an icon and a click handler.
 */
abstract class AppListAdapter(
    lstAppList: MutableList<Any>,
    private val context: Context,
    private val tvMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {
    var displayedList: List<Any>
        private set
    /**
     * Nullable because replaceItems accepts null; in that case the next filter rebuilds it as a
     * copy of displayedList.
     */
    private var sourceList: MutableList<Any>?

    init {
        displayedList = lstAppList
        sourceList = lstAppList
    }

    /**
     * Scales both axes together to 107% over the default animator duration; animateScaleDown plays
     * the reverse, from 1.07 back to 1.
     */
    private fun animateScaleUp(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.07f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.07f)
        AnimatorSet().apply {
            play(scaleX).with(scaleY)
            start()
        }
    }

    private fun animateScaleDown(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.07f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.07f, 1f)
        AnimatorSet().apply {
            play(scaleX).with(scaleY)
            start()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matching is a case-insensitive substring test on appName. With the query "Cam", "My
             * Camera" lowercases to "my camera", which contains "cam", so a new AppModel copy of
             * it is added. The startsWith and contains branches add the same copy, so results keep
             * source order, and items that are not AppModel are dropped.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()

                val filteredList: ArrayList<Any> = ArrayList()
                if (sourceList == null) {
                    sourceList = ArrayList<Any>(displayedList)
                }
                // An empty query hands back sourceList itself rather than a copy, so after
                // publishing, displayedList is the same object as sourceList again.
                if (charSequence.isEmpty()) {
                    filterResults.count = sourceList!!.size
                    filterResults.values = sourceList // Return all items
                } else {
                    for (i in 0..<sourceList!!.size) {
                        if (sourceList!![i] is AppModel) {
                            val app = sourceList!![i] as AppModel
                            val appName = app.appName.lowercase(Locale.ROOT)
                            if (appName.startsWith(
                                    charSequence.toString().lowercase(Locale.ROOT),
                                    false
                                )
                            ) {
                                filteredList.add(
                                    AppModel(
                                        app.appName,
                                        app.icon,
                                        app.packageName,
                                        app.version,
                                        app.installDate,
                                        app.updateDate
                                    )
                                )
                            } else if (appName.contains(
                                    charSequence.toString().lowercase(Locale.ROOT), false
                                )
                            ) {
                                filteredList.add(
                                    AppModel(
                                        app.appName,
                                        app.icon,
                                        app.packageName,
                                        app.version,
                                        app.installDate,
                                        app.updateDate
                                    )
                                )
                            }
                        }
                    }
                    filterResults.count = filteredList.size
                    filterResults.values = filteredList
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                displayedList = filterResults.values as ArrayList<Any>
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount(): Int {
        return displayedList.size
    }

    /**
     * The position indexes sourceList, so after a non-empty filter it refers to the full list, not
     * the visible rows. The screen reflects the removal only while displayedList is that same
     * object.
     */
    fun removeItem(position: Int) {
        sourceList!!.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Only the search source changes; the visible rows stay as they were until the next filter
     * publishes from the new list.
     */
    fun replaceItems(items: MutableList<Any>?) {
        this.sourceList = items
        notifyDataSetChanged()
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (displayedList[position] is AppModel) {
            val app = displayedList[position] as AppModel
            holder.itemView.findViewById<AppCompatTextView>(R.id.txtAppName)
                .setText(app.appName)
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivAppIcon)
                .setImageDrawable(app.icon)

            holder.itemView.setOnClickListener { onAppSelected(position, app) }
        }
        if (tvMode) {
            // In TV mode this listener is set on every row, including non-AppModel rows. Gaining
            // and losing focus both write this row's position, so AppConfig.selectedCount ends on
            // whichever row's callback ran last.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                AppConfig.selectedCount = position
                if (hasFocus) {
                    animateScaleUp(view)
                } else {
                    animateScaleDown(view)
                }
                val parent = view.getParent() as ViewGroup?
                parent?.requestLayout()
                parent?.postInvalidate()
            }

        }
    }

    /**
     * viewType is ignored, and tvMode alone picks the layout; both layouts need txtAppName and
     * ivAppIcon for binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        if (tvMode) {
            itemView =
                LayoutInflater.from(context).inflate(R.layout.item_applist_tv, parent, false)
        } else {
            itemView =
                LayoutInflater.from(context).inflate(R.layout.item_applist, parent, false)
        }

        return AppViewHolder(itemView)
    }

    /**
     * Receives the bound position in displayedList and the AppModel shown at that position.
     */
    abstract fun onAppSelected(position: Int, app: AppModel)
}
