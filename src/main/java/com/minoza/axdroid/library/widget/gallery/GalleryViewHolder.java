/*
 * Wraps an item view so that each tap on it is passed, with the holder's adapter position, to the
 * gallery view it was created for.
 */
package com.minoza.axdroid.library.widget.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class GalleryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Held weakly; the click handler drops the tap once this reference is cleared.
     */
    private WeakReference<GalleryRecyclerView> mGalleryRecyclerView;

    public GalleryViewHolder(View itemView, GalleryRecyclerView galleryRecyclerView) {
        super(itemView);
        mGalleryRecyclerView = new WeakReference<GalleryRecyclerView>(galleryRecyclerView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryRecyclerView theGalleryRecyclerView = mGalleryRecyclerView.get();
                if (theGalleryRecyclerView != null) {
                    // The position is read at click time, not at construction, so it follows
                    // rebinding.
                    theGalleryRecyclerView.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
