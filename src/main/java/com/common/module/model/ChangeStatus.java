/*
 * Plain read-only holder. Every getter returns its stored string unchanged, or null when the field
 * was never set, and the ## inside buttonText is left for callers to split.
 */
package com.common.module.model;

/** The in-house promotion: logo URL, description, "name##action" button text and store link. */
public class ChangeStatus {

    private String appLogo;
    private String description;
    private String buttonText;
    private String playStoreUrl;

    public String getAppLogo() {
        return appLogo;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
