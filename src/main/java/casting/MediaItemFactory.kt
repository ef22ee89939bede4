/*
 * Queries MediaStore for a video Uri's file path, MIME type and duration, and builds a MediaItem
 * that plays the file directly while keeping the content Uri as its media id. A null Uri, a failed
 * query, an empty cursor or a null path all give null.
 */
package casting

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.io.File

/**
 * Reads a video's file path, title, type and duration from its MediaStore content Uri.
 */
object MediaItemFactory {

    @JvmStatic
    fun createMediaItem(contentResolver: ContentResolver, uri: Uri?): MediaItem? {
        if (uri == null) return null
        val projection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION
        )
        // use closes the cursor on every way out, including the early returns inside the block.
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            // Column indexes follow the projection order: 0 is the path, 1 the type and 2 the
            // duration.
            val path = cursor.getString(0) ?: return null
            return MediaItem.Builder()
                .setMediaId(uri.toString())
                .setUri(Uri.fromFile(File(path)))
                .setMimeType(cursor.getString(1))
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(File(path).name)
                        .setDurationMs(if (cursor.isNull(2)) null else cursor.getLong(2))
                        .build()
                )
                .build()
        }
        return null
    }
}
