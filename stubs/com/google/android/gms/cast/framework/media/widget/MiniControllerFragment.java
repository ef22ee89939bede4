// Stand-in for the Cast SDK's MiniControllerFragment: a plain bar with the playback progress.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class MiniControllerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a horizontal progress bar, with no play button or metadata as in the Cast SDK
        // fragment.
        ProgressBar progressBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(getResources().getIdentifier("progressBar", "id", inflater.getContext().getPackageName()));
        return progressBar;
    }
}
