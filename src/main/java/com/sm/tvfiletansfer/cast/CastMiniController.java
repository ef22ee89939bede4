/*
 * Cast mini controller fragment that tints its progress bar drawable white once the stock view has
 * been built.
 */
package com.sm.tvfiletansfer.cast;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.sm.tvfiletansfer.R;

public class CastMiniController extends MiniControllerFragment {

    private void tintProgressDrawable(Drawable d, int color) {
        // Wrapping and mutating gives a drawable with its own state, so the tint does not spread
        // to other views that share the same drawable.
        d = DrawableCompat.wrap(d).mutate();
        DrawableCompat.setTint(d, color);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        int mainColor = getResources().getColor(R.color.white);

        ProgressBar progressBar = v.findViewById(R.id.progressBar);
        tintProgressDrawable(progressBar.getProgressDrawable(), mainColor);
    }
}
