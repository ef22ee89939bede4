/*
 * Holds one LiveData per category and fills it asynchronously. loadFiles or loadMedia picks the
 * target, and load reads the all-files label on the caller's thread before starting a background
 * thread. On that thread, query reads paths and dates from the media store, newest first, and
 * group turns them into the all-files entry plus one entry per parent folder. Results arrive
 * through postValue, so observers get them on the main thread, and every call reloads the category
 * from scratch.
 */
package viewmodel

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ads.FileSuffixes
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.AllImageModel
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import java.io.File

/**
 * Loads one category of media from the media store off the main thread. Each result list starts
 * with an entry holding every file, followed by one entry per folder.
 */
class MediaViewModel : ViewModel() {
    /**
     * Public and mutable, unlike the other three, so outside code can observe them or post to them
     * directly.
     */
    val apkFiles = MutableLiveData<ArrayList<AllImageModel>>()
    val audioFiles = MutableLiveData<ArrayList<AllImageModel>>()
    private val images = MutableLiveData<ArrayList<AllImageModel>>()
    private val videos = MutableLiveData<ArrayList<AllImageModel>>()
    private val documents = MutableLiveData<ArrayList<AllImageModel>>()

    fun imageLiveData(): LiveData<ArrayList<AllImageModel>> = images

    fun videoLiveData(): LiveData<ArrayList<AllImageModel>> = videos

    fun documentLiveData(): LiveData<ArrayList<AllImageModel>> = documents

    /** type is "audio" or ".apk". */
    fun loadFiles(context: Context, type: String) {
        // Only audio goes through loadMedia; any other type is queried as given and ends up in
        // apkFiles.
        if (type == "audio") loadMedia(context, type) else load(context, type, apkFiles)
    }

    /** type is "image", "video", "audio" or "document". */
    fun loadMedia(context: Context, type: String) {
        // Any type not listed falls through to documents.
        when (type) {
            "image" -> load(context, type, images)
            "video" -> load(context, type, videos)
            "audio" -> load(context, type, audioFiles)
            else -> load(context, type, documents)
        }
    }

    private fun load(context: Context, type: String, target: MutableLiveData<ArrayList<AllImageModel>>) {
        // Resolver and label are taken here on the caller's thread; the background thread captures
        // only the application-level resolver, not the passed context.
        val resolver = context.applicationContext.contentResolver
        val allName = context.getString(R.string.all_files)
        // Each call starts a new thread, so two quick calls for one category both post, and
        // whichever posts last is what observers keep.
        Thread { target.postValue(group(query(resolver, type), allName)) }.start()
    }

    private fun query(resolver: android.content.ContentResolver, type: String): List<MediaModel> {
        // Suffix filters apply only to .apk and document; image, video and audio rely on their own
        // collection URI instead.
        val suffixes = when (type) {
            ".apk" -> FileSuffixes.apk()
            "document" -> FileSuffixes.document()
            else -> emptyList()
        }
        val uri: Uri = when (type) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }
        // For n suffixes the selection is n DATA LIKE ? terms joined by OR, for example _data LIKE
        // ? OR _data LIKE ? for two, and each argument is %suffix, matching the paths that end
        // with it.
        val selection = if (suffixes.isEmpty()) null
        else suffixes.joinToString(" OR ") { "${MediaStore.MediaColumns.DATA} LIKE ?" }
        val args = suffixes.map { "%$it" }.toTypedArray()
        val list = ArrayList<MediaModel>()
        // A null cursor yields an empty list, and use closes the cursor even when reading throws.
        resolver.query(
            uri, arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED),
            selection, if (suffixes.isEmpty()) null else args,
            MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is DATA and column 1 is DATE_MODIFIED, as in the projection;
                // DATE_MODIFIED is in seconds, so a value of 3 becomes 3000 ms.
                list.add(MediaModel(cursor.getString(0), cursor.getLong(1) * 1000))
            }
        }
        return list
    }

    private fun group(list: List<MediaModel>, allName: String): ArrayList<AllImageModel> {
        val result = ArrayList<AllImageModel>()
        // No files means no entries at all, not even the all-files one, so pages can recognise an
        // empty category.
        if (list.isEmpty()) return result
        // Entry 0 holds every file in query order, newest first, and has no folderPath.
        result.add(AllImageModel().apply { folderName = allName; lstImages.addAll(list) })
        for (media in list) {
            // Every path must be non-null here, or the !! throws.
            val parent = File(media.path!!).parentFile
            // Entry 0 is skipped by identity so that no file is filed under it. Example: b.jpg in
            // DCIM/Camera, then c.png in Pictures/Screens, then a.jpg in DCIM/Camera give All with
            // 3, Camera with 2 and Screens with 1, with the folders in order of first appearance.
            val folder = result.firstOrNull { it.folderPath == parent?.path && it !== result[0] }
                ?: AllImageModel().apply {
                    folderName = parent?.name ?: ""
                    folderPath = parent?.path
                    result.add(this)
                }
            folder.lstImages.add(media)
        }
        return result
    }
}
