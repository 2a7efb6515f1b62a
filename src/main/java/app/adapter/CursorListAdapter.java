package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import net.sdpmobile.inventorymanagement.R;

/**
 * The rows of the category and unit lists: the name column in txtUnit.
 */
public class CursorListAdapter extends SimpleCursorAdapter {

    public CursorListAdapter(Context context, Cursor cursor, int flags) {
        super(context, R.layout.unit_row, cursor, new String[]{"name"}, new int[]{R.id.txtUnit}, flags);
    }

    @SuppressWarnings("deprecation")
    public CursorListAdapter(Context context, Cursor cursor) {
        super(context, R.layout.unit_row, cursor, new String[]{"name"}, new int[]{R.id.txtUnit});
    }
}
