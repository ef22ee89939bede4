/* Stand-in for Google User Messaging Platform (com.google.android.ump): the consent service is not available here; consent is not required and ads may be requested. */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        /**
         * The flag is ignored; the real SDK sends it with consent requests.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
