/*
 * Shows a list of Device entries in a RecyclerView, one item_ip_list row per device with its
 * host's hostAddress and its name, and reports row taps to the caller's OnItemClickListener by
 * position. The list is held by reference and can be swapped wholesale through updateDevices,
 * which then redraws every row.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.Device

class DeviceAdapter(
    lstDevice: ArrayList<Device>,
    private val context: Context?,
    private val onClicked: OnItemClickListener,
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    /**
     * Set to the constructor's list in init, so the adapter reads the caller's own list rather
     * than a copy.
     */
    private var devices = ArrayList<Device>()

    init {
        devices = lstDevice
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvIpAddress).text = device.host.hostAddress
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvName).text = device.name
        // A tap anywhere on the rlDeviceItem container reports the position this row was bound at.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlDeviceItem).setOnClickListener {
            onClicked.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_ip_list, parent, false)
        )

    @SuppressLint("NotifyDataSetChanged")
    fun updateDevices(lstDevices: ArrayList<Device>) {
        devices = lstDevices
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * The view must be non-null, because the !! throws a NullPointerException otherwise.
     */
    class DeviceViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

    override fun getItemCount() = devices.size
}
