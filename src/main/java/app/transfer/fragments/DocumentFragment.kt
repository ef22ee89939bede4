/*
 * Lists document folders and keeps them in step with deletions made on the file list screen. On
 * view creation it shows a progress bar, observes the view model's document list, asks it to load
 * and registers a delete receiver. Each emitted list replaces folderList and builds a new adapter.
 * Tapping a folder copies its items into AppConfig.mediaList, stores its index in deletePos and
 * opens the phone or TV file list activity. A later "document" delete broadcast trims folderList
 * starting from that index.
 */
package app.transfer.fragments

import adapter.OtherFolderAdapter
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
import app.ads.AppConfig
import app.ads.AppUtils
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.activities.FileListActivity
import com.sm.tvfiletansfer.activities.FileListTVActivity
import com.sm.tvfiletansfer.datalayers.model.AllImageModel
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import listeners.FolderClickListener
import java.io.File
import java.util.Vector
import viewmodel.MediaViewModel

class DocumentFragment : Fragment(), FolderClickListener {
  private var folderList: Vector<AllImageModel> = Vector<AllImageModel>()
  private var adapter: OtherFolderAdapter? = null
  /**
   * Index of the folder last opened by onFolderClick. It stays 0 until a tap, and
   * removeDeletedMedia takes each deleted item out of this folder first.
   */
  private var deletePos = 0

  private lateinit var viewModel: MediaViewModel

  private val deleteReceive: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (!TextUtils.isEmpty(intent.action)) {
        if ("com.sm.tvfiletansfer.DELETE" == intent.action) {
          deleteData(intent)
        }
      }
    }
  }

  private fun deleteData(intent: Intent) {
    // Only broadcasts tagged "document" are handled, so deletes from the image list leave these
    // folders alone. remove_list is cast to an ArrayList of MediaModel without checking its
    // element types.
    if (intent.getStringExtra("className") == "document") {
      if (intent.hasExtra("remove_list")) {
        val removeList: ArrayList<MediaModel> = intent.getSerializableExtra("remove_list") as ArrayList<MediaModel>
        removeDeletedMedia(removeList)
      }
    }
  }


  private fun loadData() {
    observeViewModels()
    viewModel.loadMedia(requireContext(), "document")
  }

  private fun observeViewModels() {
    // Bound to viewLifecycleOwner, so emissions stop with the view and a fresh observer is added
    // each time the view is created.
    viewModel.documentLiveData().observe(viewLifecycleOwner) { list ->
      loadData(list)
    }
  }

  private fun initReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.addAction("com.sm.tvfiletansfer.DELETE")
    activity?.let {
      // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Registration is on the activity,
      // so onDestroyView must unregister it from that same activity.
      ContextCompat.registerReceiver(it, deleteReceive, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
  }

  // Removes the deleted media from the opened folder and from the other folders that list it
  private fun removeDeletedMedia(removedList: ArrayList<MediaModel>) {
    // Folder index and item pairs gathered while deletePos is 0. The list grows across the loop,
    // so each later item is also removed from every folder recorded for earlier items, where
    // remove does nothing if the item is absent.
    val childofFolder = Vector<AllImageModel>()
    for (i in removedList.indices) {
      val mediaModel = removedList[i]
      folderList[deletePos].lstImages.remove(mediaModel)
      // With the first entry opened, each item's folder is found by matching its parent directory
      // to folderPath; otherwise the item is taken out of the first entry too. Example: deleting a
      // in /x then b in /y, with /x at index 2 and /y at 3, removes a from 0 and 2, then b from 0,
      // 2 and 3.
      if (deletePos == 0) {
        val parentPath = File(mediaModel.path).parent
        val position: Int = folderList.indexOfFirst { folder -> folder.folderPath == parentPath }
        if (position >= 0) {
          childofFolder.add(AllImageModel(position, mediaModel))
        }
      } else {
        folderList[0].lstImages.remove(mediaModel)
      }
      for (model in childofFolder) {
        folderList[model.index].lstImages.remove(mediaModel)
      }
    }
    // Emptied folders are dropped only after the loop, so the indexes recorded in childofFolder
    // stay valid while items are removed. Every folder left empty goes, not only the opened one.
    folderList.removeAll { it.lstImages.isEmpty() }
    if (folderList.isEmpty()) {
      requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)
        ?.setEmptyData(getString(R.string.doc_not_available), false)
    }
    adapter?.notifyDataSetChanged()
  }

  private fun loadData(list: ArrayList<AllImageModel>) {
    view?.findViewById<ProgressBar>(R.id.pbLoading)?.visibility = View.GONE
    folderList.clear()
    folderList.addAll(list)
    addAdapter()
  }

  private fun addAdapter() {
    // An empty first folder shows the empty message even if later folders hold items.
    if (folderList.isNotEmpty() && folderList[0].lstImages.isNotEmpty()) {
      try {
        // Sorting the subList view reorders the Vector in place from index 1 onward, so the first
        // entry stays on top. A comparator exception is printed and the list is shown as it
        // stands.
        folderList.subList(1, folderList.size).sortWith(AppUtils.folderNameComparator)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      val recyclerView = requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)
      recyclerView?.visibility = View.VISIBLE
      adapter = OtherFolderAdapter(
        folderList,
        requireContext(),
        LIST_TYPE,
        this,
        AppUtils.isTelevision(requireContext())
      )
      recyclerView?.adapter = adapter
    } else {
      requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.apply {
        setEmptyData(getString(R.string.doc_not_available), false)
        focusableViewAvailable(this)
      }
    }
  }

  private fun initView() {
    requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.setEmptyView(view?.findViewById<View>(com.module.R.id.llEmptyViewMain))
    requireView().findViewById<ProgressBar>(R.id.pbLoading)?.visibility = View.VISIBLE

  }

  override fun onFolderClick(position: Int) {
    // AppConfig.mediaList is app-wide; clearing it first leaves only this folder's items.
    AppConfig.mediaList.clear()
    AppConfig.mediaList.addAll(folderList[position].lstImages)
    val intent: Intent
    if (AppUtils.isTelevision(activity)) {
      intent = Intent(activity, FileListTVActivity::class.java)
    } else {
      intent = Intent(activity, FileListActivity::class.java)
    }
    // Stored so that a delete broadcast sent after this activity starts is applied to this folder.
    deletePos = position
    intent.putExtra("type", LIST_TYPE)
    intent.putExtra("folderName", folderList[position].folderName)
    startActivity(intent)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_all_type_of_data, container, false)
  }

  override fun onDestroyView() {
    // The receiver is registered in onViewCreated, so it is dropped with the view.
    activity?.unregisterReceiver(deleteReceive)
    super.onDestroyView()
  }
  /**
   * viewModel must be set before loadData uses it, and initView shows the progress bar before any
   * emission hides it.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel = ViewModelProvider(this)[MediaViewModel::class.java]
    initView()
    loadData()
    initReceiver()
  }

  companion object {
    private const val LIST_TYPE = "document"
    private const val ARG_PARAM1 = "param1"

    fun newInstance(param1: String): DocumentFragment {
      val fragment = DocumentFragment()
      val args = Bundle()
      args.putString(ARG_PARAM1, param1)
      fragment.arguments = args
      return fragment
    }
  }
}
