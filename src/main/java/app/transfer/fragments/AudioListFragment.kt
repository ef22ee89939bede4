/*
 * Shows the device's audio files grouped by folder. The entry at index 0 holds every file, and the
 * other entries are sorted by folder name. Once the view exists, the fragment shows the progress
 * bar, observes audioFiles, requests an "audio" load, and registers for the DELETE broadcast. Each
 * LiveData delivery replaces the folders Vector and rebuilds the adapter. A folder tap stores its
 * files in AppConfig.mediaList and records selectedIndex, which a later DELETE broadcast tagged
 * "audio" uses to remove the deleted files and drop groups left empty.
 */
package app.transfer.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.activities.FileListActivity
import com.sm.tvfiletansfer.activities.FileListTVActivity
import com.sm.tvfiletansfer.datalayers.model.AllImageModel
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import adapter.OtherFolderAdapter
import listeners.FolderClickListener
import app.ads.AppConfig
import app.ads.AppUtils
import viewmodel.MediaViewModel
import java.io.File
import java.util.Collections
import java.util.Vector

class AudioListFragment : Fragment(), FolderClickListener {

    /**
     * Folder groups in display order, with the aggregate at index 0, so sorting and removal never
     * move that entry.
     */
    private var folders: Vector<AllImageModel> = Vector()
    private var adapter: OtherFolderAdapter? = null
    /**
     * Index of the folder opened last, and 0 before any tap; it tells removeMedia whether the
     * deleted files came from the aggregate or from a single folder.
     */
    private var selectedIndex = 0
    private lateinit var viewModel: MediaViewModel

    /**
     * Receives the DELETE action shared with other list fragments, and handleDelete filters by the
     * className extra.
     */
    private val deleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!TextUtils.isEmpty(intent.action)) {
                if ("com.sm.tvfiletansfer.DELETE" == intent.action) {
                    handleDelete(intent)
                }
            }
        }
    }

    private fun handleDelete(intent: Intent) {
        // Acts only on broadcasts tagged "audio"; remove_list is cast without a check to an
        // ArrayList of MediaModel.
        if (intent.getStringExtra("className") == "audio") {
            if (intent.hasExtra("remove_list")) {
                val mediaList =
                    intent.getSerializableExtra("remove_list") as ArrayList<MediaModel>
                removeMedia(mediaList)
            }
        }
    }

    companion object {
        fun newInstance(param1: String): AudioListFragment {
            val fragment = AudioListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_type_of_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the fragment, so it outlives view recreation.
        viewModel = ViewModelProvider(this@AudioListFragment)[MediaViewModel::class.java]
        showLoading()
        loadData()
        registerDeleteReceiver()
    }

    override fun onDestroyView() {
        // This undoes the registration done in onViewCreated, once per view.
        activity?.unregisterReceiver(deleteReceiver)
        super.onDestroyView()
    }

    private fun loadData() {
        observeFiles()
        viewModel.loadFiles(requireContext(), "audio")
    }

    private fun observeFiles() {
        // Observing with viewLifecycleOwner stops deliveries when the view goes away, so
        // showFolders only runs while requireView() is valid.
        viewModel.audioFiles.observe(viewLifecycleOwner) { list -> showFolders(list) }
    }

    private fun registerDeleteReceiver() {

        // ✅ Register receiver
        val filter = IntentFilter()
        filter.addAction("com.sm.tvfiletansfer.DELETE")
        activity?.let {
            // RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, and a null activity skips
            // registration.
            ContextCompat.registerReceiver(
                it,
                deleteReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private fun removeMedia(mediaList: ArrayList<MediaModel>) {
        // Collects index and file pairs, and it is not cleared between files.
        val groupedImagesVector = Vector<AllImageModel>()
        for (mediaModel in mediaList) {
            // Example: with folder 1 opened, deleting /music/a.mp3 removes it from folders[1] here
            // and from folders[0] in the else branch.
            folders[selectedIndex].lstImages.remove(mediaModel)
            if (selectedIndex == 0) {
                // When the aggregate was opened, the file's own group is found by matching
                // folderPath to its parent directory; /music/a.mp3 matches "/music".
                val parentFolder = File(mediaModel.path).parent
                val allImageModel =
                    folders.firstOrNull { it.folderPath == parentFolder }
                if (allImageModel != null) {
                    val index = folders.indexOf(allImageModel)
                    groupedImagesVector.add(AllImageModel(index, mediaModel))
                }
            } else {
                folders[0].lstImages.remove(mediaModel)
            }
            // Removes the file from each group index recorded so far.
            for (m1 in groupedImagesVector) {
                folders[m1.index].lstImages.remove(mediaModel)
            }
        }
        // Every folder the deletion emptied is dropped: the opened one, the aggregate at index 0,
        // or, when deleting from the aggregate, the files' own folders.
        folders.removeAll { it.lstImages.isEmpty() }
        if (folders.isEmpty()) {
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData(
                getString(R.string.audio_not_available), false
            )
        }
        // The adapter holds the same folders Vector, so notifyDataSetChanged redraws the edited
        // list.
        adapter!!.notifyDataSetChanged()
    }

    private fun showFolders(willAddAll: ArrayList<AllImageModel>) {
        requireView().findViewById<ProgressBar?>(R.id.pbLoading)?.visibility = View.GONE
        folders.clear()
        folders.addAll(willAddAll)
        updateAdapter()
    }

    private fun updateAdapter() {
        // The list is shown only while the aggregate has files; otherwise the empty message is set
        // and the list hidden.
        if (folders.isNotEmpty() && folders[0].lstImages.isNotEmpty()) {
            try {
                // Sorting the sublist from index 1 keeps the aggregate first, and with a single
                // entry the sublist is empty; failures are only logged.
                Collections.sort(folders.subList(1, folders.size), AppUtils.folderNameComparator)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            requireView().findViewById<View>(R.id.rvFiles).visibility = View.VISIBLE
            // A new adapter is built over the folders Vector on every delivery, with the TV flag
            // passed in.
            adapter = OtherFolderAdapter(
                folders,
                requireContext(),
                "audio",
                this@AudioListFragment,
                AppUtils.isTelevision(requireContext())
            )
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setAdapter(
                adapter
            )
        } else {
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData(
                getString(R.string.audio_not_available),
                false
            )
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).visibility =
                View.GONE
        }
    }

    private fun showLoading() {
        // Runs from onViewCreated, once requireView() can succeed.
        requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyView(
            view?.findViewById<View?>(com.module.R.id.llEmptyViewMain)
        )
        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
    }


    override fun onFolderClick(position: Int) {
        // Replaces the shared AppConfig.mediaList contents with the tapped folder's files before
        // the file list screen starts.
        AppConfig.mediaList.clear()
        AppConfig.mediaList.addAll(folders[position].lstImages)
        val i: Intent
        // Starts the TV list screen when AppUtils.isTelevision reports a television, and the phone
        // list screen otherwise.
        if (AppUtils.isTelevision(activity)) {
            i = Intent(activity, FileListTVActivity::class.java)
        } else {
            i = Intent(activity, FileListActivity::class.java)
        }
        // Set before the screen starts, so a later DELETE broadcast is applied to this group.
        selectedIndex = position
        i.putExtra("type", "audio")
        i.putExtra("folderName", folders[position].folderName)
        startActivity(i)
    }
}
