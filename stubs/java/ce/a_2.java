/*
 * Stand-in for the obfuscated navigation view that the SDK names ce.a_2: the parent of a
 * NavigationMenuView, holding the menu whose items that list shows. Only getMenu() is called.
 */
package ce;

import android.content.Context;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class a_2 extends FrameLayout {

    private final Menu menu;

    public a_2(final Context context) {
        super(context);
        menu = new PopupMenu(context, this).getMenu();
    }

    public Menu getMenu() {
        return menu;
    }
}
