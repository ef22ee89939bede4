/*
 * Stateless helpers for media3 playback setup: one returns a data-source factory bound to the
 * context, and the other a renderers factory whose extension-decoder mode depends on a flag.
 */
package utils

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory

/**
 * Builds the parts of the player: the data sources (files, content and http uris) and the
 * renderers, with extension decoders used first when asked for.
 */
object PlayerFactory {

    @JvmStatic
    fun getDataSourceFactory(context: Context): DataSource.Factory {
        return DefaultDataSource.Factory(context)
    }

    @JvmStatic
    fun createRenderersFactory(context: Context, preferExtensionDecoders: Boolean): RenderersFactory {
        // Extension decoders are always enabled: PREFER tries them before the platform decoders,
        // and ON tries them only after.
        return DefaultRenderersFactory(context).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )
    }
}
