// Stand-in for the Cast SDK's MediaInfo: the media a receiver is asked to play.
package com.google.android.gms.cast;

public class MediaInfo {
    private final String contentId;
    /**
     * Stored but never read back: there is no getContentType or getStreamDuration as in the
     * library.
     */
    private String contentType;
    private long streamDuration = -1;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
