/*
 * Shows send history as one RecyclerView list in which date headers and file rows sit in whatever
 * order the caller supplies, and hands that same list to the sticky header library so headers pin
 * while scrolling. updateData replaces the whole list and the context used for header dates, then
 * redraws everything. Taps and long presses on a row go through small dispatch methods that read
 * the shared selectionMode flag before calling the subclass's onRowClick or onRowSelect with the
 * bound position. A long press turns the flag on, and only setSelectionMode turns it off.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.database.model.SendData

import app.ads.AppUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Subclasses decide what a row click and a row select do. data mixes date headers (itemType 0) and
 * history rows (itemType 1) in one list.
 */
abstract class SendHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {


    /**
     * Backing list, emptied and refilled in place by updateData rather than reassigned, so
     * getAdapterData keeps returning the same object.
     */
    private val data: ArrayList<SendData> = ArrayList()
    /**
     * Read on every tap by dispatchTap to choose between selecting and opening.
     */
    private var selectionMode=false
    /**
     * Used only to read the date pattern string when a header is bound.
     */
    private var context: Context? = null
    /**
     * Returns the live list, so the sticky header handler sees exactly what is bound.
     */
    override fun getAdapterData(): List<*> {
        return data
    }

    override fun getItemViewType(position: Int): Int {
        // The item's own itemType picks the layout, so the type follows the data and not the
        // position; a list of header, row, row yields types 0, 1, 1.
        return data[position].itemType
    }

    abstract fun onRowClick(adapterPosition: Int)

    abstract fun onRowSelect(adapterPosition: Int)
    // view type 0 is a date header, 1 is a history row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 falls back to the history row layout.
        return when (viewType) {
            0 -> {
                val v: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_title, parent, false)
                TitleViewHolder(v)
            }
            1 -> {
                val v: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
                HistoryViewHolder(v)
            }
            else -> {
                val v: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
                HistoryViewHolder(v)
            }
        }
    }



    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * data must not be null, since the !! throws on null. The context is kept for formatting
     * header dates. It must be non-null before any header is bound.
     */
    fun updateData(data: List<SendData>?, context: Context?) {
        this.context=context
        // Clearing before adding keeps the same list instance that the sticky header handler was
        // given.
        this.data.clear()
        this.data.addAll(data!!)
        // Full refresh, so every visible row and header binds again against the new items.
        notifyDataSetChanged()

    }
    fun setSelectionMode(selected:Boolean){
        // Only the flag changes and nothing is rebound, so overlays keep showing the items' own
        // selected flags.
        selectionMode=selected

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Shadows the field, so from here on data is the single item at this position.
        val data = data[position]

        when (data.itemType) {
            1 -> {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvHistoryFileName).text =
                    data.fileName
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileSize).text =
                    AppUtils.formatFileSize(data.getSize().toDouble())
                holder.itemView.setOnClickListener { v: View ->
                    dispatchClick(
                        position,
                        v
                    )
                }
                // A tap selects the row in selection mode and opens it otherwise.
                holder.itemView.setOnClickListener { v: View ->
                    dispatchTap(
                        position,
                        v
                    )
                }
                // The overlay follows the item's own selected flag, not any state held by the
                // adapter.
                if (data.isSelected())
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlHistorySelected).visibility =
                        View.VISIBLE
                else
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlHistorySelected).visibility = View.GONE

                // Returning true from dispatchLongClick consumes the press, so no tap is delivered
                // after it.
                holder.itemView.setOnLongClickListener { v: View ->
                    dispatchLongClick(
                        position,
                        v
                    )
                }
                // A null or unlisted fileType leaves the icon as it was.
                if(data.fileType!=null) {
                    // These are the same category strings MediaFileUtils compares against,
                    // including the leading dot of ".apk"; for example fileType "video" shows
                    // ic_video.
                    when (data.fileType) {
                        "audio" -> {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType)
                                .setImageResource(R.drawable.ic_music)
                        }
                        "image" -> {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType)
                                .setImageResource(R.drawable.ic_img)
                        }
                        "video" -> {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType)
                                .setImageResource(R.drawable.ic_video)
                        }
                        ".apk" -> {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType)
                                .setImageResource(R.drawable.ic_app)
                        }
                        "document" -> {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType)
                                .setImageResource(R.drawable.ic_doc)
                        }

                    }
                }
            }
            0 -> {
                // Header text comes from comparing the stored date string with today and
                // yesterday, both formatted by the same pattern and compared case-insensitively.
                val sdf = SimpleDateFormat(context!!.getString(R.string.dateformate), Locale.getDefault())
                val todayCalender = Calendar.getInstance()
                val calendar = Calendar.getInstance()
                // Subtracting from DAY_OF_MONTH rolls across months. On the 1st it yields the last
                // day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1)

                val titleDate=data.getCreatedDate()
                // A stored string equal to today's formatted date shows R.string.today and one
                // equal to yesterday's shows R.string.yesterday; any other string, including one
                // written in a different pattern, is shown exactly as stored.
                if (titleDate.equals(sdf.format(todayCalender.time),true)){

                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate)
                        .setText(R.string.today)
                }
                else if(titleDate.equals(sdf.format(calendar.time),true)){
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate)
                        .setText(R.string.yesterday)

                }
                else
                 holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate)
                        .setText(titleDate)
            }
        }
    }

    /**
     * Enters selection mode and selects the row. Selection mode stays on until
     * setSelectionMode(false).
     */
    private fun dispatchLongClick(adapterPosition: Int, v: View): Boolean {
     selectionMode=true
     onRowSelect(adapterPosition)
        return true
    }

    private fun dispatchTap(adapterPosition: Int, v: View) {
        if(selectionMode)
            onRowSelect(adapterPosition)
        else
        onRowClick(adapterPosition)
    }

    private fun dispatchClick(adapterPosition: Int, v: View) {
        onRowClick(adapterPosition)
    }

    /**
     * Holders keep no view references, so onBindViewHolder looks every view up by id on each bind.
     */
    inner class HistoryViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!)

    /**
     * Header holder, which is also bound through lookups on itemView.
     */
    inner class TitleViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!)
}
