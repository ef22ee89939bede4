/* Stand-in for Google User Messaging Platform (com.google.android.ump): the consent service is not available here; consent is not required and ads may be requested. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A form with nothing to ask: showing it reports at once that it was dismissed. */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Nothing is shown; the listener gets a null error on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
