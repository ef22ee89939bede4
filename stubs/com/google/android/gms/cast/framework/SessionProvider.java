// Stand-in for the Cast SDK's SessionProvider (a type only).
package com.google.android.gms.cast.framework;

/**
 * Empty here, unlike the Cast SDK class, which declares abstract session-creating methods.
 */
public abstract class SessionProvider {
}
