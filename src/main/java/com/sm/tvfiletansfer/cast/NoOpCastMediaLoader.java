package com.sm.tvfiletansfer.cast;

import com.google.android.gms.cast.MediaInfo;

/**
 * A no-op {@link CastMediaLoader} that never loads media.
 */
class NoOpCastMediaLoader extends CastMediaLoader {

    /**
     * Both overrides return false, the same result as a loader without a client.
     */
    @Override
    public boolean loadMedia(MediaInfo media) {
        return false;
    }

    @Override
    public boolean loadMediaAt(MediaInfo media, boolean autoplay, long startTime) {
        return false;
    }

}
