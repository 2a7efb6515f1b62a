/*
 * Handles both buttons of the delete-unit dialog and acts only on Yes. If any inventory row still
 * uses the unit, matched regardless of case, the unit is kept and the user is told. Otherwise its
 * row is deleted, a snackbar confirms it and the fragment's list is refreshed.
 */
package app.backup;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.Snackbar;

import net.sdpmobile.inventorymanagement.R;
import app.data.DatabaseHelper;
import app.util.AppUtils;

class UnitDeleteListener implements DialogInterface.OnClickListener {
    final UnitFragment fragment;

    UnitDeleteListener(UnitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No needs no work here, because the dialog closes itself.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Cursor c = DatabaseHelper
                    .getInstance(fragment.getActivity())
                    .getDatabase()
                    .rawQuery("select * from inventory where unit=? collate nocase",
                            new String[]{fragment.selectedUnit});

            // The cursor serves only as an in-use count, so it is closed on both paths.
            if (c.getCount() > 0) {
                c.close();
                AppUtils.showMessageDialog(fragment.getMainActivity(),
                        fragment.getString(R.string.unit_in_used));
                return;
            }

            // Deletes by fragment.selectedUnit, the name stored on the last long-press.
            DatabaseHelper
                    .getInstance(fragment.getActivity())
                    .getDatabase()
                    .delete("unit", "name=? collate nocase",
                            new String[]{fragment.selectedUnit});
            Snackbar.make(
                    fragment.mView,
                    R.string.unit_deleted,
                    Snackbar.LENGTH_SHORT
            ).show();
            fragment.refreshUnits();
            c.close();
        }
    }
}
