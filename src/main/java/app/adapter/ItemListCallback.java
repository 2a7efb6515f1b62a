package app.adapter;

import android.view.MenuItem;

/**
 * Receives the menu action picked on a row, with the row's data.
 */
public interface ItemListCallback {
    void onItemAction(MenuItem menuItem, Object userData);
}
