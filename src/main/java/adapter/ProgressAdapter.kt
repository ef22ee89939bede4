/*
 * Shows a list of progress items, each with a name and size and, when enabled, a progress bar and
 * "done / total" text, followed by a completion animation or an error icon chosen from the item's
 * flags. Subclasses must supply onProgressItemClick, which receives the bound position of a tapped
 * row. Each bind also stores the row's ProgressBar on its ProgressData.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppUtils
import com.airbnb.lottie.LottieAnimationView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.ProgressData

abstract class ProgressAdapter(
    lstProgressData: ArrayList<ProgressData>,
    private val context: Context,
) :
    RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder>() {
    /**
     * Set to the constructor's list in init, so the adapter shows the caller's list by reference
     * and reflects changes to it once notified.
     */
    private var progressItems = ArrayList<ProgressData>()

    init {
        progressItems = lstProgressData
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val progressItem = progressItems[position]
        // Overwritten on every bind, so the item holds the bar of the row it was last bound to.
        progressItem.progressBar = holder.itemView.findViewById(R.id.pbLoading)
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvName).text = progressItem.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSize).text =
            AppUtils.formatFileSize(progressItem.size.toDouble())

        if (progressItem.isProgressDisplay) {
            holder.itemView.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbLoading).progress = progressItem.progress

            holder.itemView.findViewById<AppCompatTextView>(R.id.tvProgressSize).visibility = View.VISIBLE
            // Both values go through AppUtils.formatFileSize, so for example progressSize 512000
            // of size 1024000 shows as the two formatted sizes joined by " / ".
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvProgressSize).text =
                String.format("%s / %s",
                    AppUtils.formatFileSize(progressItem.progressSize.toDouble()),
                    AppUtils.formatFileSize(progressItem.size.toDouble()))
        } else {
            holder.itemView.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvProgressSize).visibility = View.GONE
        }

        // playAnimation runs on every bind of a completed item, so rebinding replays it. A recycled
        // row may still show the error icon of a failed item, so it is hidden here.
        if (progressItem.isProcessComplete) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivError).visibility = View.GONE
            holder.itemView.findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.VISIBLE
            holder.itemView.findViewById<LottieAnimationView>(R.id.lottieDone).playAnimation()
        } else {
            holder.itemView.findViewById<LottieAnimationView>(R.id.lottieDone).visibility = View.GONE
        }

        // Runs after the progress block, so for a failed item it hides the bar and the size text
        // even when isProgressDisplay is true; a completed item skips this block, and its
        // isException flag is ignored.
        if (!progressItem.isProcessComplete) {
            if (progressItem.isException) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivError).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvProgressSize).visibility = View.GONE
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivError).visibility = View.GONE
            }
        }

        // Passes the position captured at bind time to the subclass.
        holder.itemView.setOnClickListener {
            onProgressItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)
        return ProgressViewHolder(view)
    }

    override fun getItemCount(): Int {
        return progressItems.size
    }

    abstract fun onProgressItemClick(position: Int)

    /**
     * The view must be non-null, because the !! throws a NullPointerException otherwise.
     */
    class ProgressViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)
}
