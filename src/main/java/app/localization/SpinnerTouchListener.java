package app.localization;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * Opens the draft menu's tag spinner where its own popup doesn't: the touch that ends shows the
 * spinner's items in a list below it, and a picked item is selected and fills the tag name field,
 * as the spinner's own selection does.
 */
public class SpinnerTouchListener implements View.OnTouchListener {

    public final Applanga owner;
    public final Spinner spinner;
    public final ListView listView;
    public final EditText nameField;

    public SpinnerTouchListener(final Applanga owner, final Spinner spinner, final ListView listView, final EditText nameField) {
        this.owner = owner;
        this.spinner = spinner;
        this.listView = listView;
        this.nameField = nameField;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                spinner.setSelection(position);
                nameField.setText(parent.getItemAtPosition(position).toString());
                ((ViewGroup)listView.getParent()).removeView(listView);
            }
        });
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP || owner.draftOverlay == null) {
            return false;
        }
        if (listView.getParent() == null) {
            listView.setAdapter((ListAdapter)spinner.getAdapter());
            final ViewGroup parent = (ViewGroup)spinner.getParent();
            parent.addView(listView, parent.indexOfChild(spinner) + 1);
        }
        return true;
    }
}
