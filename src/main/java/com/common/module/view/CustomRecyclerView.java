/*
 * Adds an optional empty view to RecyclerView. setAdapter moves a single data observer from the
 * old adapter to the new one, and that observer recomputes the empty view's visibility on changes,
 * inserts and removals. setEmptyView and setEmptyData recompute it as well. setEmptyData fills the
 * title, description, image and loader, hiding any part whose text is empty or whose drawable is
 * 0.
 */
package com.common.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.module.R;

/**
 * A RecyclerView that shows its empty view (message, description, image or progress, as set by
 * setEmptyData) while its adapter is null or holds no items.
 */
public class CustomRecyclerView extends RecyclerView {

    /**
     * Supplied by the caller's layout; while it is null, every empty-view step does nothing.
     */
    private View emptyView;

    /**
     * Only callbacks that can change the item count are overridden, since updateEmptyView looks at
     * nothing but the count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering first stops a replaced adapter from switching this view's empty state.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Runs even for a null adapter, which counts as empty.
        updateEmptyView();
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setEmptyData(String message, boolean showProgress) {
        // The empty description hides tvEmptyDesc, and drawable 0 hides the image.
        setEmptyData(message, "", 0, showProgress);
    }

    public void setEmptyData(String message, String description, boolean showProgress) {
        setEmptyData(message, description, 0, showProgress);
    }

    public void setEmptyData(String message, String description, int drawableRes, boolean showProgress) {
        if (emptyView == null) {
            return;
        }
        setText(emptyView.findViewById(R.id.tvEmptyTitle), message);
        setText(emptyView.findViewById(R.id.tvEmptyDesc), description);
        ImageView image = emptyView.findViewById(R.id.ivEmptyImage);
        // The image and the loader never show together. For example, a drawable with showProgress
        // false shows the image, while showProgress true shows only the loader.
        boolean showImage = drawableRes != 0 && !showProgress;
        if (image != null) {
            if (showImage) {
                image.setImageResource(drawableRes);
            }
            image.setVisibility(showImage ? VISIBLE : GONE);
        }
        ProgressBar progressBar = emptyView.findViewById(R.id.pbEmptyLoader);
        if (progressBar != null) {
            progressBar.setVisibility(showProgress ? VISIBLE : GONE);
        }
        updateEmptyView();
    }

    /**
     * Views missing from the empty layout are skipped, and null or empty text hides the view.
     */
    private static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // Example: an adapter with 0 items shows the empty view, and once 3 items are inserted
            // the observer hides it.
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
