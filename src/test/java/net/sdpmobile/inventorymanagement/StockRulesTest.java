package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;

import java.util.Calendar;

import app.backup.AddDocumentFragment;

/**
 * The stock rules the documents rest on, as a stock opname's item dialog shows and saves them:
 * the FIFO price of the batch in stock and the stock before the document date, plus the refusals
 * of a document without number and of an unknown item in a stock opname.
 */
public class StockRulesTest extends AppTestCase {

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private void document(String kind, String number, long date, Object... codeQuantityPrice) {
        insert(kind, "document_no", number, "document_date", date, "comments", "");
        for (int i = 0; i < codeQuantityPrice.length; i += 3) {
            insert(kind + "_detail", "document_no", number, "item_code", codeQuantityPrice[i],
                    "quantity", codeQuantityPrice[i + 1], "price", codeQuantityPrice[i + 2]);
        }
    }

    /**
     * Starts stock opname REV2 dated yesterday 12:00 (set through the date picker), with history
     * before it for A1 to C1 and documents after it (still in the past) that must not count.
     */
    private void stockOpnameWithHistory() {
        insert("category", "name", "Fruit");
        insert("unit", "name", "pcs");
        for (String code : new String[]{"A1", "B1", "C1"}) {
            insert("inventory", "code", code, "name", "Item " + code, "unit", "pcs", "category", "Fruit");
        }
        openDrawerEntry(R.id.nav_stock_opname);
        view(R.id.txtDocumentDate).requestFocus();
        idle();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TimePicker time = latestDialog().findViewById(R.id.time_picker);
        time.setCurrentHour(12);
        time.setCurrentMinute(0);
        latestDialog().findViewById(R.id.btnSet).performClick();
        idle();
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        long base = date.getTimeInMillis();

        document("receipt", "IN1", base - 5 * DAY, "A1", 10, 5, "B1", 10, 5, "C1", 10, 5);
        document("receipt", "IN2", base - 4 * DAY, "A1", 10, 6, "B1", 10, 6, "C1", 10, 6);
        document("receipt", "IN3", base - 4 * DAY + HOUR, "B1", 10, 7);
        document("issue", "OUT1", base - 3 * DAY, "A1", 12, 0, "B1", 12, 0, "C1", 10, 0);
        document("stock_opname", "REV1", base - 2 * DAY, "B1", -9, 6);
        document("receipt", "IN4", base + HOUR, "A1", 100, 9, "B1", 100, 9, "C1", 100, 9);
        document("issue", "OUT2", base + 2 * HOUR, "A1", 50, 0, "B1", 50, 0, "C1", 50, 0);

        type(R.id.txtDocumentNo, "REV2");
        click(R.id.btnSave);
    }

    private EditText field(int id) {
        return latestDialog().findViewById(id);
    }

    /** Counts an item in the stock opname; returns the price the dialog showed for it. */
    private String count(String code, String counted) {
        click(R.id.btnNew);
        field(R.id.txtCode).setText(code);
        String price = field(R.id.txtPrice).getText().toString();
        field(R.id.txtQuantity).setText(counted);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        return price;
    }

    private void assertStoredLine(String code, double quantity, double price) {
        Cursor cursor = db().rawQuery("select quantity, price from stock_opname_detail where document_no<>'REV1' and item_code=?", new String[]{code});
        try {
            assertTrue(cursor.moveToNext());
            assertEquals(code + " quantity", quantity, cursor.getDouble(0), 0.0001);
            assertEquals(code + " price", price, cursor.getDouble(1), 0.0001);
        } finally {
            cursor.close();
        }
    }

    private int rows(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        try {
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void fifoPriceAndStockBeforeTheDocumentDate() {
        stockOpnameWithHistory();

        // 10@5 + 10@6 - 12: the first batch is used up, 8 left of the batch at 6.
        assertEquals("6.0", count("A1", "8"));
        assertStoredLine("A1", 0, 6);
        // 10@5 + 10@6 + 10@7 - 12, then an earlier count of -9: 9 left of the batch at 7.
        assertEquals("7.0", count("B1", "4"));
        assertStoredLine("B1", -5, 7);
        // 10@5 + 10@6 - 10: the first batch is used up exactly, so the 10 in stock are at 6.
        assertEquals("6.0", count("C1", "10"));
        assertStoredLine("C1", 0, 6);
        // Reloaded through the category filter, the list shows what was counted.
        activity.onQueryTextSubmit("Fruit");
        idle();
        assertEquals("4 pcs", shownQuantity(1));
    }

    /**
     * A count starts at the stock of its date, whether the code is typed or the name picked from
     * the suggestions, so saving it unchanged stores no adjustment.
     */
    @Test
    public void countStartsAtTheStockOfTheDocumentDate() {
        stockOpnameWithHistory();

        click(R.id.btnNew);
        field(R.id.txtCode).setText("A1");
        assertEquals("8", field(R.id.txtQuantity).getText().toString());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertStoredLine("A1", 0, 6);

        click(R.id.btnNew);
        AutoCompleteTextView name = latestDialog().findViewById(R.id.txtName);
        name.showDropDown();
        idle();
        name.setListSelection(1);
        idle();
        name.performCompletion();
        idle();
        assertEquals("B1", field(R.id.txtCode).getText().toString());
        assertEquals("9", field(R.id.txtQuantity).getText().toString());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertStoredLine("B1", 0, 7);
    }

    @Test
    public void unknownItemIsRefusedInStockOpname() {
        stockOpnameWithHistory();

        click(R.id.btnNew);
        field(R.id.txtCode).setText("ZZ");
        field(R.id.txtName).setText("Zucchini");
        field(R.id.txtQuantity).setText("3");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(latestDialog().isShowing());
        assertEquals(activity.getString(R.string.product_not_found), field(R.id.txtCode).getError().toString());
        assertEquals(0, rows("select count(*) from stock_opname where document_no<>'REV1'"));
        assertEquals(0, rows("select count(*) from stock_opname_detail where document_no<>'REV1'"));
        assertEquals(0, rows("select count(*) from inventory where code='ZZ'"));
    }

    @Test
    public void documentWithoutNumberIsRefused() {
        openDrawerEntry(R.id.nav_issue);
        type(R.id.txtDocumentNo, "");
        click(R.id.btnSave);

        assertTrue(shownFragment() instanceof AddDocumentFragment);
        assertEquals(activity.getString(R.string.please_enter_document_no), ((TextView) view(R.id.txtDocumentNo)).getError().toString());
    }
}
