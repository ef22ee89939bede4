package filelisting

import android.os.Environment
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.activities.AdsBaseActivity
import com.sm.tvfiletansfer.datalayers.model.FileManagerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

abstract class FileListingActivity : AdsBaseActivity() {
	private var query: String = ""
	var currentPath: String? = null
		private set

	val files = arrayListOf<FileManagerModel>()
	private var loadJob: Job? = null
	/**
	 * Starts at external storage; init() reassigns it and also sets currentPath.
	 */
	private var currentDir: File = Environment.getExternalStorageDirectory()

	val viewCache: MutableMap<Int, View?> = LinkedHashMap()

	override fun getLayoutResId(): Int? =
		R.layout.activity_filemanager

	open fun init() {
		resetToExternalStorage()
	}

	fun resetToExternalStorage() {
		currentDir = Environment.getExternalStorageDirectory()
		currentPath = currentDir.absolutePath
	}

	protected fun loadStorageData(destinationFile: File) {
		(getCachedView(R.id.rlLoading) as RelativeLayout).visibility = View.VISIBLE
		(getCachedView(R.id.rvFiles) as CustomRecyclerView).stopScroll()
		// Clearing and refreshing before the background read shows an empty list while loading,
		// not the previous directory's entries.
		files.clear()
		refreshList()
		(getCachedView(R.id.rvFiles) as CustomRecyclerView).setEmptyData("", "", 0, false)
		// Read the directory in the background, then update the UI on the main thread. A load
		// still running for an earlier directory is cancelled, so its entries never arrive.
		loadJob?.cancel()
		loadJob = lifecycleScope.launch(Dispatchers.IO) {
			// This runs on the IO dispatcher, so subclasses fill the given list here without
			// touching views. files, which the adapter reads, only changes on Main.
			val found = arrayListOf<FileManagerModel>()
			onDirectoryChanged(destinationFile, found)
			withContext(Dispatchers.Main) {
				files.addAll(found)
				(getCachedView(R.id.rlLoading) as RelativeLayout).visibility = View.GONE
				refreshList()
			}
		}
		(getCachedView(R.id.rvFiles) as CustomRecyclerView).requestFocus()
	}

	protected fun setCurrentDir(t: File) {
		currentDir = t
	}

	protected fun countHiddenFiles(files: Array<File>?): Int {
		// Null or empty input gives 0.
		if (files == null) {
			return 0
		}
		if (files.isEmpty()) {
			return 0
		}
		var count = 0
		for (file in files) {
			// Only dot-prefixed names are counted. For example, ".nomedia" adds 1 and "a.txt" adds
			// 0.
			val isHidden = file.name.startsWith(".")
			if (isHidden) {
				count++
			}
		}
		return count
	}

	abstract fun onDirectoryChanged(file: File, found: ArrayList<FileManagerModel>)
	abstract fun refreshList()

	protected fun getCurrentDir(): File {
		return currentDir
	}

	fun updateHeaderText() {
		(getCachedView(R.id.tvDate) as AppCompatTextView).text = getString(R.string.internal_storage)
		(getCachedView(R.id.pathText) as AppCompatTextView).text = currentDir.absolutePath
	}

	// Looks up a view by id once and keeps it for later calls
	open fun getCachedView(viewId: Int): View? {
		var result = viewCache[viewId]
		// Misses are not cached, so a view not yet in the layout is looked up again on the next
		// call.
		if (result == null) {
			result = findViewById(viewId)
			if (result != null) {
				viewCache[viewId] = result
			}
		}
		return result
	}
}
