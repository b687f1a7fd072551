/*
 * Stand-in for the material library's NavigationMenuView, the list inside a navigation view that
 * shows its menu; the library comes only as an Android library archive. It holds only what the
 * SDK calls: a0(position), the view holder of the item at a position.
 */
package com.google.android.material.internal;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class NavigationMenuView extends RecyclerView {

    public NavigationMenuView(final Context context) {
        super(context);
    }

    /**
     * The view holder of the item at the position, or null when there is none.
     */
    public RecyclerView.ViewHolder a0(final int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return new RecyclerView.ViewHolder(getChildAt(position));
    }
}
