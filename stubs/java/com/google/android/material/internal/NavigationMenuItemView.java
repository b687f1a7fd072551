/*
 * Stand-in for the material library's NavigationMenuItemView, one item of a navigation menu: a
 * row that holds the item's text view. The library comes only as an Android library archive.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.widget.LinearLayout;

public class NavigationMenuItemView extends LinearLayout {

    public NavigationMenuItemView(final Context context) {
        super(context);
    }
}
