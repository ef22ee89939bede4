/*
 * One callback without arguments; MainActivity uses it to show a pending-purchase dialog.
 */
package interfaces;

/** Told by AdsBaseActivity when the ad flow of a screen has completed. */
public interface ActivityCallback {
    void onComplete();
}
