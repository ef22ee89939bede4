/*
 * Shows the history of sent files as a list grouped by date, and lets the user open, select or
 * delete its entries. initialize gets the DAO and adapter ready, and a LoadTask runs loadItems in
 * the background. On the main thread, the task refills items and passes that list to the adapter
 * through updateData. The onRowClick and onRowSelect callbacks look up rows in items by adapter
 * position. onRowSelect keeps selectedCount equal to the number of flagged rows and shows or hides
 * the host action through listener. deleteSelected removes the flagged rows through sendDao and
 * reloads the list with a new LoadTask.
 */
package app.transfer.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.common.module.view.CustomRecyclerView
import com.module.R
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.datalayers.database.FileTransferDatabase
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao
import com.sm.tvfiletansfer.datalayers.database.model.SendData
import adapter.SendHistoryAdapter
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import app.ads.MediaUtils
import interfaces.FragmentListener
import logging.AnalyticsLogger
import java.io.File

class SendFragment : Fragment() {
    /**
     * Assigned in setupRecycler; the anonymous adapter's callbacks refer back to it through this
     * field.
     */
    private var adapter: SendHistoryAdapter? = null
    private lateinit var sendDao: SendDao
    /**
     * Holds header rows (itemType 0) and entry rows (itemType 1) in display order. The callbacks
     * look rows up here by adapter position, so its order must match the adapter's.
     */
    val items = ArrayList<SendData>()
    var listener: FragmentListener? = null
        private set
    /**
     * Counts the rows whose isSelected is true; when it reaches zero, selection mode ends.
     */
    var selectedCount = 0
    private lateinit var fileOpener: MediaFileUtils
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.sm.tvfiletansfer.R.layout.fragment_send_file, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so that the listener?. calls below become no-ops instead of reaching
        // an old host.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecycler calls requireView, so initialize must wait until the view exists.
        initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host implements FragmentListener.
        listener = context as FragmentListener
    }

    // Newest date first; a date header is dropped again when it has no entries
    private fun loadItems(): ArrayList<SendData> {
        val dateList = sendDao.getAllDate() as ArrayList<String>
        val finalList = ArrayList<SendData>()
        // When dateList is empty, the range 0..-1 is empty and nothing is added. Example: dates
        // [A, B], where B holds one entry and A none, give header B, B1; header A is removed right
        // after it is added.
        for (i in (0..dateList.size - 1).reversed()) {
            val sendData = SendData()
            sendData.itemType = 0
            sendData.createdDate = dateList[i]
            finalList.add(sendData)

            val dateData = sendDao.getDateWiseReminder(dateList[i]) as ArrayList<SendData>
            var dateWisetotal = 0
            for (itm in dateData) {
                dateWisetotal++
                itm.itemType = 1
                finalList.add(itm)
            }
            if (dateWisetotal == 0) {
                finalList.removeAt(finalList.size - 1)
            }
        }
        // The finished grouped list is copied into items on the main thread, where the adapter
        // and the click handlers read it.
        return finalList
    }


    private fun initialize() {
        // sendDao must be assigned before LoadTask runs, because loadItems reads it on the
        // background thread.
        sendDao = FileTransferDatabase.getInstance(activity).sendDao()
        fileOpener = MediaFileUtils()
        setupRecycler()
        LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoadTask : AsyncTask<Void, Void, ArrayList<SendData>>() {
        private var progressDialog: Dialog? = null

        override fun doInBackground(vararg params: Void?): ArrayList<SendData> {
            return loadItems()
        }

        override fun onPostExecute(loaded: ArrayList<SendData>) {
            // The dialog is closed first, so it closes even when the result is discarded because
            // the activity is gone or finishing.
            AppDialogs.dismissDialogSafely(progressDialog)
            activity?.also {
                if (!it.isFinishing) {
                    // items is refilled in place because it is a val shared with the adapter
                    // callbacks.
                    items.clear()
                    items.addAll(loaded)
                    adapter!!.updateData(items, activity)
                    requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.sendRecycler)
                        .setEmptyData(getString(com.sm.tvfiletansfer.R.string.no_send_data_found), false)
                    AnalyticsLogger.logEvent(
                        "Fragment",
                        "Send File"
                    )
                }
            }
        }

        override fun onPreExecute() {
            progressDialog = AppDialogs.showProgressDialog(activity)
            super.onPreExecute()
        }
    }

    private fun setupRecycler() {
        adapter = object : SendHistoryAdapter() {
            override fun onRowClick(position: Int) {
                // The adapter position is used directly as an index into items.
                val item = items[position]
                openFile(item)
            }

            override fun onRowSelect(position: Int) {
                val item = items[position]
                // The count changes from the old flag before the flag is flipped. Example: count
                // 2, deselecting one row gives 1, and the host action stays visible.
                if (item.isSelected) {
                    selectedCount--
                } else {
                    selectedCount++
                }
                item.isSelected = !item.isSelected
                adapter!!.notifyItemChanged(position)
                if (selectedCount == 0) {
                    adapter!!.setSelectionMode(false)
                    listener?.setActionVisibility(View.INVISIBLE)
                } else {
                    listener?.setActionVisibility(View.VISIBLE)
                }
            }
        }
        requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.sendRecycler).setAdapter(adapter)
        (requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.sendRecycler)).setEmptyView(requireView().findViewById(R.id.llEmptyViewMain))
    }

    private fun openFile(item: SendData) {
        // Sent entries keep the whole path in filePath, so it is used as it is.
        val filePath = item.filePath
        // Exact string matches only; the apk value starts with a dot, and unmatched types do
        // nothing.
        when (item.fileType) {
            "image" -> {
                showImage(filePath)
            }

            "video" -> {
                playVideo(filePath)
            }

            "audio" -> {
                // Televisions play audio through the video player activity; other devices pass it
                // to MediaFileUtils.openAudio.
                if (AppUtils.isTelevision(activity)) {
                    playVideo(filePath)
                } else {
                    activity?.also { fileOpener.openAudio(it, filePath) }
                }
            }

            ".apk" -> {
                // activity?.also skips the call while the fragment is detached.
                activity?.also { fileOpener.installApk(it, filePath) }
            }

            "document" -> {
                activity?.also { fileOpener.openDocument(it, filePath) }
            }

            else -> {
            }
        }
    }

    private fun showImage(filePath: String) {
        val intent = Intent(activity, ImageViewerActivity::class.java)
        intent.putExtra("path", filePath)
        startActivity(intent)
    }

    private fun playVideo(filePath: String) {
        // Wraps the file in a one-item MediaItem list, titled with the file name, and puts it on
        // the intent with MediaUtils.putMediaItems.
        val intent = Intent(activity, ExoPlayerActivity::class.java)
        val list = ArrayList<MediaItem>()
        val mediaItemBuilder = MediaItem.Builder()
        val mFile = File(filePath)
        mediaItemBuilder.setUri(Uri.fromFile(mFile))
            .setMediaMetadata(
                MediaMetadata.Builder().setTitle(mFile.name).build()
            )
        val mediaItem = mediaItemBuilder.build()
        list.add(mediaItem)
        MediaUtils.putMediaItems(list, intent)
        startActivity(intent)
    }

    fun deleteSelected() {
        // Deletion runs on the calling thread, one DAO call per flagged row. The reload afterwards
        // rebuilds items, dropping deleted rows and any date headers left without entries.
        for (item in items) {
            if (item.isSelected) {
                sendDao.delete(item)
            }
        }
        selectedCount = 0
        adapter?.setSelectionMode(false)
        listener?.setActionVisibility(View.INVISIBLE)
        LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun clearSelection() {
        // Skipped entirely when the adapter has not yet been created.
        adapter?.apply {
            setSelectionMode(false)
            selectedCount = 0
            for (item in items) item.isSelected = false
            // Every row's flag may have changed, so all rows are redrawn.
            notifyDataSetChanged()
            listener?.setActionVisibility(View.INVISIBLE)
        }
    }
}
