package com.sm.tvfiletansfer.activities

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The full-screen controls of the media playing on the Cast device.
 */
class ExpandedControlsActivity : ExpandedControllerActivity()
