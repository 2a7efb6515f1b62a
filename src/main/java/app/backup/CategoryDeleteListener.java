/*
 * Handles both buttons of the delete-category dialog and acts only on Yes. If any inventory row
 * still uses the category, matched regardless of case, the category is kept and the user is told.
 * Otherwise its row is deleted, a snackbar confirms it and the fragment's list is refreshed.
 */
package app.backup;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.Snackbar;

import net.sdpmobile.inventorymanagement.R;
import app.data.DatabaseHelper;
import app.util.AppUtils;

class CategoryDeleteListener implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryDeleteListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No needs no work here, because the dialog closes itself.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Cursor c = DatabaseHelper
                    .getInstance(fragment.getActivity())
                    .getDatabase()
                    .rawQuery("select * from inventory where category=? collate nocase",
                            new String[]{fragment.selectedCategory});

            // The cursor serves only as an in-use count, so it is closed on both paths.
            if (c.getCount() > 0) {
                c.close();
                AppUtils
                        .showMessageDialog(
                                fragment.getMainActivity(),
                                fragment.getString(R.string.category_in_used)
                        );
                return;
            }

            // Deletes by fragment.selectedCategory, the name stored on the last long-press.
            DatabaseHelper
                    .getInstance(fragment.getActivity())
                    .getDatabase()
                    .delete("category", "name=? collate nocase",
                            new String[]{fragment.selectedCategory});
            Snackbar.make(
                    fragment.mView,
                    R.string.category_deleted,
                    Snackbar.LENGTH_SHORT
            ).show();
            fragment.refreshCategories();

            c.close();
        }
    }
}
