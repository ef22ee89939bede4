// Stand-in for the Cast SDK's SessionManagerListener (the callbacks CastManager uses).
package com.google.android.gms.cast.framework;

/**
 * Only two session callbacks are declared here; the Cast SDK's interface also has starting,
 * failed, ending, resuming, resumed and suspended ones.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
