/*
 * init has an empty body, so calling it has no effect at any point.
 */
package core;

import android.app.Application;

/**
 * Start-up of the common module: it has nothing to set up beyond AppPref, which loads on first use.
 */
public class CommonInitializer {

    public static void init(Application application) {
    }
}
