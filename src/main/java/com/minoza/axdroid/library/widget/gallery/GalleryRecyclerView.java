/*
 * Scrolls a tapped item to the centre of the list. It asks GalleryLayoutManager how far away the
 * item is and smooth-scrolls that far; with any other layout manager a tap does nothing.
 */
package com.minoza.axdroid.library.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for GalleryLayoutManager: a tapped item scrolls to the centre.
 */
public class GalleryRecyclerView extends RecyclerView {

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void onItemClick(View v, int adapterPosition) {
        if (getLayoutManager() instanceof GalleryLayoutManager) {
            // The offset is applied on the x axis only, so the gallery scrolls horizontally.
            smoothScrollBy(((GalleryLayoutManager) getLayoutManager()).getOffsetToItem(adapterPosition), 0);
        }
    }
}
