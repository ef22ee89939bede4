/*
 * Shows received files mixed with date header rows in a RecyclerView, and hands the same list to
 * the sticky-headers library through StickyHeaderHandler. setData replaces the rows and stores the
 * context that header binding needs for the date pattern, so it must run before any header is
 * bound. Each row's itemType picks both the layout and the binding: 1 is a file row and 0 is a
 * date header. Taps and long presses go through the selection-mode flag to the abstract onRowClick
 * and onRowLongClick that a subclass supplies.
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData
import app.ads.AppUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

abstract class HistoryAdapter : RecyclerView.Adapter<ViewHolder>(),
		StickyHeaderHandler {
	/**
	 * Once true, set by a long press or by setSelectionMode, plain taps go to onRowLongClick
	 * instead of onRowClick.
	 */
	private var selectionMode: Boolean = false

	/**
	 * Set in setData; only the header branch of onBindViewHolder reads it.
	 */
	private var context: Context? = null
	private val items: MutableList<ReceivedData>

	init {
		items = ArrayList()
	}

	inner class TitleViewHolder(itemView: View?) : ViewHolder(itemView!!)
	inner class ItemViewHolder(itemView: View?) : ViewHolder(itemView!!)

	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list don't
	 * show until setData runs again.
	 */
	fun setData(list: List<ReceivedData>?, context: Context?) {
		this.context = context
		items.clear()
		items.addAll(list!!)
		notifyDataSetChanged()
	}

	/**
	 * The sticky-headers library reads this same list to find which rows are headers.
	 */
	override fun getAdapterData(): List<ReceivedData> {
		return items
	}

	override fun getItemCount(): Int {
		return items.size
	}

	/**
	 * Returns the item's itemType unchanged, so its values must match the cases in
	 * onCreateViewHolder and onBindViewHolder.
	 */
	override fun getItemViewType(position: Int): Int {
		val item = items[position]
		return item.itemType
	}

	fun setSelectionMode(selectionMode: Boolean) {
		this.selectionMode = selectionMode
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val item = items[position]

		// Type 1 binds a file row and type 0 a date header; any other type binds nothing here,
		// though onCreateViewHolder still inflates a file-row layout for it.
		when (item.itemType) {
			1 -> {
				holder.itemView.findViewById<AppCompatTextView>(R.id.tvHistoryFileName).text = item.fileName
				holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileSize).text = AppUtils.formatFileSize(item.size.toDouble())
				holder.itemView.setOnClickListener { v ->
					onItemClick(position, v)
				}
				// Both branches set the overlay explicitly, so a recycled view always shows this
				// row's selection state.
				if (item.isSekected) {
					holder.itemView.findViewById<RelativeLayout>(R.id.rlHistorySelected).visibility = View.VISIBLE
				} else {
					holder.itemView.findViewById<RelativeLayout>(R.id.rlHistorySelected).visibility = View.GONE
				}
				holder.itemView.setOnLongClickListener { v: View ->
					onItemLongClick(position, v)
				}
				// Picks the icon from fileType; no icon is set for values other than these five.
				when (item.fileType) {
					"audio" -> { //audio
						holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType).setImageResource(R.drawable.ic_music_tv)
					}

					"video" -> { //video
						holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType).setImageResource(R.drawable.ic_video_tv)
					}

					"image" -> { //image
						holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType).setImageResource(R.drawable.ic_img_tv)
					}

					"document" -> { //doc
						holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType).setImageResource(R.drawable.ic_doc_tv)
					}

					".apk" -> { //apk
						holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileType).setImageResource(R.drawable.ic_apk_tv)
					}
				}
			}

			0 -> {
				// The pattern comes from a string resource, so createdDate must be written in that
				// same pattern for the today and yesterday matches to succeed.
				val sdf: DateFormat = SimpleDateFormat(context!!.getString(R.string.dateformate), Locale.getDefault())
				val c: Calendar = Calendar.getInstance()
				val yesterdayCalender: Calendar = Calendar.getInstance()
				// Calendar rolls across month and year, so 1 March gives 28 or 29 February.
				yesterdayCalender.add(Calendar.DATE, -1)
				val todayStr: String = sdf.format(c.getTime())
				val createdDate = item.createdDate
				// Compared ignoring case; today's string shows the today text, yesterday's shows
				// the yesterday text, and any other date shows the stored string as it is.
				if (createdDate.equals(todayStr, true)) {
					holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setText(R.string.today)
				} else if (createdDate.equals(sdf.format(yesterdayCalender.getTime()), true)) {
					holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).setText(R.string.yesterday)
				} else {
					holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).text = createdDate
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val v: View
		val viewHolder: ViewHolder

		when (viewType) {
			1 -> {
				v = LayoutInflater.from(parent.context)
						.inflate(R.layout.item_history, parent, false)
				viewHolder = ItemViewHolder(v)
			}

			0 -> {
				v = LayoutInflater.from(parent.context)
						.inflate(R.layout.item_title, parent, false)
				viewHolder = TitleViewHolder(v)
			}

			else -> {
				v = LayoutInflater.from(parent.context)
						.inflate(R.layout.item_history, parent, false)
				viewHolder = ItemViewHolder(v)
			}
		}
		return viewHolder
	}

	/**
	 * In selection mode a tap goes to onRowLongClick, the same callback a long press uses.
	 */
	private fun onItemClick(absoluteAdapterPosition: Int, v: View) {
		if (selectionMode) {
			onRowLongClick(absoluteAdapterPosition)
		} else {
			onRowClick(absoluteAdapterPosition)
		}
	}

	/**
	 * Turns selection mode on before reporting, and returns true so the long press is consumed.
	 */
	private fun onItemLongClick(absoluteAdapterPosition: Int, v: View): Boolean {
		selectionMode = true
		onRowLongClick(absoluteAdapterPosition)
		return true
	}

	/**
	 * Subclass hook for long presses and for taps made while in selection mode.
	 */
	abstract fun onRowLongClick(absoluteAdapterPosition: Int)

	/**
	 * Subclass hook for taps made outside selection mode.
	 */
	abstract fun onRowClick(absoluteAdapterPosition: Int)
}
