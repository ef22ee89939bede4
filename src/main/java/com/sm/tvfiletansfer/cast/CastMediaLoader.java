package com.sm.tvfiletansfer.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import logging.AnalyticsLogger;

/**
 * Loads media through a RemoteMediaClient; every load returns false until setRemoteMediaClient
 * supplies a client.
 */
public class CastMediaLoader {
    private static final String TAG = "CastSession";

    /**
     * Null when built with the no-arg constructor; the callbacks then only unregister.
     */
    private LoadListener listener;

    CastMediaLoader(LoadListener listener) {
        this.listener = listener;
    }

    CastMediaLoader() {
    }

    private RemoteMediaClient remoteMedia;

    /**
     * Each callback is one-shot: whichever of a queue or status update arrives first calls
     * onComplete and unregisters it, so later updates do not repeat the notification.
     */
    private RemoteMediaClient.Callback createRemoteCallback() {

        return new RemoteMediaClient.Callback() {
            @Override
            public void onAdBreakStatusUpdated() {
                AnalyticsLogger.log(TAG, "onAdBreakStatusUpdated");
            }

            @Override
            public void onMetadataUpdated() {
                AnalyticsLogger.log(TAG, "onMetadataUpdated");
            }

            @Override
            public void onPreloadStatusUpdated() {
                AnalyticsLogger.log(TAG, "onPreloadStatusUpdated");
            }

            @Override
            public void onQueueStatusUpdated() {
                if (listener != null) listener.onComplete();
                remoteMedia.unregisterCallback(this);
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                AnalyticsLogger.log(TAG, "onSendingRemoteMediaRequest");
            }

            @Override
            public void onStatusUpdated() {
                if (listener != null) listener.onComplete();
                remoteMedia.unregisterCallback(this);
                AnalyticsLogger.log(TAG, "onStatusUpdated");
            }
        };

    }


    /**
     * With keepSame true no callback is registered, so that load never reaches the listener; the
     * public methods always pass false.
     */
    private boolean loadMediaInternal(MediaInfo media, boolean autoPlay, long position, boolean keepSame) {

        // No request is sent and no callback is registered without a client.
        if (remoteMedia == null) {
            return false;
        }

        if (!keepSame) {
            remoteMedia.registerCallback(createRemoteCallback());
        }

        MediaLoadOptions m_opts = new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(position)
                .build();

        // The pending result is not checked, so true means only that the load was requested, not
        // that playback started.
        remoteMedia.load(media, m_opts);
        return true;
    }

    /**
     * Load the passed media on a connected cast device
     *
     * @param media Media to be played to a connected cast device
     * @return True if a remote media client is available and the load was requested. False, otherwise
     */
    public boolean loadMedia(MediaInfo media) {
        // if true, load video immediately
        return loadMediaAt(media, true, 0);
    }

    /**
     * Load the passed media on a connected cast device
     *
     * @param media       Media to be played to a connected cast device
     * @param autoPlay    If true, start playing immediately
     * @param startTimeMs Milliseconds, from the beginning, to start the playback at
     * @return True for success, false otherwise
     */
    public boolean loadMediaAt(MediaInfo media,
                               boolean autoPlay,
                               long startTimeMs) {
        // if true, load video immediately
        return loadMediaInternal(media, autoPlay, startTimeMs, false);
    }

    /**
     * Until this is called, loads return false.
     */
    void setRemoteMediaClient(RemoteMediaClient r) {
        remoteMedia = r;
    }

    interface LoadListener {
        void onComplete();
    }
}
