package core;

import android.app.Application;

/**
 * Base application of the common module.
 */
public class CommonApplication extends Application {
}
