/*
 * Lists categories from the category table by name and lets the user add, rename and delete them.
 * Tapping a row or choosing Edit opens a name dialog prefilled with that name; Create opens an
 * empty one, and Delete asks first. The save and delete listeners write to the database and then
 * call refreshCategories to reload the list. The layouts and the txtUnit field are the same ones
 * the unit screen uses.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.sdpmobile.inventorymanagement.R;
import app.adapter.CursorListAdapter;
import app.data.AppConstants;
import app.data.DatabaseHelper;
import app.util.AppUtils;

/**
 * Display category fragment
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Cursor behind the list; refreshCategories replaces it and onDestroy closes it.
     */
    private Cursor c;
    /**
     * Name from the last long-pressed row, read by the Edit menu item and by
     * CategoryDeleteListener.
     */
    String selectedCategory;
    /**
     * Root view, created once and reused; the listeners show their snackbars on it.
     */
    View mView;

    /**
     * A null name means create; otherwise the dialog is titled for editing and prefilled. The
     * original name goes to the show listener so saving can tell a create from a rename.
     */
    @SuppressLint("InflateParams")
    private void showCategoryDialog(String existingCategory) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.custom_unit_popup, null);

        int title = 0;
        if (existingCategory == null) {
            title = R.string.create_new_category;
        } else {
            title = R.string.edit_category;
            EditText txtUnit = (EditText) view.findViewById(R.id.txtUnit);
            txtUnit.setText(existingCategory);
        }

        // The Save button is created without a listener so that the show listener can attach one
        // that keeps the dialog open on bad input.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view).setTitle(title)
                .setPositiveButton(getString(R.string.save), null)
                .setNegativeButton(getString(R.string.cancel), null).create();
        dialog.setOnShowListener(new CategoryDialogShowListener(this, dialog,
                view, existingCategory));
        dialog.show();
    }

    /**
     * Reloads the list after a change. The name column is aliased to _id because cursor adapters
     * need that column. The new cursor is swapped in before the old one is closed, so the adapter
     * never reads a closed cursor. Releases before Honeycomb requery the same cursor instead.
     */
    @SuppressWarnings("deprecation")
    final void refreshCategories() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ListView categories = (ListView) mView.findViewById(R.id.list);
            Cursor newCursor = DatabaseHelper
                    .getInstance(getActivity())
                    .getDatabase()
                    .rawQuery("select name as _id,name from category order by name",
                            null);
            ((SimpleCursorAdapter) categories.getAdapter()).swapCursor(newCursor);
            c.close();
            c = newCursor;
        } else {
            c.requery();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNew) {
            showCategoryDialog(null);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and its cursor are made once; later calls detach the cached view from its old
        // parent and reuse it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.custom_unit, null);

            mView.findViewById(R.id.btnNew).setOnClickListener(this);
            ListView categories = (ListView) mView.findViewById(R.id.list);

            c = DatabaseHelper
                    .getInstance(getActivity())
                    .getDatabase()
                    .rawQuery("select name as _id,name from category order by name",
                            null);
            // From Honeycomb on, the adapter is built with the content-observer flag; older
            // releases use the two-argument constructor.
            CursorAdapter categoryAdapter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new CursorListAdapter(
                    getMainActivity(), c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) : new CursorListAdapter(
                    getMainActivity(), c));
            categories.setAdapter(categoryAdapter);
            categories.setOnItemClickListener(this);
            categories.setOnItemLongClickListener(this);
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_CATEGORY);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close is wrapped in a try so that a missing cursor, as when no view was ever
        // created, does not break destroy.
        try {
            c.close();
        } catch (Exception e) {
        }
    }

    /**
     * Tapping a row opens the edit dialog for the name shown in that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        showCategoryDialog(((TextView) view.findViewById(R.id.txtUnit))
                .getText().toString());
    }

    /**
     * Remembers the row's name for the popup actions. Returns true so the long press is consumed
     * and the row's tap handler does not also run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        selectedCategory = ((TextView) view.findViewById(R.id.txtUnit)).getText().toString();
        PopupMenu popup = new PopupMenu(getMainActivity(), view);
        popup.inflate(R.menu.unit);
        popup.setOnMenuItemClickListener(this);
        popup.show();
        return true;
    }

    /**
     * Every path returns false. Create and Edit fall out of the switch into the dialog. Delete
     * shows a Yes/No confirmation whose buttons both go to CategoryDeleteListener, and returns at
     * once.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String existingCategory = null;

        switch (item.getItemId()) {
            case R.id.create:
                existingCategory = null;
                break;
            case R.id.delete:
                AlertDialog dialog = AppUtils.buildAlertDialog(getActivity(),
                        getString(R.string.delete_category_confirmation));
                DialogInterface.OnClickListener listener = new CategoryDeleteListener(this);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.yes), listener);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.no), listener);
                dialog.show();
                return false;
            case R.id.edit:
                existingCategory = selectedCategory;
                break;
            default:
                return false;
        }

        showCategoryDialog(existingCategory);
        return false;
    }

    /**
     * Hides the main menu and disables the drawer while this screen is started; onStop undoes
     * both.
     */
    @Override
    public void onStart() {
        super.onStart();
        getMainActivity().setMenuVisible(false);
        getMainActivity().setDrawerEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().setMenuVisible(true);
        getMainActivity().setDrawerEnabled(true);
    }
}
