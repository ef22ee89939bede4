// Stand-in for the Cast SDK's RemoteMediaClient: keeps the media loaded on the connected device and
// reports its status to the registered callbacks, as a receiver does once it takes a load.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns nothing and calls onStatusUpdated at once on the caller's thread, unlike the Cast
     * SDK, which returns a PendingResult and reports status later from the receiver.
     */
    public void load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }
}
