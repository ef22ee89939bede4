/*
 * Per-activity bridge to the Cast framework: getInstance builds a fresh manager on each call, and
 * the constructor seeds the current session, registers sessionManagerListener and ties release to
 * the activity's ON_DESTROY. Session starts and ends go through setCastSession, which hands the
 * session's remote media client to the CastMediaLoader, and are then passed on to every Listener.
 * setUpMenu adds the route button to a given menu, and showMiniController adds its container to
 * the activity's content frame.
 */
package com.sm.tvfiletansfer.cast;

import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.sm.tvfiletansfer.R;
import com.sm.tvfiletansfer.activities.ExpandedControlsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins one activity to the Cast framework: the route button, the mini controller, the session and
 * the loader that plays media on the connected device. Without a usable Cast framework
 * getInstance gives a {@link NoOpCastManager}.
 */
public class CastManager {
    /**
     * Preset options that CastOptionsProvider returns instead of building its own; null by default.
     */
    public static CastOptions castOptions;
    /**
     * The Default Media Receiver.
     */
    public static String receiverAppId = "CC1AD845";

    private FragmentActivity activity;
    private CastContext castContext;
    /**
     * Null while no session is active; setCastSession keeps it in step with the loader's client.
     */
    private CastSession castSession;
    private CastMediaLoader mediaLoader;
    private SessionListener sessionListener;
    /**
     * Listeners hear only the starts and ends that happen after construction; a session already
     * running when the constructor seeds it triggers no onConnected.
     */
    private final List<Listener> listeners = new ArrayList<>();

    private final SessionManagerListener<CastSession> sessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            setCastSession(session);
            // Iterates over a copy, so a listener may add listeners from inside its callback
            // without a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onConnected();
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            setCastSession(null);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDisconnected();
            }
        }
    };

    /**
     * Leaves activity, castContext and mediaLoader null; NoOpCastManager supplies its own loader
     * and empty overrides.
     */
    CastManager() {
    }

    private CastManager(FragmentActivity activity, CastContext castContext) {
        this.activity = activity;
        this.castContext = castContext;
        // The loader opens the expanded controls once the device has taken the media.
        mediaLoader = new CastMediaLoader(() -> activity.startActivity(new Intent(activity, ExpandedControlsActivity.class)));
        // The loader must exist before this call because setCastSession passes the session's
        // client to it; a session that is already connected is picked up here.
        setCastSession(castContext.getSessionManager().getCurrentCastSession());
        // Registered only after the seed, so later starts and ends replace castSession from here
        // on.
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        // Releasing on ON_DESTROY detaches the framework listener, so the shared session manager
        // stops calling a manager whose activity is gone.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        });
    }

    public static CastManager getInstance(FragmentActivity activity) {
        // getSharedInstance throws a RuntimeException when the Cast framework cannot be
        // initialised; the caller then gets a NoOpCastManager and can use the menu, loader and
        // session calls without null checks.
        try {
            return new CastManager(activity, CastContext.getSharedInstance(activity));
        } catch (RuntimeException e) {
            return new NoOpCastManager();
        }
    }

    /**
     * Every session change goes through here, so castSession and the loader's remote media client
     * always agree; a null session clears both.
     */
    private void setCastSession(CastSession session) {
        castSession = session;
        mediaLoader.setRemoteMediaClient(session == null ? null : session.getRemoteMediaClient());
    }

    public CastMediaLoader getMediaLoader() {
        return mediaLoader;
    }

    public CastSession getCastSession() {
        return castSession;
    }

    public boolean isConnected() {
        // A stored session can exist while not yet or no longer connected, so its own state is
        // checked as well.
        return castSession != null && castSession.isConnected();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /**
     * Adds the cast route button to the menu.
     */
    public void setUpMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.casty_media_route_menu_item, Menu.NONE, R.string.media_route_menu_title);
        // SHOW_AS_ACTION_ALWAYS keeps the route button in the action bar rather than in the
        // overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionProvider(item, new CastActionProvider(activity));
    }

    /**
     * Adds the mini controller at the bottom of the screen, in a container with the id
     * casty_mini_controller.
     */
    public void showMiniController() {
        FrameLayout container = new FrameLayout(activity);
        // The id is set before the transaction because the fragment is placed by container id;
        // bottom gravity in the content frame lays the controller over the bottom edge of the
        // layout.
        container.setId(R.id.casty_mini_controller);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.casty_mini_controller, new CastMiniController())
                .commit();
    }

    public void release() {
        // After this no session change reaches the manager or its listeners; the loader keeps
        // whatever client it last had.
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        listeners.clear();
    }

    /**
     * Both callbacks default to empty, so a listener overrides only the ones it needs.
     */
    public interface Listener {
        default void onConnected() {
        }

        default void onDisconnected() {
        }
    }

    public interface SessionListener {
    }
}
