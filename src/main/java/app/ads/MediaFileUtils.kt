/*
 * Sorts a File into a kind by its name and launches the matching opener. Images, audio, video and
 * apk are judged by AppUtils.getFileCategory, zip by its extension and documents by suffix. Videos
 * reach ExoPlayerActivity as a one-item playlist packed by MediaUtils, and images reach
 * ImageViewerActivity as a path. Every other kind goes through openWith, which builds a content
 * Uri for the file and grants the receiving app read access to it.
 */
package app.ads

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import java.io.File

/**
 * Opens a file by its type: images and videos in the app's own viewer and player, everything else
 * in another app through a content Uri of the app's FileProvider.
 */
class MediaFileUtils {

    fun isImage(file: File): Boolean = AppUtils.getFileCategory(file.name) == "image"

    fun isAudio(file: File): Boolean = AppUtils.getFileCategory(file.name) == "audio"

    fun isVideo(file: File): Boolean = AppUtils.getFileCategory(file.name) == "video"

    /**
     * Categories are compared as exact strings, and the apk category keeps its leading dot.
     */
    fun isApk(file: File): Boolean = AppUtils.getFileCategory(file.name) == ".apk"

    fun isZip(file: File): Boolean = file.extension.equals("zip", true)

    /**
     * Checks FileSuffixes directly instead of going through getFileCategory.
     */
    fun isDocument(file: File): Boolean = file.name.hasDocumentSuffix()

    fun openImage(context: Context, file: File) {
        // The viewer gets an absolute path in the "path" extra, not a Uri.
        context.startActivity(Intent(context, ImageViewerActivity::class.java).putExtra("path", file.absolutePath))
    }

    fun playVideo(context: Context, path: String?) {
        // A null path returns without launching anything.
        val file = File(path ?: return)
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.fromFile(file))
            .setMediaMetadata(MediaMetadata.Builder().setTitle(file.name).build())
            .build()
        val intent = Intent(context, ExoPlayerActivity::class.java)
        MediaUtils.putMediaItems(listOf(mediaItem), intent)
        context.startActivity(intent)
    }

    fun openAudio(context: Context, path: String?) {
        openWith(context, path, "audio/*")
    }

    fun openDocument(context: Context, path: String?) {
        // A null type makes openWith look the MIME type up from the file extension.
        openWith(context, path, null)
    }

    fun openZip(context: Context, path: String?) {
        openWith(context, path, "application/zip")
    }

    fun installApk(context: Context, path: String?) {
        openWith(context, path, "application/vnd.android.package-archive")
    }

    private fun openWith(context: Context, path: String?, type: String?) {
        val file = File(path ?: return)
        val mimeType = type
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            ?: "*/*"
        // The authority is the package name plus ".provider", and getUriForFile throws for a file
        // outside the paths that provider is configured to share.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.no_app), Toast.LENGTH_SHORT).show()
        }
    }
}
