// Stand-in for the Cast SDK's NotificationOptions.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    private List<String> actions;
    private int[] compatActionIndices;
    private String targetActivityClassName;

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        /**
         * Nothing is checked here; the Cast SDK throws IllegalArgumentException for null actions
         * or invalid compat indices.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = actions;
            options.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
