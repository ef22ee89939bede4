/*
 * Shows the device's APK files grouped by folder. The entry at index 0 holds every file, and the
 * remaining entries are sorted by folder name. When the view is created, the fragment shows the
 * progress bar, observes the view model's apkFiles LiveData, asks the view model to load ".apk"
 * files, and registers a receiver for the DELETE broadcast. Each LiveData delivery replaces the
 * folders Vector and builds a new adapter over it. Tapping a folder fills AppConfig.mediaList and
 * records selectedIndex, and a later DELETE broadcast tagged ".apk" uses that index to strip the
 * deleted files and drop any emptied groups.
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

class ApkListFragment : Fragment(), FolderClickListener {

    /**
     * Folder groups the list displays, with the all-files entry at index 0, so the sort and the
     * removal treat that index separately.
     */
    private var folders: Vector<AllImageModel> = Vector()
    private var adapter: OtherFolderAdapter? = null
    /**
     * Position of the folder last opened through onFolderClick, and 0 until a folder is tapped;
     * removeMedia reads it to decide which groups lose the deleted files.
     */
    private var selectedIndex = 0
    private lateinit var viewModel: MediaViewModel

    /**
     * Other list fragments use the same DELETE action, so the className extra checked in
     * handleDelete decides whether this list acts.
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
        // Only broadcasts tagged ".apk" concern this list; the unchecked cast expects remove_list
        // to hold an ArrayList of MediaModel.
        if (intent.getStringExtra("className") == ".apk") {
            if (intent.hasExtra("remove_list")) {
                val mediaList =
                    intent.getSerializableExtra("remove_list") as ArrayList<MediaModel>
                removeMedia(mediaList)
            }
        }
    }

    companion object {
        fun newInstance(param1: String): ApkListFragment {
            val fragment = ApkListFragment()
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
        // Scoped to this fragment, so the view model and its loaded data survive view recreation
        // but not the fragment itself.
        viewModel = ViewModelProvider(this@ApkListFragment)[MediaViewModel::class.java]
        showLoading()
        loadData()
        registerDeleteReceiver()
    }

    override fun onDestroyView() {
        // This pairs with the registration made in onViewCreated, once per view.
        activity?.unregisterReceiver(deleteReceiver)
        super.onDestroyView()
    }

    private fun loadData() {
        observeFiles()
        viewModel.loadFiles(requireContext(), ".apk")
    }

    private fun observeFiles() {
        // Bound to viewLifecycleOwner, so deliveries stop once the view is destroyed and
        // showFolders never calls requireView() without a view.
        viewModel.apkFiles.observe(viewLifecycleOwner) { list -> showFolders(list) }
    }

    private fun registerDeleteReceiver() {

        // ✅ Register receiver
        val filter = IntentFilter()
        filter.addAction("com.sm.tvfiletansfer.DELETE")
        activity?.let {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; if activity is null,
            // nothing is registered.
            ContextCompat.registerReceiver(
                it,
                deleteReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private fun removeMedia(mediaList: ArrayList<MediaModel>) {
        // Any exception raised during the removal is caught and ignored, so the list keeps
        // whatever changes were made before it.
        try {
            val groupedImagesVector = Vector<AllImageModel>()
            for (mediaModel in mediaList) {
                // Example: folders [All(3), /sdcard/Download(2), /sdcard/apps(1)] with index 2
                // opened; deleting its file removes it here and from folders[0] below, and after
                // the sweep [All(2), /sdcard/Download(2)] remains.
                folders[selectedIndex].lstImages.remove(mediaModel)
                if (selectedIndex == 0) {
                    // When deleting from the aggregate, the file's own group is found by its
                    // parent directory; /sdcard/Download/a.apk matches the group whose folderPath
                    // is /sdcard/Download.
                    val parentFolder = File(mediaModel.path).parent
                    val allImageModel =
                        folders.firstOrNull { it.folderPath == parentFolder }
                    if (allImageModel != null) {
                        val index = folders.indexOf(allImageModel)
                        // Records the group index with the file, and the loop below removes the
                        // file from every recorded index.
                        groupedImagesVector.add(AllImageModel(index, mediaModel))
                    }
                } else {
                    folders[0].lstImages.remove(mediaModel)
                }
                for (m1 in groupedImagesVector) {
                    folders[m1.index].lstImages.remove(mediaModel)
                }
            }
            // Every folder the deletion emptied is dropped: the opened one, the aggregate at
            // index 0, which empties only when its last file is gone, or, when deleting from the
            // aggregate, the files' own folders.
            folders.removeAll { it.lstImages.isEmpty() }
            if (folders.isEmpty()) {
                requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData(
                    getString(R.string.apk_not_available), false
                )
            }
            adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    private fun showFolders(willAddAll: ArrayList<AllImageModel>) {
        requireView().findViewById<ProgressBar?>(R.id.pbLoading)?.visibility = View.GONE
        folders.clear()
        folders.addAll(willAddAll)
        updateAdapter()
    }

    private fun updateAdapter() {
        // An empty aggregate means there are no APKs, so the empty message is shown and the list
        // hidden.
        if (folders.isNotEmpty() && folders[0].lstImages.isNotEmpty()) {
            try {
                // Only the entries after index 0 are sorted, so the all-files entry stays first; a
                // comparator failure is logged and the list is still shown.
                Collections.sort(folders.subList(1, folders.size), AppUtils.folderNameComparator)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            requireView().findViewById<View>(R.id.rvFiles).visibility = View.VISIBLE
            // A new adapter is built on each delivery and is handed the folders Vector itself,
            // which removeMedia later edits before calling notifyDataSetChanged.
            adapter = OtherFolderAdapter(
                folders,
                requireActivity(),
                ".apk",
                this@ApkListFragment,
                AppUtils.isTelevision(requireContext())
            )
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setAdapter(
                adapter
            )
        } else {
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData(
                getString(R.string.apk_not_available),
                false
            )
            requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).visibility =
                View.GONE
        }
    }

    private fun showLoading() {
        // Called from onViewCreated, the earliest point at which requireView() succeeds.
        requireView().findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyView(
            view?.findViewById<View?>(com.module.R.id.llEmptyViewMain)
        )
        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
    }


    override fun onFolderClick(position: Int) {
        // Clears and refills the shared AppConfig.mediaList with the tapped folder's files before
        // the file list screen starts.
        AppConfig.mediaList.clear()
        AppConfig.mediaList.addAll(folders[position].lstImages)
        val i: Intent
        // The TV screen or the phone screen is chosen by AppUtils.isTelevision.
        if (AppUtils.isTelevision(requireActivity())) {
            i = Intent(activity, FileListTVActivity::class.java)
        } else {
            i = Intent(activity, FileListActivity::class.java)
        }
        // Stored so that a later DELETE broadcast is applied against this group.
        selectedIndex = position
        i.putExtra("type", ".apk")
        i.putExtra("folderName", folders[position].folderName)
        startActivity(i)
    }
}
