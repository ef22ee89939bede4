/*
 * The context argument is neither stored nor passed on, so the factory behaves exactly like its
 * library parent.
 */
package routing;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The dialog factory of the cast route button; it builds the library's own route dialogs.
 */
public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {

    public CustomMediaRouteDialogFactory(Context context) {
        super();
    }
}
