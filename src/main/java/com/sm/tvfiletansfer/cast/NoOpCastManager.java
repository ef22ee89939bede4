/*
 * Fallback that CastManager.getInstance returns when the Cast framework is unavailable: it keeps
 * its own loader and turns the session, menu and release calls into empty or false results, so
 * callers need no separate code path.
 */
package com.sm.tvfiletansfer.cast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastSession;

/**
 * A no-op {@link CastManager} that has no session and does nothing.
 */
class NoOpCastManager extends CastManager {
    /**
     * Callers get a loader whose loads return false, never a null loader.
     */
    private CastMediaLoader mediaLoader = new NoOpCastMediaLoader();

    @Override
    public CastMediaLoader getMediaLoader() {
        return mediaLoader;
    }

    /**
     * The listener is dropped, since no session event would ever call it.
     */
    @Override
    public void setSessionListener(CastManager.SessionListener listener) {

    }

    @Override
    public void release() {
    }

    /**
     * No session and isConnected() false; listener and menu calls are ignored.
     */
    @Override
    public CastSession getCastSession() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setUpMenu(Menu menu) {
    }
}
