/* Stand-in for Google User Messaging Platform (com.google.android.ump): the consent service is not available here; consent is not required and ads may be requested. */
package com.google.android.ump;

/**
 * Has no error code or message, unlike the real FormError.
 */
public class FormError {
}
