/*
 * Single-method interface, so a fragment needs only this one call to reach its host screen.
 */
package interfaces;

/** Implemented by the history screens; their fragments show or hide the delete action through it. */
public interface FragmentListener {
    void setActionVisibility(int visibility);
}
