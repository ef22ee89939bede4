/*
 * Carries a list of media3 MediaItems inside an Intent as Bundles and reads them back, and also
 * accepts a plain view intent whose data is a single Uri.
 */
package app.ads

import android.content.Intent
import android.os.Bundle
import androidx.media3.common.MediaItem

/**
 * Hands a playlist to ExoPlayerActivity. putMediaItems and parseIntent are one pair: the items are
 * written with their local configuration (the uri) so the player reads back the same list.
 */
object MediaUtils {
    const val ACTION_VIEW_LIST = "com.sm.tvfiletansfer.action.VIEW_LIST"
    private const val EXTRA_MEDIA_ITEMS = "media_items"

    @JvmStatic
    fun putMediaItems(mediaItems: List<MediaItem>, intent: Intent) {
        // ExoPlayerActivity needs an action; ACTION_VIEW stays for "open with" intents.
        intent.action = ACTION_VIEW_LIST
        // Example: two items become an ArrayList of two Bundles in the media_items extra, and
        // parseIntent reads them back in the same order.
        intent.putParcelableArrayListExtra(EXTRA_MEDIA_ITEMS, ArrayList(mediaItems.map { it.toBundleIncludeLocalConfiguration() }))
    }

    @JvmStatic
    fun parseIntent(intent: Intent): List<MediaItem> {
        // A view intent carries its Uri as data, so it yields one item, or an empty list when the
        // data is missing.
        if (intent.action == Intent.ACTION_VIEW) {
            return intent.data?.let { listOf(MediaItem.fromUri(it)) } ?: emptyList()
        }
        @Suppress("DEPRECATION")
        val bundles = intent.getParcelableArrayListExtra<Bundle>(EXTRA_MEDIA_ITEMS) ?: return emptyList()
        return bundles.map { MediaItem.fromBundle(it) }
    }
}
