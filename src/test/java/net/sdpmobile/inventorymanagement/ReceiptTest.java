/*
 * Walks one receipt through its whole life in a single test, with each step relying on the state
 * the previous one left. A header numbered R1 is saved, then a line is added and edited through
 * the item dialog. The list is filtered by category through the search action, exported to a
 * workbook, and finally its line is deleted. Each step checks the receipt_detail table or the list
 * adapter, and the export is read back with Apache POI.
 */
package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileInputStream;

import app.backup.BackupFragment;
import app.backup.DocumentDetailFragment;

public class ReceiptTest extends AppTestCase {

    /**
     * Fills every field of the item dialog and confirms it. A null name leaves the name field as
     * the code watcher set it.
     */
    private void fillItemDialog(String code, String name, String quantity, String price) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.txtCode)).setText(code);
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.txtName)).setText(name);
        }
        ((EditText) dialog.findViewById(R.id.txtQuantity)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.txtPrice)).setText(price);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The list is measured and laid out by hand so the row's view holder exists. The holder itself
     * acts as the popup menu listener, so the action is passed straight to it.
     */
    private void rowAction(int position, int actionId) {
        RecyclerView list = view(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(new RoboMenuItem(actionId));
        idle();
    }

    @Test
    public void receiptWithLines() throws Exception {
        insert("category", "name", "Fruit");
        insert("unit", "name", "pcs");

        openDrawerEntry(R.id.nav_receipt);
        // A new receipt is offered a number starting with IN_, which is replaced here by R1.
        assertTrue(((TextView) view(R.id.txtDocumentNo)).getText().toString().startsWith("IN_"));
        type(R.id.txtDocumentNo, "R1");
        click(R.id.btnSave);
        assertTrue(shownFragment() instanceof DocumentDetailFragment);
        assertTrue(((ViewGroup) view(R.id.adContainer)).getChildAt(0) instanceof AdView);

        click(R.id.btnNew);
        fillItemDialog("A1", "Apple", "3", "2.5");
        Cursor cursor = db().rawQuery("select quantity,price from receipt_detail where document_no='R1' and item_code='A1'", null);
        assertTrue(cursor.moveToNext());
        assertEquals(3.0, cursor.getDouble(0), 0);
        assertEquals(2.5, cursor.getDouble(1), 0);
        cursor.close();
        RecyclerView list = view(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        rowAction(0, R.id.edit);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.txtQuantity)).setText("4");
        // Only the quantity changes, so the single row must now read 4 instead of 3.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        cursor = db().rawQuery("select quantity from receipt_detail where document_no='R1'", null);
        assertTrue(cursor.moveToNext());
        assertEquals(4.0, cursor.getDouble(0), 0);
        cursor.close();

        MenuItem filter = optionsMenu().findItem(R.id.action_filter);
        assertTrue(filter.isVisible());
        filter.expandActionView();
        ((SearchView) filter.getActionView()).setQuery("Vegetables", true);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        ((SearchView) filter.getActionView()).setQuery("Fruit", true);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        selectOption(R.id.action_export);
        assertTrue(shownFragment() instanceof BackupFragment);
        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(activity.getFilesDir(), "R1.xls")));
        assertEquals("A1", workbook.getSheetAt(0).getRow(6).getCell(0).getStringCellValue());
        // Row 6 holds the first line's code, and row 3, column 1 holds 10.0, which equals 4 × 2.5
        // after the edit.
        assertEquals(10.0, workbook.getSheetAt(0).getRow(3).getCell(1).getNumericCellValue(), 0);
        click(R.id.btnCancel);

        rowAction(0, R.id.delete);
        // The delete asks for confirmation first; the positive button carries it out.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        // With the last line gone, the info text for an empty list is shown.
        assertEquals(View.VISIBLE, view(R.id.txtInfo).getVisibility());
    }
}
