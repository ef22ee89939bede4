/*
 * Lists the device's video folders and opens a folder's videos in the list screen for phone or TV.
 * When the view is created, it asks MediaViewModel for "video" media, observes the resulting
 * folder list and shows it through ImageFolderAdapter with the first folder kept at the top; an
 * empty result shows the empty message instead. Clicking a folder copies its items into the shared
 * AppConfig.mediaList and records the folder's index in deletePos. Later delete broadcasts for
 * "video" remove the deleted items from that folder, from the first folder and from their parent
 * folders, then drop every folder left empty.
 */
package app.transfer.fragments

import adapter.ImageFolderAdapter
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

class VideoFragment : Fragment(), FolderClickListener {
  /**
   * The adapter is built on this list, and the list is cleared and refilled rather than
   * reassigned.
   */
  private var folderList: Vector<AllImageModel> = Vector<AllImageModel>()
  /**
   * Null until a folder list with items arrives; removeDeletedMedia notifies only when it is set.
   */
  private var adapter: ImageFolderAdapter? = null
  /**
   * Position passed to the last onFolderClick. A later delete broadcast removes its items from
   * this folder, so the list must not be reordered in between.
   */
  private var deletePos = 0

  /**
   * Scoped to this fragment and set in onViewCreated before loadData uses it.
   */
  private lateinit var viewModel: MediaViewModel

  /**
   * Every category fragment listens for this action. deleteData filters on className "video", so
   * only broadcasts for this list are handled here.
   */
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
    if (intent.getStringExtra("className") == "video") {
      if (intent.hasExtra("remove_list")) {
        // The removed items arrive serialized; each remove below finds them in a folder by
        // MediaModel equality.
        val removeList: ArrayList<MediaModel> = intent.getSerializableExtra("remove_list") as ArrayList<MediaModel>
        removeDeletedMedia(removeList)
      }
    }
  }

  private fun loadData() {
    observeViewModels()
    // Observing starts before loading so the result is not missed. Updates stop when the view
    // lifecycle ends.
    viewModel.loadMedia(requireContext(), "video")
  }

  private fun observeViewModels() {
    viewModel.videoLiveData().observe(viewLifecycleOwner) { list ->
      list?.let{
        loadData(it)
      }
    }
  }

  private fun initReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.addAction("com.sm.tvfiletansfer.DELETE")
    activity?.let {
      // Registered as not exported, so only this app's own broadcasts are delivered.
      ContextCompat.registerReceiver(it, deleteReceive, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
  }

  // Removes the deleted media from the opened folder and from the other folders that list it
  private fun removeDeletedMedia(removedList: ArrayList<MediaModel>) {
    // Records (index, item) pairs when deleting from index 0. Each item is then removed from every
    // folder recorded so far, which is harmless for folders that lack it.
    val childofFolder = Vector<AllImageModel>()
    for (i in removedList.indices) {
      val mediaModel = removedList[i]
      // Example: with deletePos 2 and one deleted video, it is removed from folder 2 here and from
      // folder 0 in the else branch.
      folderList[deletePos].lstImages.remove(mediaModel)
      if (deletePos == 0) {
        // From the folder at index 0, the parent directory finds the video's own folder; a video
        // at dir/Movies/a.mp4 has the parent dir/Movies, which is matched against folderPath.
        val parentPath = File(mediaModel.path).parent
        val position: Int = folderList.indexOfFirst { folder -> folder.folderPath == parentPath }
        if (position >= 0) {
          childofFolder.add(AllImageModel(position, mediaModel))
        }
      } else {
        // Items deleted from any other folder are also removed from index 0, which lists them too.
        folderList[0].lstImages.remove(mediaModel)
      }
      for (model in childofFolder) {
        folderList[model.index].lstImages.remove(mediaModel)
      }
    }
    // Folder removal waits until all items are processed, so the stored indexes still match during
    // the loop. Every folder left empty goes, not only the opened one.
    folderList.removeAll { it.lstImages.isEmpty() }
    if (folderList.isEmpty()) {
      // The message is set here, and the empty view shows once the adapter reports zero items,
      // through setEmptyData or through the notify below.
      requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.setEmptyData(
        getString(R.string.video_not_available),
        false
      )
    }
    adapter?.notifyDataSetChanged()
  }

  private fun loadData(list: ArrayList<AllImageModel>) {
    // Hides the loader that initView showed.
    view?.findViewById<ProgressBar>(R.id.pbLoading)?.visibility = View.GONE
    folderList.clear()
    folderList.addAll(list)
    addAdapter()
  }

  private fun addAdapter() {
    // Only the first folder's items are checked, so a list whose first folder is empty is treated
    // as having no videos.
    if (folderList.isNotEmpty() && folderList[0].lstImages.isNotEmpty()) {
      try {
        // Index 0 is marked selected and left out of the sort, so it stays the first entry.
        folderList[0].isSelected = true
        // sortWith on a subList sorts those entries inside folderList itself; any exception is
        // only printed, leaving the order as loaded.
        folderList.subList(1, folderList.size).sortWith(AppUtils.folderNameComparator)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Every delivered list gets a new adapter rather than an update to the old one.
      adapter = ImageFolderAdapter(
        folderList,
        requireContext(),
        LIST_TYPE,
        this,
        AppUtils.isTelevision(requireContext())
      )
      requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.adapter = adapter
    } else {
      requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.apply {
        setEmptyData(getString(R.string.video_not_available), false)
        focusableViewAvailable(this)
      }
    }
  }

  private fun initView() {
    // The empty view comes from the common module's layout, and CustomRecyclerView switches it on
    // and off.
    requireView().findViewById<CustomRecyclerView>(R.id.rvFiles)?.setEmptyView(
      view?.findViewById(com.module.R.id.llEmptyViewMain)
    )
    requireView().findViewById<ProgressBar>(R.id.pbLoading)?.visibility = View.VISIBLE
  }

  override fun onFolderClick(position: Int) {
    AppConfig.mediaList.clear()
    // The list activity reads this shared list, so it is replaced with the clicked folder's items
    // before launching.
    AppConfig.mediaList.addAll(folderList[position].lstImages)
    // TV devices get the TV list screen; both screens receive the same extras.
    val intent: Intent = if (AppUtils.isTelevision(requireContext())) {
      Intent(activity, FileListTVActivity::class.java)
    } else {
      Intent(activity, FileListActivity::class.java)
    }
    // Recorded before launching, so a delete broadcast sent from the list screen is applied to
    // this folder.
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
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel = ViewModelProvider(this)[MediaViewModel::class.java]
    initView()
    loadData()
    initReceiver()
  }

  companion object {
    /**
     * Sent as the list type to the adapter and the list screen; it has the same value as the
     * className that deleteData accepts.
     */
    private const val LIST_TYPE = "video"
    private const val ARG_PARAM1 = "param1"

    fun newInstance(param1: String): VideoFragment {
      val fragment = VideoFragment()
      val args = Bundle()
      args.putString(ARG_PARAM1, param1)
      fragment.arguments = args
      return fragment
    }
  }
}
