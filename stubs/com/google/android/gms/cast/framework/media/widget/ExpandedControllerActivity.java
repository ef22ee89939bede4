// Stand-in for the Cast SDK's ExpandedControllerActivity: the full-screen remote control screen.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Empty here, with no layout or controls, unlike the Cast SDK activity.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
