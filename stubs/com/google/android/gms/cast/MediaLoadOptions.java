// Stand-in for the Cast SDK's MediaLoadOptions.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    /**
     * Nothing reads autoplay or playPosition back, unlike the library's getters.
     */
    private boolean autoplay = true;
    private long playPosition;

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long position) {
            options.playPosition = position;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
