/*
 * Shows the history of received files as a list grouped by date, and lets the user open, select or
 * delete its entries. initialize gets the DAO and adapter ready. A LoadTask then builds the rows
 * with loadItems on a background thread and copies them into items on the main thread. The
 * adapter's click callbacks look up that same items list by row position. Long clicks toggle
 * selection and keep selectedCount in step, and the host, reached through listener, is told to
 * show or hide its action as the count leaves or returns to zero. deleteSelected removes the
 * selected rows through the DAO and starts a fresh LoadTask to rebuild the list.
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
import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao
import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData
import adapter.HistoryAdapter
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import app.ads.MediaUtils
import interfaces.FragmentListener
import logging.AnalyticsLogger
import java.io.File

class ReceiveFragment : Fragment() {

    /**
     * Created in setupRecycler; the row callbacks below reach the adapter through this field
     * rather than through this.
     */
    private var adapter: HistoryAdapter? = null
    private lateinit var receiveDao: ReceiveDao
    /**
     * A flat list of date header rows (itemType 0) and entry rows (itemType 1). The callbacks look
     * rows up here by adapter position, so it must hold the same rows, in the same order, as the
     * adapter.
     */
    val items = ArrayList<ReceivedData>()
    var listener: FragmentListener? = null
        private set
    /**
     * Tracks how many rows have isSekected set; when it reaches zero, selection mode ends and the
     * host action is hidden.
     */
    var selectedCount = 0

    private lateinit var fileOpener: MediaFileUtils
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sm.tvfiletansfer.R.layout.fragment_receive_file, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that later calls, which all go through listener?., reach no host that has
        // already been detached.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here and not in onCreateView, because setupRecycler calls requireView, which throws
        // until onCreateView has returned the view.
        initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host does not implement FragmentListener.
        listener = context as FragmentListener
    }


    // Newest date first; a date header is dropped again when it has no entries
    private fun loadItems(): ArrayList<ReceivedData> {
        val dateList = receiveDao.allDate as ArrayList<String>
        val finalList = ArrayList<ReceivedData>()
        // An empty dateList gives the range 0..-1, which has no values, so an empty list is
        // returned. Example: dates [A, B], where B has two entries and A has none, give header B,
        // B1, B2; header A is added and then removed again.
        for (i in (0..dateList.size - 1).reversed()) {
            val receivedData = ReceivedData()
            receivedData.itemType = 0
            receivedData.createdDate = dateList[i]
            finalList.add(receivedData)

            val dateData = receiveDao.getDateWiseReminder(dateList[i]) as ArrayList<ReceivedData>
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
        // items is replaced only on the main thread, where the adapter and the click handlers read
        // it, once the whole grouped list is built.
        return finalList
    }

    private fun initialize() {
        // Both lateinit fields are set before LoadTask starts, because doInBackground reads
        // receiveDao through loadItems.
        receiveDao = FileTransferDatabase.getInstance(activity).receiveDao()
        fileOpener = MediaFileUtils()
        setupRecycler()
        LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoadTask : AsyncTask<Void, Void, ArrayList<ReceivedData>>() {
        private var progressDialog: Dialog? = null

        override fun doInBackground(vararg params: Void?): ArrayList<ReceivedData> {
            return loadItems()
        }

        override fun onPostExecute(loaded: ArrayList<ReceivedData>) {
            // The dialog is dismissed before the activity check, so it closes even when the result
            // is thrown away.
            AppDialogs.dismissDialogSafely(progressDialog)
            activity?.also {
                if (!it.isFinishing) {
                    // items is a val, so it is refilled in place and the callbacks keep reading
                    // the same list object.
                    items.clear()
                    items.addAll(loaded)
                    adapter!!.setData(items, activity)
                    requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.receiveRecycler)
                        .setEmptyData(getString(com.sm.tvfiletansfer.R.string.no_receive_data_found), false)
                    AnalyticsLogger.logEvent(
                        "Fragment",
                        "PostExecute"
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
        adapter = object : HistoryAdapter() {
            override fun onRowClick(position: Int) {
                // position comes straight from the adapter and is used as an index into items,
                // header rows included.
                val item = items[position]
                openFile(item)
            }

            override fun onRowLongClick(position: Int) {
                val item = items[position]
                // The count is adjusted from the old flag before the flag is flipped. Example:
                // with one row selected, long-clicking that row takes the count to 0, which ends
                // selection mode and hides the host action.
                if (item.isSekected) {
                    selectedCount--
                } else {
                    selectedCount++
                }
                item.isSekected = !item.isSekected
                adapter!!.notifyItemChanged(position)
                if (selectedCount == 0) {
                    adapter!!.setSelectionMode(false)
                    listener?.setActionVisibility(View.INVISIBLE)
                } else {
                    listener?.setActionVisibility(View.VISIBLE)
                }
            }
        }
        requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.receiveRecycler).setAdapter(adapter)
        (requireView().findViewById<CustomRecyclerView>(com.sm.tvfiletansfer.R.id.receiveRecycler)).setEmptyView(requireView().findViewById(R.id.llEmptyViewMain))
    }

    private fun openFile(item: ReceivedData) {
        // Received entries store the directory and the file name separately; they are joined here
        // with a slash.
        val filePath = "${item.filePath}/${item.fileName}"
        // Matched against exact strings; the apk case includes the leading dot, and any other
        // value opens nothing.
        when (item.fileType) {
            "image" -> {
                showImage(filePath)
            }

            "video" -> {
                playVideo(filePath)
            }

            "audio" -> {
                // On a television, audio is played by the video player activity instead of
                // MediaFileUtils.openAudio.
                if (AppUtils.isTelevision(activity)) {
                    playVideo(filePath)
                } else {
                    // activity?.also skips opening the file when the fragment is no longer
                    // attached.
                    activity?.also { fileOpener.openAudio(it, filePath) }
                }
            }

            ".apk" -> {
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

    /**
     * Builds a one-item list from a file Uri, titled with the file name, and adds it to the intent
     * with MediaUtils.putMediaItems before starting the player.
     */
    private fun playVideo(filePath: String) {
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

    /**
     * Deletes each selected row through the DAO on the calling thread and resets the selection
     * state. It then reloads, so that items and the adapter reflect the deletions and dates left
     * empty lose their headers.
     */
    fun deleteSelected() {
        for (item in items) {
            if (item.isSekected) {
                receiveDao.delete(item)
            }
        }
        selectedCount = 0
        adapter?.setSelectionMode(false)
        listener?.setActionVisibility(View.INVISIBLE)
        LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun clearSelection() {
        // Does nothing when called before setupRecycler has created the adapter.
        adapter?.apply {
            setSelectionMode(false)
            selectedCount = 0
            for (item in items) item.isSekected = false
            listener?.setActionVisibility(View.INVISIBLE)
            // A full refresh is used because the flag of any row may have changed.
            notifyDataSetChanged()
        }
    }
}
