/*
 * Turns a local media3 MediaItem into a Cast MediaInfo whose content id is the file path relative
 * to a base path, then hands it to CastManager's loader. A missing manager or loader skips the
 * load without error.
 */
package casting

import androidx.media3.common.MediaItem
import com.google.android.gms.cast.MediaInfo
import com.sm.tvfiletansfer.cast.CastManager

/**
 * Builds the MediaInfo of a video for the Cast device and loads it on the session.
 */
object CastMediaFactory {

    /**
     * The content id is the file's path under basePath. Null without an item or a path.
     */
    @JvmStatic
    fun buildMediaInfo(mediaItem: MediaItem?, basePath: String): MediaInfo? {
        val path = mediaItem?.localConfiguration?.uri?.path ?: return null
        val builder = MediaInfo.Builder(path.removePrefix(basePath))
            .setContentType(mediaItem.localConfiguration?.mimeType ?: "video/*")
        mediaItem.mediaMetadata.durationMs?.let { builder.setStreamDuration(it) }
        return builder.build()
    }

    @JvmStatic
    fun castMedia(castManager: CastManager?, mediaInfo: MediaInfo) {
        castManager?.mediaLoader?.loadMedia(mediaInfo)
    }
}
