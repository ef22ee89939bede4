/*
 * Shows the network devices found by service discovery and hands the media chosen earlier to the
 * device the user taps. The media list arrives in the "paths" extra. A broadcast receiver rebuilds
 * the device list from AppConfig.devicesById whenever the discovery side broadcasts. A tap opens
 * FileReceiveScreenActivity in send mode and broadcasts the target IP together with the file
 * paths. Discovery runs only between onResume and onPause, while the receiver stays registered
 * from onCreate until onDestroy.
 */
package com.sm.tvfiletansfer.activities

import adapter.DeviceAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ads.AdManager
import app.ads.AppConfig
import app.ads.NsdHelper
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.Device
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import interfaces.ActivityCallback

class ActiveDeviceListActivity : AdsBaseActivity(), View.OnClickListener {
    private lateinit var nsdHelper: NsdHelper
    private var deviceAdapter: DeviceAdapter? = null
    /**
     * Stays empty unless the starting intent carries "paths"; while it is empty, tapping a device
     * does nothing.
     */
    var selectedMedia: ArrayList<MediaModel?> = ArrayList<MediaModel?>()
    /**
     * The click handler indexes this list, so it must hold the same devices, in the same order,
     * that the adapter was last given.
     */
    private var devices = ArrayList<Device>()

    override fun getLayoutResId(): Int? = R.layout.activity_active_device_list



    override
    fun getAdListener(): ActivityCallback? = null
    private val deviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (!isFinishing) {
                // Clearing before reassigning also empties the previous list object (at first, the
                // one passed to the adapter's constructor); the field then points to a fresh
                // snapshot of every device currently known.
                devices.clear()
                devices = ArrayList(AppConfig.devicesById.values)
                deviceAdapter?.updateDevices(devices)
            }
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setUpToolbar()
        AdManager.loadBannerAd(this, findViewById<RelativeLayout>(R.id.rlAds))
        findViewById<AppCompatImageView?>(R.id.ivToolbarLeft)!!.setVisibility(View.VISIBLE)
        findViewById<AppCompatImageView?>(R.id.ivToolbarLeft)!!.setImageResource(R.drawable.ic_back)
        loadPathsFromIntent()
        setUpDeviceList()
        // Paired with unregisterReceiver in onDestroy, so the list can still update while the
        // screen is paused, even though discovery itself is stopped then.
        registerReceiver(deviceReceiver, IntentFilter("com.sm.tvfiletansfer.Broadcast"))
        findViewById<AppCompatImageView?>(R.id.ivToolbarLeft)!!.setOnClickListener(this)
    }

    private fun loadPathsFromIntent() {
        if (intent.hasExtra("paths")) {
            // Unchecked cast: the extra must be a serialized ArrayList of MediaModel.
            selectedMedia = intent.getSerializableExtra("paths") as ArrayList<MediaModel?>
        }
    }

    private fun sendFilesTo(ip: String) {
        openFileSendScreen()
        sendTransferBroadcast(ip)
    }

    private fun sendTransferBroadcast(ip: String) {
        try {
            val paths = ArrayList<String?>()
            for (model in selectedMedia) {
                // A null entry throws here, and the catch below then drops the whole broadcast
                // after the send screen has already been opened.
                paths.add(model!!.path)
            }
            val transferIntent = Intent("com.sm.tvfiletansfer.Broadcast.filetransfer")
            transferIntent.putExtra("ip", ip)
            transferIntent.putExtra("paths", paths)
            sendBroadcast(transferIntent)
        } catch (ignored: Exception) {
        }
    }

    private fun openFileSendScreen() {
        val sendIntent = Intent(this, FileReceiveScreenActivity::class.java)
        sendIntent.putExtra("paths", selectedMedia)
        sendIntent.putExtra("isFileSend", true)
        startActivity(sendIntent)
    }

    private fun setUpDeviceList() {
        deviceAdapter = DeviceAdapter(devices, this, object : DeviceAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Guards against an empty selection and stale positions: with 3 devices, position
                // 3 fails 2 >= 3 and is ignored.
                if (!selectedMedia.isEmpty() && devices.size - 1 >= position) {
                    sendFilesTo(devices.get(position).host.hostAddress)
                }
            }
        })
        findViewById<CustomRecyclerView?>(R.id.rvDevices)!!.setAdapter(deviceAdapter)
        findViewById<CustomRecyclerView?>(R.id.rvDevices)
            ?.setEmptyView(findViewById<View>(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView?>(R.id.rvDevices)
            ?.setEmptyData(getString(R.string.no_device_found), false)
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView?>(R.id.tvToolbarTitle)!!.setText(R.string.available_devices)
    }


    override
    fun onResume() {
        // A new helper is built on every resume, so onPause and onDestroy act on the one from the
        // latest resume.
        nsdHelper = NsdHelper(this)
        nsdHelper.startDiscovery()
        super.onResume()
    }

    override
    fun onPause() {
        nsdHelper.unregisterService()
        nsdHelper.stopDiscovery()
        super.onPause()
    }

    override
    fun onDestroy() {
        // Runs after onPause has already unregistered the service, so unregisterService is called
        // twice on a normal exit.
        nsdHelper.unregisterService()
        unregisterReceiver(deviceReceiver)
        super.onDestroy()
    }

    override
    fun onClick(v: View?) {
        onBackPressed()
    }
}
