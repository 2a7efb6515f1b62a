/*
 * Drives the document screens under Robolectric, apart from a plain new receipt. Each screen test
 * seeds the database with insert, opens a drawer entry and saves the header to reach
 * DocumentDetailFragment. It then works the item dialog and checks both the list on screen and the
 * rows written. The helpers run in a fixed order: appleInStock seeds the stock, startDocument
 * saves the header, and addLine enters one dialog line. The JSON test alone builds a Document
 * directly and uses no screen.
 */
package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.backup.DocumentDetailFragment;
import app.model.Document;
import net.sdpmobile.inventorymanagement.activity.CaptureActivity;
import net.sdpmobile.inventorymanagement.activity.MainActivity;

/**
 * The document jobs besides a new receipt: an issue with the minimum stock warning, a stock
 * opname, reopening a document by its number, and a scanned item code.
 */
public class DocumentTest extends AppTestCase {

    /**
     * Milliseconds in one day; subtracting it from the current time dates the seeded receipt on
     * the previous day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Apple (A1) in stock: a receipt R1 of 10 at 5, dated yesterday. */
    private void appleInStock() {
        insert("category", "name", "Fruit");
        insert("unit", "name", "pcs");
        insert("inventory", "code", "A1", "name", "Apple", "unit", "pcs", "category", "Fruit");
        // Dated one DAY back, so the stock already exists when a document is started today.
        insert("receipt", "document_no", "R1", "document_date", System.currentTimeMillis() - DAY, "comments", "");
        // Ten at price 5 gives the stock of 10 and the price 5 that the opname and barcode tests
        // read back.
        insert("receipt_detail", "document_no", "R1", "item_code", "A1", "quantity", 10, "price", 5);
    }

    /**
     * A null number keeps whatever number the header screen proposes. Saving must land on
     * DocumentDetailFragment, or every later step would look for views that are not there.
     */
    private void startDocument(int drawerEntry, String number) {
        openDrawerEntry(drawerEntry);
        if (number != null) {
            type(R.id.txtDocumentNo, number);
        }
        click(R.id.btnSave);
        assertTrue(shownFragment() instanceof DocumentDetailFragment);
    }

    /**
     * Looks in the most recent dialog, so it only finds the item dialog's fields while that dialog
     * is the latest one shown.
     */
    private EditText dialogField(int id) {
        return latestDialog().findViewById(id);
    }

    /** Opens the item dialog, types the code (looked up by the code watcher), then the quantity. */
    private void addLine(String code, String quantity) {
        click(R.id.btnNew);
        // The code is typed before the quantity because the code watcher fills other fields from
        // the item. In the opname test it even overwrites the quantity, so typing the quantity
        // first would lose it.
        dialogField(R.id.txtCode).setText(code);
        dialogField(R.id.txtQuantity).setText(quantity);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Returns the first column of the first row as a double. The assertion fails with the SQL as
     * its message when the query returns no row, and the cursor is closed on either path.
     */
    private double number(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        try {
            assertTrue(sql, cursor.moveToNext());
            return cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void issueBelowMinimumStockWarns() {
        activity.getSharedPreferences("inventorymanagement", 0).edit().putFloat("minimum_stock", 5).commit();
        // The activity is rebuilt after the commit so the new threshold of 5 is picked up at
        // start, before any stock is added.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        appleInStock();

        startDocument(R.id.nav_issue, null);
        addLine("A1", "2");
        // 10 - 2 = 8 left, which is not below the threshold of 5, so no warning dialog remains
        // open.
        assertFalse("8 left is not below 5", latestDialog().isShowing());
        // A further 4 leaves 10 - 2 - 4 = 4, below 5, so a warning names Apple and the remaining
        // 4.0.
        addLine("A1", "4");
        assertTrue(latestDialog().isShowing());
        assertEquals(activity.getString(R.string.minimum_stock_part1) + " Apple "
                + activity.getString(R.string.minimum_stock_part2) + " 4.0", latestMessage());
        // The warning does not block the line: both lines are stored, 2 + 4 = 6.
        assertEquals(6, number("select sum(d.quantity) from issue r, issue_detail d where r.document_no=d.document_no and d.item_code='A1'"), 0);
    }

    @Test
    public void stockOpnameStoresTheCountedDifference() {
        appleInStock();

        startDocument(R.id.nav_stock_opname, null);
        click(R.id.btnNew);
        dialogField(R.id.txtCode).setText("A1");
        assertEquals("Apple", dialogField(R.id.txtName).getText().toString());
        // Entering a stocked code fills the quantity with its current stock of 10; the counted 7
        // then replaces it.
        assertEquals("10", dialogField(R.id.txtQuantity).getText().toString());
        dialogField(R.id.txtQuantity).setText("7");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertFalse(latestDialog().isShowing());
        // The stored line is the difference 7 - 10 = -3, priced at the receipt price 5, under a
        // single header row.
        assertEquals(-3, number("select quantity from stock_opname_detail where item_code='A1'"), 0);
        assertEquals(5, number("select price from stock_opname_detail where item_code='A1'"), 0);
        assertEquals(1, number("select count(*) from stock_opname s, stock_opname_detail d where s.document_no=d.document_no"), 0);
        // The list shows the counted 7 with its unit, not the stored difference.
        assertEquals("7 pcs", shownQuantity(0));
    }

    /** A document handed from its header screen to its lines keeps every field, even with no date. */
    @Test
    public void documentKeepsItsFieldsThroughItsJson() {
        // No date is set, so the JSON round trip has to cope with a missing date.
        Document document = new Document();
        document.documentNo = "R9";
        document.comments = "note";
        document.amount = 7.5;
        Document back = new Document();
        back.fromJson(document.toJson());
        assertEquals("R9", back.documentNo);
        assertEquals("note", back.comments);
        assertEquals(7.5, back.amount, 0);
    }

    @Test
    public void receiptEntryWithExistingNumberReopensIt() {
        appleInStock();

        // Typing the existing number R1 reopens that receipt, so the list shows the seeded line
        // instead of an empty document.
        startDocument(R.id.nav_receipt, "R1");
        RecyclerView list = view(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("10 pcs", shownQuantity(0));

        addLine("A1", "2");
        assertEquals(2, list.getAdapter().getItemCount());
        // Adding a line to the reopened receipt writes only a detail row; the receipt table still
        // holds one R1.
        assertEquals("the header is not written again", 1, number("select count(*) from receipt where document_no='R1'"), 0);
    }

    @Test
    public void scannedCodeFillsTheKnownItem() {
        appleInStock();

        startDocument(R.id.nav_receipt, null);
        click(R.id.btnNew);
        latestDialog().findViewById(R.id.btnBarcode).performClick();
        // The barcode button starts the scanner for a result. Only the low 16 bits of the request
        // code are compared, because a request started from a fragment carries extra bits above
        // them.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1001, scan.requestCode & 0xffff);

        // Delivers the scanner's result with the extra "result" set to A1. The code watcher then
        // loads the known item: its name is shown and locked, and the price 5 is filled.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A1"));
        idle();
        assertEquals("A1", dialogField(R.id.txtCode).getText().toString());
        assertEquals("Apple", dialogField(R.id.txtName).getText().toString());
        assertFalse(dialogField(R.id.txtName).isEnabled());
        assertEquals("5", dialogField(R.id.txtPrice).getText().toString());
    }
}
