/*
 * Saves the name typed in the unit dialog. An empty field gets an error, and a name that would
 * duplicate another unit is rejected with a snackbar; both leave the dialog open. A new name is
 * inserted. A rename updates the unit row and every inventory row that used the old name. On
 * success the dialog closes and the list is refreshed.
 */
package app.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import net.sdpmobile.inventorymanagement.R;
import app.data.DatabaseHelper;

class UnitSaveListener implements View.OnClickListener {
    /**
     * Supplies the dialog view, the fragment, the dialog and the original name, which is null when
     * creating.
     */
    final UnitDialogShowListener holder;

    UnitSaveListener(UnitDialogShowListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EditText txtUnit = (EditText) holder.view.findViewById(R.id.txtUnit);

        // Empty input only marks the field, leaving the dialog open for correction.
        if (txtUnit.length() == 0) {
            txtUnit.setError(holder.fragment
                    .getString(R.string.please_enter_unit));
        } else {
            // NOCASE compares ASCII case-insensitively, so "Kg" and "kg" count as the same unit.
            Cursor c = DatabaseHelper
                    .getInstance(holder.fragment.getActivity())
                    .getDatabase()
                    .rawQuery("select name from unit where name=? collate nocase",
                            new String[]{txtUnit.getText()
                                    .toString()});

            /*
             * If we are creating new unit We need to check, if that unit
             * exists Or when updating unit and the unit name has changed We
             * also need to check if that unit exists
             */
            if (holder.originalName != null
                    && !holder.originalName.equalsIgnoreCase(txtUnit
                    .getText().toString()) && c.getCount() > 0) {
                // Reached on a rename to a name another unit already has. A case-only change such
                // as "kg" to "Kg" skips this branch: equalsIgnoreCase matches, even though the
                // query finds the row being edited.
                c.close();
                Snackbar.make(
                        txtUnit,
                        R.string.unit_already_exists,
                        Snackbar.LENGTH_SHORT
                ).show();
                return;
            } else if (holder.originalName == null && c.getCount() > 0) {
                // Reached on create when any unit already matches, in any case.
                c.close();
                Snackbar.make(
                        txtUnit,
                        R.string.unit_already_exists,
                        Snackbar.LENGTH_SHORT
                ).show();
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("name", txtUnit.getText().toString());
            if (holder.originalName == null) {
                DatabaseHelper
                        .getInstance(holder.fragment.getActivity())
                        .getDatabase()
                        .insert("unit", null, cv);
            } else {
                // The unit row is found by the original name regardless of case. Inventory rows
                // are then moved to the new name so items keep their unit.
                DatabaseHelper
                        .getInstance(holder.fragment.getActivity())
                        .getDatabase()
                        .update("unit", cv, "name=? collate nocase",
                                new String[]{holder.originalName});

                cv = new ContentValues();
                cv.put("unit", txtUnit.getText().toString());
                DatabaseHelper
                        .getInstance(holder.fragment.getActivity())
                        .getDatabase()
                        .update("inventory", cv, "unit=? collate nocase",
                                new String[]{holder.originalName});
            }
            // The snackbar goes on the fragment's view because the dialog is dismissed next;
            // dismissal happens only on this success path.
            Snackbar.make(
                    holder.fragment.mView,
                    R.string.unit_saved,
                    Snackbar.LENGTH_SHORT
            ).show();
            holder.dialog.dismiss();
            holder.fragment.refreshUnits();

            c.close();
        }
    }
}
