/*
 * Shows and edits the line items of one stock document: a receipt (mode 1), an issue (mode 2) or a
 * stock count (mode 3). The mode and the document, as JSON, come from the fragment arguments.
 * onCreateView builds the list once, and loadItems fills the shared items list from the matching
 * detail table, filtered by the category that the filter menu passes in through setSearchQuery.
 * showItemDialog wires a dialog's inputs into fields that saveItem later reads; the first save
 * also inserts the document header. Stock count lines store the counted quantity minus the
 * computed stock, priced first-in first-out by getStockPrice. onExport writes the same rows to an
 * XLS workbook and onPrint renders them as HTML.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import net.sdpmobile.inventorymanagement.R;
import net.sdpmobile.inventorymanagement.activity.CaptureActivity;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.util.WorkbookUtil;

import app.adapter.ItemListAdapter;
import app.adapter.ItemListCallback;
import app.data.AppConstants;
import app.data.DatabaseHelper;
import app.model.Document;
import app.model.ItemDetail;
import app.util.AppUtils;

public class DocumentDetailFragment extends  BaseFragment implements
        View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, ItemListCallback, SimpleCursorAdapter.CursorToStringConverter, FilterQueryProvider {
    /**
     * Parsed from the arguments in onCreateView. An empty or null recordId means the header row is
     * not yet stored, and saveItem inserts it on the first item save.
     */
    Document document;
    private RecyclerView recyclerView;
    private ItemListAdapter adapter;
    /**
     * The same list instance is handed to ItemListAdapter, so it is cleared and refilled in place,
     * followed by notifyDataSetChanged, and never replaced.
     */
    private ArrayList<ItemDetail> items;
    /**
     * Cached so onCreateView builds the layout and loads items only once; later calls reuse this
     * view.
     */
    private View mView;
    /**
     * These input fields point at the widgets of the dialog opened most recently; showItemDialog
     * reassigns them, and saveItem, onItemClick and onActivityResult read them.
     */
    EditText codeInput;
    AutoCompleteTextView nameInput;
    Spinner unitSpinner, categorySpinner;
    EditText quantityInput;
    EditText priceInput;
    private SimpleCursorAdapter nameSuggestions;
    /**
     * Opened by each showItemDialog and closed in onDismiss; runQuery falls back to it when the
     * typed text is empty.
     */
    private Cursor suggestionCursor;
    /**
     * The last category passed to loadItems. The localized "all" string means no category filter,
     * and export and print use this value too.
     */
    String category;
    /**
     * Selects the tables in use: 1 is receipt, 2 is issue, and any other value is treated as a
     * stock count in most branches.
     */
    int mode;

    // Consumes receipts in date order against issues and stock counts to find the price of the batch still in stock.
    float getStockPrice(String itemCode, long date) {
        // All three queries only see documents dated strictly before the given date, ordered
        // oldest first, so batches are consumed in arrival order.
        Cursor cr = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery("select d.quantity,d.price from receipt r,receipt_detail d" +
                " where r.document_no=d.document_no and d.item_code=? and r.document_date<? order by r.document_date", new String[]{itemCode, date + ""});
        Cursor ci = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery("select d.quantity,d.price from issue r,issue_detail d" +
                " where r.document_no=d.document_no and d.item_code=? and r.document_date<? order by r.document_date", new String[]{itemCode, date + ""});
        Cursor co = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery("select d.quantity,d.price from stock_opname r,stock_opname_detail d" +
                " where r.document_no=d.document_no and d.item_code=? and r.document_date<? order by r.document_date", new String[]{itemCode, date + ""});
        float qty;
        float price=0;
        float issue_qty, opname_qty;

        // With no earlier receipt the price stays 0, and issues and stock counts are not read at
        // all.
        if (cr.moveToNext()) {
            price = cr.getFloat(cr.getColumnIndex("price"));
            qty = cr.getFloat(cr.getColumnIndex("quantity"));
            // Every issue is applied before any stock count, whatever their dates are relative to
            // each other.
            while (ci.moveToNext()) {

                issue_qty = ci.getFloat(ci.getColumnIndex("quantity"));
                qty = qty - issue_qty;
                // Once the quantity is down to zero, the current batch is used up and the next
                // receipt takes over, along with its price. Example: receipts 10@5 then 10@6, and
                // an issue of 12. The quantity goes 10-12=-2, the second batch brings it to 8, and
                // the result is 6.
                while (qty <= 0 && cr.moveToNext()) {
                    price = cr.getFloat(cr.getColumnIndex("price"));
                    qty = qty + cr.getFloat(cr.getColumnIndex("quantity"));
                }
            }
            // Stock count rows hold adjustments as saved by saveItem, so a negative one uses up
            // batches like an issue. Example: receipts 10@5 then 10@6 and an adjustment of -10
            // give qty 0, the next batch raises it to 10, and the result is 6.
            while (co.moveToNext()) {
                opname_qty=co.getFloat(co.getColumnIndex("quantity"));
                qty = qty + opname_qty;
                while (qty <= 0 && cr.moveToNext()) {
                    price = cr.getFloat(cr.getColumnIndex("price"));
                    qty = qty + cr.getFloat(cr.getColumnIndex("quantity"));
                }
            }
        }
        cr.close();
        ci.close();
        co.close();
        return price;
    }

    /**
     * Called with the open dialog and, when editing, the existing line. The dialog closes only
     * when every step succeeds.
     */
    void saveItem(final AlertDialog ad, final ItemDetail item) {
        // The checks do not return early, so all empty fields are flagged at once; the save step
        // below then depends only on the errors left on the four fields.
        if (codeInput.length() == 0) {
            codeInput.setError(getString(R.string.please_enter_code));
        }
        if (nameInput.length() == 0) {
            nameInput.setError(getString(R.string.please_enter_name));
        }
        if (quantityInput.length() == 0) {
            quantityInput.setError(getString(R.string.please_enter_quantity));
        }
        // The price input is hidden in stock count mode, so it is only required for receipts and
        // issues.
        if (priceInput.length() == 0 && mode != 3) {
            priceInput.setError(getString(R.string.please_enter_price));
        }
        // In stock count mode, an enabled name field is taken to mean the code matched no
        // inventory item, and a stock count cannot create new items.
        if (mode == 3 && nameInput.isEnabled()) {
            codeInput.setError(getString(R.string.product_not_found));
        }
        if (codeInput.getError() == null && nameInput.getError() == null && quantityInput.getError() == null && priceInput.getError() == null) {
            try {
                // The header is inserted once. After that, recordId is set to the document number
                // so later saves skip this block.
                if (document.recordId == null || document.recordId.length() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("document_no", document.documentNo);
                    values.put("document_date", document.documentDate.getTime());
                    values.put("comments", document.comments);

                    if (mode == 1) {
                        DatabaseHelper.getInstance(getActivity()).getDatabase().insert("receipt", null, values);
                    } else if (mode == 2) {
                        DatabaseHelper.getInstance(getActivity()).getDatabase().insert("issue", null, values);
                    } else {
                        DatabaseHelper.getInstance(getActivity()).getDatabase().insert("stock_opname", null, values);
                    }
                    document.recordId = document.documentNo;
                }

                ContentValues values;

                // The name field is disabled when the line is being edited; while it stays enabled
                // on a receipt or issue, the entered code, name, unit and category are also
                // inserted as a new inventory row.
                if (mode != 3 && nameInput.isEnabled()) {
                    values = new ContentValues();
                    values.put("code", codeInput.getText().toString());
                    values.put("name", nameInput.getText().toString());
                    values.put("unit", unitSpinner.getSelectedItem().toString());
                    values.put("category", categorySpinner.getSelectedItem().toString());
                    DatabaseHelper.getInstance(getActivity()).getDatabase().insert("inventory", null, values);
                }

                values = new ContentValues();
                values.put("item_code", codeInput.getText().toString());

                values.put("document_no", document.documentNo);
                // A stock count stores the difference from the computed stock before the document
                // date. Example: 8 counted against 10 computed stores -2, priced by the first-in
                // first-out price at that date.
                if (mode == 3) {
                    values.put("quantity", Float.parseFloat(quantityInput.getText().toString()) - getStockQuantity(codeInput.getText().toString(), document.documentDate.getTime()));
                    values.put("price", getStockPrice(codeInput.getText().toString(), document.documentDate.getTime()));
                } else {
                    // Receipts and issues store the typed text as it is, and the unit price is
                    // kept separately from the quantity.
                    values.put("quantity", quantityInput.getText().toString());
                    values.put("price", priceInput.getText().toString());
                }
                String tableName = "receipt_detail";
                if (mode == 2) {
                    tableName = "issue_detail";
                } else if (mode == 3) {
                    tableName = "stock_opname_detail";
                }
                // A null item means a new line. It is appended to the in-memory list directly
                // instead of reloading the list, so it is not re-sorted by name until the next
                // loadItems.
                if (item == null) {
                    ItemDetail val = new ItemDetail();
                    val.code = codeInput.getText().toString();
                    val.name = nameInput.getText().toString();
                    val.unit = unitSpinner.getSelectedItem().toString();
                    val.category = categorySpinner.getSelectedItem().toString();
                    val.quantity = Float.parseFloat(quantityInput.getText().toString());
                    // In memory, price holds the line total, matching loadItems. Example: quantity
                    // 3 at unit price 2.5 gives 7.5.
                    val.price = val.quantity * Float.parseFloat(priceInput.getText().toString());

                    // The SQLite rowid returned by insert becomes rowId. It is the key for
                    // later updates ("rowid=?") and for the rowid column loaded by loadItems.
                    // Insert returns -1 when it fails.
                    val.rowId = (int) DatabaseHelper.getInstance(getActivity()).getDatabase().insert(tableName, null, values);
                    items.add(val);

                    mView.findViewById(R.id.txtInfo).setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // After an issue is saved, stock is recomputed as of now, not as of the
                    // document date, and a warning is shown if it falls below
                    // AppConstants.minimumStock.
                    if (mode == 2) {
                        float qty = getStockQuantity(codeInput.getText().toString(), System.currentTimeMillis());
                        if (qty < AppConstants.minimumStock) {
                            AppUtils.showMessageDialog(getActivity(), getString(R.string.minimum_stock_part1) + " " + nameInput.getText() + " " + getString(R.string.minimum_stock_part2) + " " + qty);
                        }
                    }
                } else {
                    // An edit updates the stored detail row by the rowid kept on the item, then
                    // reloads the whole list with the current category so values and order are
                    // refreshed.
                    DatabaseHelper.getInstance(getActivity()).getDatabase().update(tableName, values, "rowid=?", new String[]{item.rowId + ""});
                    loadItems(category);
                    if (mode == 2) {
                        float qty = getStockQuantity(codeInput.getText().toString(), System.currentTimeMillis());
                        if (qty < AppConstants.minimumStock) {
                            AppUtils.showMessageDialog(getActivity(), getString(R.string.minimum_stock_part1) + " " + nameInput.getText() + " " + getString(R.string.minimum_stock_part2) + " " + qty);
                        }
                    }
                }

                // Reached only if nothing threw. On an exception the dialog stays open and the
                // message is shown in a snackbar.
                ad.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(mView, ex.getMessage() + "", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A null item opens an empty "create" dialog; otherwise the fields are prefilled from the
     * item, and the item is passed on to the listeners that save it.
     */
    private void showItemDialog(final ItemDetail item) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_inventory, null);

        view.findViewById(R.id.btnBarcode).setOnClickListener(this);
        view.findViewById(R.id.layoutQuantity).setVisibility(View.VISIBLE);
        // Stock counts show no price, unit or category inputs, only code, name and quantity.
        if (mode != 3) {
            view.findViewById(R.id.layoutPrice).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.txtUnit).setVisibility(View.GONE);
            view.findViewById(R.id.spUnit).setVisibility(View.GONE);
            view.findViewById(R.id.txtCategory).setVisibility(View.GONE);
            view.findViewById(R.id.spCategory).setVisibility(View.GONE);
        }

        int titleId = R.string.edit_item;
        if (mode == 3) {
            titleId = item == null ? R.string.add_stock_opname : R.string.edit_stock_opname;
        } else {
            titleId = item == null ? R.string.create_item : R.string.edit_item;
        }

        // Both buttons are built with a null listener; the dialog and the item are handed to the
        // show listener attached further down.
        final AlertDialog ad = new AlertDialog.Builder(getActivity()).setView(view).setTitle(titleId).setPositiveButton(getString(R.string.save), null).setNegativeButton(getString(R.string.cancel), null).create();

        codeInput = (EditText) view.findViewById(R.id.txtCode);
        codeInput.setOnEditorActionListener(new CodeEditorActionListener(DocumentDetailFragment.this));
        // The code text is set before the watcher is added, so prefilling does not trigger the
        // watcher.
        if (item != null) {
            codeInput.setText(item.code);
        }
        codeInput.addTextChangedListener(new ItemCodeTextWatcher(DocumentDetailFragment.this, item));
        nameInput = (AutoCompleteTextView) view.findViewById(R.id.txtName);
        nameInput.setOnEditorActionListener(new FocusNextEditorActionListener(DocumentDetailFragment.this));
        if (item != null) {
            nameInput.setText(item.name);
            // Disabling the name marks the line as an existing item, which saveItem relies on to
            // skip inserting an inventory row.
            nameInput.setEnabled(false);
        }
        try {
            // The code is aliased as _id because the cursor adapter requires an _id column, and
            // onItemClick reads the code back from it.
            suggestionCursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("inventory", new String[] { "code as _id", "name", "unit", "category" },
                    null, null, null, null, "name");
            // On older platforms the adapter gets neither the string converter nor the filter
            // provider, so those two hooks are only set on newer versions.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                nameSuggestions = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                        suggestionCursor, new String[] { "name" }, new int[] { android.R.id.text1 });
            } else {
                nameSuggestions = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                        suggestionCursor, new String[] { "name" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                nameSuggestions.setCursorToStringConverter(DocumentDetailFragment.this);
                nameSuggestions.setFilterQueryProvider(DocumentDetailFragment.this);
            }
            nameInput.setAdapter(nameSuggestions);
            nameInput.setOnItemClickListener(DocumentDetailFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        quantityInput = (EditText) view.findViewById(R.id.txtQuantity);
        if (item != null) {
            quantityInput.setText(AppUtils.formatDecimal(item.quantity));
        }
        unitSpinner = (Spinner) view.findViewById(R.id.spUnit);
        // The unit list is read from the unit table. position tracks the entry equal to the item's
        // unit and stays 0 when nothing matches or no item is given.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int position = 0;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("unit", new String[]{"name"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(cursor.getColumnIndex("name")));
                if (item != null && cursor.getString(cursor.getColumnIndex("name")).equals(item.unit)) {
                    position = adapter.getCount() - 1;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // Closing is wrapped in its own try because cursor is still null if the query
                // threw.
                cursor.close();
            } catch (Exception ignored) {
            }
        }

        unitSpinner.setAdapter(adapter);
        unitSpinner.setSelection(position);
        // The unit spinner starts disabled whether or not an item is given.
        unitSpinner.setEnabled(false);
        categorySpinner = (Spinner) view.findViewById(R.id.spCategory);
        // The category spinner is filled the same way, matching the item's category.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        position = 0;
        cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("category", new String[]{"name"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                adapter.add(cursor.getString(cursor.getColumnIndex("name")));
                if (item != null && cursor.getString(cursor.getColumnIndex("name")).equals(item.category)) {
                    position = adapter.getCount() - 1;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }

        categorySpinner.setAdapter(adapter);
        categorySpinner.setSelection(position);
        // The category spinner starts disabled as well.
        categorySpinner.setEnabled(false);
        priceInput = (EditText) view.findViewById(R.id.txtPrice);
        priceInput.setOnEditorActionListener(new SubmitEditorActionListener(DocumentDetailFragment.this, ad, item));
        if (item != null) {
            // The stored line total is divided back into a unit price. Example: 7.5 / 3 = 2.5. A
            // zero quantity gives a non-finite float here rather than an exception.
            priceInput.setText(AppUtils.formatDecimal(item.price / item.quantity));
            unitSpinner.setEnabled(false);
            categorySpinner.setEnabled(false);
        }
        ad.setOnShowListener(new DialogShowListener(DocumentDetailFragment.this, ad, item));
        // Dismissing closes the suggestion cursor opened above.
        ad.setOnDismissListener(this);
        // The keyboard starts hidden, and the dialog window resizes when the keyboard appears.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ad.show();
    }

    /**
     * Returns the unit price of the newest receipt dated strictly before the given date, or 0 when
     * there is none.
     */
    final float getLatestPrice(String itemCode, long date) {
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery("select d.price from receipt r,receipt_detail d" +
                " where r.document_no=d.document_no and d.item_code=? and r.document_date<? order by r.document_date desc limit 1", new String[]{itemCode, date + ""});
        float price=0;
        if (cursor.moveToNext()) {
            price = cursor.getFloat(cursor.getColumnIndex("price"));
        }
        cursor.close();
        return price;
    }

    /**
     * Saves the category first, so getSearchQuery, export and print use the same filter as the
     * list.
     */
    final void loadItems(String category) {
        this.category = category;
        Cursor cursor = null;
        try {
            items.clear();

            if (mode == 2) {
                // Comparing with the localized "all" string decides whether the category
                // placeholder is added and bound.
                if (category.equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("issue_detail d, inventory i", new String[]{"d.rowid", "i.code", "i.name", "i.unit", "i.category", "d.quantity", "d.price"},
                            "d.document_no=? and d.item_code=i.code", new String[]{document.documentNo}, null, null, "i.name");
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("issue_detail d, inventory i", new String[]{"d.rowid", "i.code", "i.name", "i.unit", "i.category", "d.quantity", "d.price"},
                            "d.document_no=? and d.item_code=i.code and i.category=?", new String[]{document.documentNo, category}, null, null, "i.name");
                }
            } else if (mode == 3) {
                // Stock count items show the resulting stock: receipts minus issues plus counted adjustments up to the document date
                if (category.equals(getString(R.string.all))) {
                    // Receipts add, issues subtract, and stock count rows add their stored
                    // adjustment. Price is the quantity-weighted average sum(q*p)/sum(q). Example:
                    // 10@5 received and 4@5 issued give quantity 6 and price (50-20)/6 = 5. Other
                    // rows contribute rowid 0, so max(rowid) picks this document's own detail row,
                    // which is what edits update.
                    String sql="";
                    sql=sql+"select max(a.rowid) as rowid,i.code,i.name,i.unit,i.category,round(sum(a.quantity),4) as quantity,round(sum(a.quantity*a.price)/sum(a.quantity),4) as price from (";
                    sql=sql+"select 0 as rowid,r.document_date,d.item_code,d.quantity,d.price from receipt r,receipt_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+" union all ";
                    sql=sql+"select 0 as rowid,r.document_date,d.item_code,-d.quantity,d.price from issue r,issue_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+" union all ";
                    sql=sql+"select case when d.document_no=? then d.rowid else 0 end,r.document_date,d.item_code,d.quantity,d.price from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+") a, stock_opname s, inventory i where a.document_date<=s.document_date and a.item_code=i.code and s.document_no=? group by i.code,i.name,i.unit,i.category order by i.name";
                    // The five placeholders are all this document's number: three for the item
                    // filters, one to key its own rows, and one to find its date. Every row dated
                    // on or before that date is counted, earlier stock counts included.
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql,
                            new String[]{document.documentNo, document.documentNo, document.documentNo, document.documentNo, document.documentNo});
                } else {
                    // The same query as the unfiltered branch, plus a category condition on the
                    // inventory item.
                    String sql="";
                    sql=sql+"select max(a.rowid) as rowid,i.code,i.name,i.unit,i.category,round(sum(a.quantity),4) as quantity,round(sum(a.quantity*a.price)/sum(a.quantity),4) as price from (";
                    sql=sql+"select 0 as rowid,r.document_date,d.item_code,d.quantity,d.price from receipt r,receipt_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+" union all ";
                    sql=sql+"select 0 as rowid,r.document_date,d.item_code,-d.quantity,d.price from issue r,issue_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+" union all ";
                    sql=sql+"select case when d.document_no=? then d.rowid else 0 end,r.document_date,d.item_code,d.quantity,d.price from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                    sql=sql+") a, stock_opname s, inventory i where a.document_date<=s.document_date and a.item_code=i.code and s.document_no=? and i.category=? group by i.code,i.name,i.unit,i.category order by i.name";
                    // The same five document-number bindings as above, followed by the category in
                    // sixth place.
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql,
                            new String[]{document.documentNo, document.documentNo, document.documentNo, document.documentNo, document.documentNo, category});
                }
            } else {
                if (category.equals(getString(R.string.all))) {
                    // Receipts use the same join and column set as issues, so the loop below reads
                    // one column layout for every mode.
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("receipt_detail d, inventory i", new String[]{"d.rowid", "i.code", "i.name", "i.unit", "i.category", "d.quantity", "d.price"},
                            "d.document_no=? and d.item_code=i.code", new String[]{document.documentNo}, null, null, "i.name");
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("receipt_detail d, inventory i", new String[]{"d.rowid", "i.code", "i.name", "i.unit", "i.category", "d.quantity", "d.price"},
                            "d.document_no=? and d.item_code=i.code and i.category=?", new String[]{document.documentNo, category}, null, null, "i.name");
                }
            }
            // Each branch returns columns named rowid, code, name, unit, category, quantity and
            // price, which is what the reads here depend on.
            while (cursor.moveToNext()) {
                ItemDetail item = new ItemDetail();
                item.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
                item.code = cursor.getString(cursor.getColumnIndex("code"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.unit = cursor.getString(cursor.getColumnIndex("unit"));
                item.category = cursor.getString(cursor.getColumnIndex("category"));
                item.quantity = cursor.getFloat(cursor.getColumnIndex("quantity"));
                // Like saveItem, the item keeps the line total as price, not the unit price.
                item.price = item.quantity * cursor.getFloat(cursor.getColumnIndex("price"));
                items.add(item);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        } finally {
            try {
                cursor.close();
            } catch (Exception ex) {
            }
        }
        // The info text is shown only while the list is empty.
        if (items.size() > 0) {
            mView.findViewById(R.id.txtInfo).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.txtInfo).setVisibility(View.VISIBLE);
        }
    }

    // Stock of the item before the given date: receipts minus issues plus stock count adjustments
    final float getStockQuantity(String itemCode, long date) {
        // Starting from the inventory row lets the left joins give 0 for an item with no
        // movements. An unknown code returns no row, which also gives 0. Bindings go code and date
        // for each of the three subqueries, then the code for the outer filter.
        Cursor cr = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery("select round(ifnull(r.quantity,0)-ifnull(i2.quantity,0)+ifnull(o.quantity,0),4) as quantity " +
                "from inventory i " +
                "left outer join (select d.item_code,sum(d.quantity) as quantity from receipt r,receipt_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) r on i.code=r.item_code " +
                "left outer join (select d.item_code,sum(d.quantity) as quantity from issue r,issue_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) i2 on i.code=i2.item_code " +
                "left outer join (select d.item_code,sum(d.quantity) as quantity from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) o on i.code=o.item_code " +
                "where i.code=?", new String[]{itemCode, date + "", itemCode, date + "", itemCode, date + "", itemCode});
        float val = 0;
        if (cr.moveToNext()) {
            val = cr.getFloat(cr.getColumnIndex("quantity"));
        }
        cr.close();
        return val;
    }

    /**
     * Returns the category, so the shared filter UI shows the current selection.
     */
    @Override
    public String getSearchQuery() {
        return category;
    }

    @Override
    public void onItemAction(MenuItem menuItem, Object userData) {
        switch (menuItem.getItemId()) {

            case R.id.edit:
                showItemDialog((ItemDetail) userData);
                break;
            case R.id.delete:
                AlertDialog ad = AppUtils.buildAlertDialog(getActivity(), getString(R.string.delete_document_item_confirmation));
                DialogInterface.OnClickListener clickListener = new DeleteRecordClickListener(this, userData);
                ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), clickListener);
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), clickListener);
                ad.show();
                break;
        }
    }

    @Override
    public void setSearchQuery(String query) {
        // The filter menu passes a category name here, and the list is reloaded with it.
        super.setSearchQuery(query);

        loadItems(query);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    @Override
    public void onExport() {
        super.onExport();
        Cursor cursor = null;
        FileOutputStream fos = null;
        try {
            HSSFRow row;
            CellStyle dateStyle;

            String docNo = document.documentNo;
            String sql = "select i.name,i.unit,d.* from inventory i,";
            if (mode == 3) {
                sql += "stock_opname_detail d ";
            } else if (mode == 2) {
                sql += "issue_detail d ";
            } else {
                sql += "receipt_detail d ";
            }
            sql += "where i.code=d.item_code and d.document_no=?";
            // The category placeholder is appended only when filtering; the binding arrays below
            // must match this choice.
            if (!category.equals(getString(R.string.all))) {
                sql += " and i.category=?";
            }
            sql += " order by i.name";
            HSSFWorkbook wb = new HSSFWorkbook();
            CreationHelper createHelper = wb.getCreationHelper();
            dateStyle = wb.createCellStyle();
            dateStyle.setDataFormat(createHelper.createDataFormat().getFormat("d/m/yy h:mm"));

            // The document number is passed through the library's sheet-name sanitizer, because
            // sheet names have length and character limits.
            HSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(docNo));
            // Rows 0 to 3 hold the document fields, row 4 is blank, row 5 holds the column titles,
            // and items start at row 6.
            row = sheet.createRow(0);
            row.createCell(0).setCellValue(getString(R.string.document_number));
            row.createCell(1).setCellValue(document.documentNo);
            row = sheet.createRow(1);
            row.createCell(0).setCellValue(getString(R.string.date));
            row.createCell(1).setCellValue(document.documentDate);
            row.getCell(1).setCellStyle(dateStyle);
            row = sheet.createRow(2);
            row.createCell(0).setCellValue(getString(R.string.comments));
            row.createCell(1).setCellValue(document.comments);
            row = sheet.createRow(3);
            row.createCell(0).setCellValue(getString(R.string.total_value));
            // The stored amount is only a placeholder; the cell is overwritten once the rows have
            // been summed.
            row.createCell(1).setCellValue(document.amount);
            row = sheet.createRow(4);
            row.createCell(0).setCellValue("");
            row = sheet.createRow(5);
            row.createCell(0).setCellValue(getString(R.string.code).replace(":", ""));
            row.createCell(1).setCellValue(getString(R.string.name).replace(":", ""));
            row.createCell(2).setCellValue(getString(R.string.quantity).replace(":", ""));
            row.createCell(3).setCellValue(getString(R.string.unit).replace(":", ""));
            row.createCell(4).setCellValue(getString(R.string.total_value).replace(":", ""));
            if (category.equals(getString(R.string.all))) {
                cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql, new String[]{document.documentNo});
            } else {
                cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql, new String[]{document.documentNo, category});

            }
            int i = 6;
            document.amount = 0;
            while (cursor.moveToNext()) {
                row = sheet.createRow(i);
                row.createCell(0).setCellValue(cursor.getString(cursor.getColumnIndex("item_code")));
                row.createCell(1).setCellValue(cursor.getString(cursor.getColumnIndex("name")));
                row.createCell(2).setCellValue(cursor.getFloat(cursor.getColumnIndex("quantity")));
                row.createCell(3).setCellValue(cursor.getString(cursor.getColumnIndex("unit")));
                row.createCell(4).setCellValue(cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price")));
                document.amount = document.amount + cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price"));
                i++;
            }
            row = sheet.getRow(3);
            row.getCell(1).setCellValue(document.amount);
            String filename = docNo + ".xls";
            // The file goes to the app's private files directory under the document number,
            // replacing any earlier export of the same document.
            fos = getMainActivity().openFileOutput(filename, Context.MODE_PRIVATE);
            wb.write(fos);
            // BackupFragment receives the file name under the "filename" key and is shown with
            // home-as-up and the "save as" title.
            Fragment fragment = new BackupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("filename", filename);
            fragment.setArguments(bundle);
            AppUtils.showFragment(getMainActivity(), fragment, "ReceiptDetails");
            getMainActivity().setDisplayHomeAsUp(true);
            getMainActivity().setTitle(getString(R.string.save_as));
        } catch (Exception e) {
            Snackbar.make(mView, e.getMessage() + "", Snackbar.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // Each close has its own try, because either object is still null when an earlier step
            // threw.
            try {
                fos.close();
            } catch (Exception ignored) {
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPrint() {
        super.onPrint();
        Cursor cursor = null;
        try {
            String docNo = document.documentNo;
            String sql = "select i.name,i.unit,d.* from inventory i,";
            if (mode == 3) {
                sql += "stock_opname_detail d ";
            } else if (mode == 2) {
                sql += "issue_detail d ";
            } else {
                sql += "receipt_detail d ";
            }
            sql += "where i.code=d.item_code and d.document_no=?";
            if (!category.equals(getString(R.string.all))) {
                sql += " and i.category=?";
            }
            sql += " order by i.name";
            if (category.equals(getString(R.string.all))) {
                cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql, new String[]{document.documentNo});
            } else {
                cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(sql, new String[]{document.documentNo, category});

            }
            String rows = "";
            document.amount = 0;
            while (cursor.moveToNext()) {
                rows += "<tr><td>" + cursor.getString(cursor.getColumnIndex("item_code")) + "</td><td>" + cursor.getString(cursor.getColumnIndex("name")) + "</td><td>" + cursor.getFloat(cursor.getColumnIndex("quantity")) + "</td><td>" + cursor.getString(cursor.getColumnIndex("unit")) + "</td><td>" + cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price")) + "</td></tr>";
                document.amount = document.amount + cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price"));
            }
            String html = "<html><body><table><tr><td>" + getString(R.string.document_number) + "</td><td>" + document.documentNo + "</td></tr><tr><td>" + getString(R.string.date) + "</td><td>" + AppUtils.formatDateTime(document.documentDate) + "</td></tr><tr><td>" + getString(R.string.comments) + "</td><td>" + document.comments + "</td></tr><tr><td>" + getString(R.string.total_value) + "</td><td>" + document.amount + "</td></tr></table><br/><table border=\"1\"><thead><tr><th>" + getString(R.string.code).replace(":", "") + "</th><th>" + getString(R.string.name).replace(":", "") + "</th><th>" + getString(R.string.quantity).replace(":", "") + "</th><th>" + getString(R.string.unit).replace(":", "") + "</th><th>" + getString(R.string.total_value).replace(":", "") + "</th></tr></thead><tbody>" + rows + "</tbody></table></body></html>";

            // The WebView is never attached to a layout. The page loads asynchronously after this
            // method returns, and the client receives the document number.
            WebView wv = new WebView(getActivity());
            wv.setWebViewClient(new PrintWebViewClient(DocumentDetailFragment.this, docNo));
            wv.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            Snackbar.make(mView, e.getMessage() + "", Snackbar.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 matches the barcode scan started in onClick. Setting the code text
        // fires the code watcher just as typing would.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            codeInput.setText(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBarcode:
                startActivityForResult(new Intent(getMainActivity(), CaptureActivity.class), 1001);
                break;

            case R.id.btnNew:
                showItemDialog(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built and the data loaded only on the first call. Later calls detach the
        // cached view from its old parent, since a view can have only one parent.
        if (mView == null) {
            mode = getArguments().getInt("mode");
            document = new Document();
            document.fromJson(getArguments().getString("document"));
            items = new ArrayList<ItemDetail>();

            mView = inflater.inflate(R.layout.add_document_item, null);
            mView.findViewById(R.id.btnNew).setOnClickListener(this);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            // The adapter gets the same items list that loadItems fills.
            adapter = new ItemListAdapter(2, items, this);
            recyclerView.setAdapter(adapter);
            loadItems(getString(R.string.all));
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // The title and banner are set on every call, including when the cached view is reused.
        if (mode == 1) {
            getMainActivity().setTitle(R.string.receipt_details);
            AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.receiptAdUnitId);
        } else if (mode == 2) {
            getMainActivity().setTitle(R.string.issue_details);
            AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.issueAdUnitId);

        } else {
            getMainActivity().setTitle(R.string.stock_opname_details);
            AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.stockOpnameAdUnitId);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        // The first child of the ad container is cast to AdView and destroyed.
        if (mView != null && mView.findViewById(R.id.adContainer) != null && ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildCount() > 0) {
            AdView adView = (AdView) ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildAt(0);
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Wrapped in a try because the cursor is null if no dialog ever opened it.
        try {
            suggestionCursor.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The clicked row comes from the suggestion cursor, so _id holds the item code.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(pos);
        codeInput.setText(cursor.getString(cursor.getColumnIndex("_id")));
        if (mode == 3){
            // The stock count quantity and price are pre-filled as of the document date.
            quantityInput.setText(AppUtils.formatDecimal(getStockQuantity(codeInput.getText().toString(), document.documentDate.getTime())));
            float price =getStockPrice(codeInput.getText().toString(), document.documentDate.getTime());
            // The stock count price goes into the hidden price input as a plain float string.
            priceInput.setText(price+"");
        }else{
            // Receipts and issues are prefilled with the newest receipt price before the document
            // date.
            float price =getLatestPrice(codeInput.getText().toString(), document.documentDate.getTime());
            priceInput.setText(AppUtils.formatDecimal(price));
        }
        // Focus moves to quantity, the next field to fill.
        quantityInput.requestFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The category filter menu is shown only while this fragment is started.
        getMainActivity().setFilterMenuVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().setFilterMenuVisible(false);
    }

    /**
     * Non-empty text matches names containing it anywhere, and % or _ in the text act as LIKE
     * wildcards. Empty text returns the full suggestion cursor opened in showItemDialog.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor = null;
        if (constraint != null && constraint.length() > 0) {
            cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().query("inventory", new String[] { "code as _id", "name", "unit", "category" }, "name like ?"
                    , new String[] { "%" + constraint + "%" }, null, null, "name");
        } else {
            cursor = suggestionCursor;
        }
        return cursor;
    }
}
