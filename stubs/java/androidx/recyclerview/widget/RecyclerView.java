/*
 * Stand-in for androidx's RecyclerView, which comes only as an Android library archive that plain
 * Maven can't put on a class path. It holds only what the SDK calls: a vertical list of item views
 * and the view holder that wraps one of them.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    public RecyclerView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Wraps the view of one item of the list.
     */
    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(final View itemView) {
            this.itemView = itemView;
        }
    }
}
