// Stand-in for the Cast SDK's CastContext: one per application. As the real one does, it asks the
// OptionsProvider that the manifest names for its options; with no device here, it keeps none.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    private static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context builds a fresh instance and SessionManager, so sessions
        // started under an earlier one are dropped; the library keeps one instance per process.
        if (instance == null || instance.appContext != appContext) {
            try {
                Bundle metaData = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER);
                if (name == null) {
                    throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER);
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).newInstance();
                provider.getCastOptions(appContext);
                instance = new CastContext(appContext);
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
