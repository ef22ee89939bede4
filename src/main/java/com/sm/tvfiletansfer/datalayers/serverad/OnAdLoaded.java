/*
 * Single-method callback that hands its implementer one boolean result.
 */
package com.sm.tvfiletansfer.datalayers.serverad;

public interface OnAdLoaded {
    void adLoad(boolean isLoaded);
}
