// Stand-in for the Cast SDK's SessionManager. There is no Cast device here: a session exists only
// after a test's own call to startSession(), which stands for picking a device in the route dialog.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    public void startSession() {
        currentSession = new CastSession();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // Only onSessionStarted fires, with a fixed session id; the library calls
            // onSessionStarting first.
            listener.onSessionStarted(currentSession, "session");
        }
    }
}
