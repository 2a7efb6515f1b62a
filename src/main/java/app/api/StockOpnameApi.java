/*
 * Serves a JSON REST endpoint over NanoHTTPD for stock opname (stock count) documents, with a
 * header row in stock_opname and item lines in stock_opname_detail. POST creates a document. For
 * each counted item it works out the quantity on hand from receipts, issues and earlier opnames
 * dated before the document, stores the counted quantity minus that amount as the line quantity,
 * and prices the line with a FIFO walk over the same movements. GET lists every document with its
 * lines, or rebuilds one document's counted quantities by summing all movements up to its date.
 * PUT rewrites a document's header and lines, and DELETE removes both.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;
import app.util.AppUtils;

import fi.iki.elonen.router.RouterNanoHTTPD.DefaultHandler;
import fi.iki.elonen.router.RouterNanoHTTPD.UriResource;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler takes the Android Context from the route's init parameters and reaches the database
 * through the DatabaseHelper singleton for that Context.
 */
public class StockOpnameApi extends DefaultHandler {
    /**
     * Returns the price of the receipt layer the item's stock is drawing from just before
     * documentDate. It starts with the first receipt, subtracts every issue, then applies every
     * opname difference; whenever stock drops to zero or below it moves to the next receipt,
     * taking its price and adding its quantity. For example, receipts 10@5 and 10@6 with issues 4
     * and 8 give 10-4=6, then 6-8=-2, so it moves to the second receipt with price 6 and 8 on
     * hand. All issues are applied before any opname line, and each query is ordered by date.
     */
    private float getFifoPrice(Context context, String itemCode, long documentDate) {
        // Retrieve the item's receipts, issues and stock opnames before the document date
        Cursor receiptCursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select d.quantity,d.price " +
                "from receipt r,receipt_detail d " +
                "where r.document_no=d.document_no and d.item_code=? and r.document_date<? " +
                "order by r.document_date", new String[]{itemCode, documentDate + ""});
        Cursor issueCursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select d.quantity,d.price " +
                "from issue r,issue_detail d " +
                "where r.document_no=d.document_no and d.item_code=? and r.document_date<? " +
                "order by r.document_date", new String[]{itemCode, documentDate + ""});
        Cursor opnameCursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select d.quantity,d.price " +
                "from stock_opname r,stock_opname_detail d " +
                "where r.document_no=d.document_no and d.item_code=? and r.document_date<? " +
                "order by r.document_date", new String[]{itemCode, documentDate + ""});
        // Stays 0 when the item has no receipt dated before documentDate.
        float fifoPrice = 0f;
        if (receiptCursor.moveToNext()) {
            fifoPrice = receiptCursor.getFloat(receiptCursor.getColumnIndex("price"));
            float quantityOnHand = receiptCursor.getFloat(receiptCursor.getColumnIndex("quantity"));

            while (issueCursor.moveToNext()) {
                quantityOnHand -= issueCursor.getFloat(issueCursor.getColumnIndex("quantity"));
                // One issue can use up several receipts. The loop stops once stock is positive
                // again or receipts run out; in the second case the last receipt's price is kept
                // and quantityOnHand stays negative.
                while (quantityOnHand <= 0f && receiptCursor.moveToNext()) {
                    fifoPrice = receiptCursor.getFloat(receiptCursor.getColumnIndex("price"));
                    quantityOnHand += receiptCursor.getFloat(receiptCursor.getColumnIndex("quantity"));
                }
            }

            while (opnameCursor.moveToNext()) {
                float quantity = opnameCursor.getFloat(opnameCursor.getColumnIndex("quantity"));
                // Opname lines hold differences to the quantity on hand, so a negative one lowers
                // stock like an issue and a positive one raises it.
                quantityOnHand += quantity;
                while (quantityOnHand <= 0f && receiptCursor.moveToNext()) {
                    fifoPrice = receiptCursor.getFloat(receiptCursor.getColumnIndex("price"));
                    quantity = receiptCursor.getFloat(receiptCursor.getColumnIndex("quantity"));
                    quantityOnHand += quantity;
                }
            }
        }
        receiptCursor.close();
        issueCursor.close();
        opnameCursor.close();

        return fifoPrice;
    }
    /**
     * Computes received minus issued plus opname differences for the item, counting only documents
     * dated strictly before documentDate, rounded to 4 decimals in SQL. Each movement table is
     * summed to one row per item and left-joined onto inventory, so a missing kind of movement
     * counts as 0. For example, 20 received, 7 issued and an opname difference of -1 give 12. The
     * item code and date are bound once for each subquery, and the code once more for the final
     * filter.
     */
    private float getQuantityOnHand(Context context, String itemCode, long documentDate) {
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select round(ifnull(r.quantity,0)-ifnull(i2.quantity,0)+ifnull(o.quantity,0),4) as quantity " +
                "from inventory i left outer join (select d.item_code,sum(d.quantity) as quantity from receipt r,receipt_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) r "
                        + "on i.code=r.item_code " +
                        "left outer join (select d.item_code,sum(d.quantity) as quantity from issue r,issue_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) i2 "
                        + "on i.code=i2.item_code " +
                        "left outer join (select d.item_code,sum(d.quantity) as quantity from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.item_code=? and r.document_date<? group by d.item_code) o "
                        + "on i.code=o.item_code " +
                        "where i.code=?",
                new String[]{itemCode, documentDate + "", itemCode, documentDate + "", itemCode, documentDate + "", itemCode});
        // Remains 0 when the code is not in inventory, because the query then returns no row.
        float quantityOnHand = 0f;
        if (cursor.moveToNext()) {
            quantityOnHand = cursor.getFloat(cursor.getColumnIndex("quantity"));
        }
        cursor.close();

        return quantityOnHand;
    }

    @Override
    public String getMimeType() {
        // Every response from this handler is labelled JSON, error messages included.
        return "application/json";
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public Response.IStatus getStatus() {
        return Status.OK;
    }

    /**
     * Rewrites the document whose number follows /api/stockopnames/ in the path. On success the
     * request body is echoed back with status 200; on any exception the message is returned with
     * status 500. Other paths get 200 and an empty body.
     */
    @Override
    public Response put(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        boolean isOk = true;
        String result = "";
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        if (url.toLowerCase().startsWith("/api/stockopnames/")) { // update
            // "/api/stockopnames/" is 18 characters long, so the rest of the path is the document
            // number, with its original case kept.
            String documentNo = url.substring(18);
            try {
                // Request body, saved to a temporary file
                Map<String, String> files = new Hashtable<>();
                request.parseBody(files);
                // For PUT, NanoHTTPD writes the body to a temporary file and puts that file's path
                // under the "content" key.
                String json = new String(AppUtils.readFileBytes(files.get("content")));
                result = json;
                JSONObject jStockOpname = new JSONObject(json);

                JSONArray jItems = jStockOpname.getJSONArray("items");

                // update header
                ContentValues values = new ContentValues();
                // A documentNo in the body can rename the document and falls back to the one in
                // the path. The reinserted lines use the same value, so they follow the renamed
                // header, while the update and the delete below match the old number.
                values.put("document_no", jStockOpname.optString("documentNo", documentNo));
                // A missing documentDate is stored as 0.
                values.put("document_date", jStockOpname.optLong("documentDate", 0));
                values.put("comments", jStockOpname.optString("comments", ""));
                DatabaseHelper.getInstance(context).getDatabase().update("stock_opname", values, "document_no=?", new String[]{documentNo});

                // delete detail first
                DatabaseHelper.getInstance(context).getDatabase().delete("stock_opname_detail", "document_no=?", new String[]{documentNo});
                // insert detail
                for (int j = 0; j < jItems.length(); j++) {
                    JSONObject jItem = jItems.getJSONObject(j);

                    values = new ContentValues();
                    values.put("item_code", jItem.optString("code", ""));
                    values.put("document_no", jStockOpname.optString("documentNo", documentNo));
                    // stored as the difference to the quantity on hand, as when created
                    values.put("quantity", jItem.optDouble("quantity", 0) - getQuantityOnHand(context, jItem.optString("code", ""), jStockOpname.optLong("documentDate", 0)));
                    // The price is taken from the request, with 0 as the default, instead of being
                    // recomputed by getFifoPrice as it is in post.
                    values.put("price", jItem.optDouble("price", 0));
                    DatabaseHelper.getInstance(context).getDatabase().insert("stock_opname_detail", null, values);
                }
            } catch (Exception ex) {
                isOk = false;
                // The echoed body is replaced by the error message, and the response status
                // becomes 500.
                result = "" + ex.getMessage();
            }
        }

        return NanoHTTPD.newFixedLengthResponse(isOk ? Status.OK : Status.INTERNAL_ERROR, getMimeType(), result);
    }

    @Override
    public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        boolean isOk = true;
        String result = "";
        // Exact match after lowercasing, so this is the list route; paths that continue with "/"
        // go to the single-document branch.
        if (url.toLowerCase().equals("/api/stockopnames")) { // read
            Cursor cursor = null;
            try {
                // The left join keeps documents without lines as one row with null item columns.
                // Sorting by date and then by number keeps all rows of one document next to each
                // other, and the grouping loop below depends on that.
                cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select r.document_no,r.document_date,r.comments,d.code,d.name,d.unit,d.category,d.quantity,d.price " +
                        "from stock_opname r left outer join (select i.*,d.document_no,d.quantity,d.price from stock_opname_detail d,inventory i where d.item_code=i.code) d on r.document_no=d.document_no " +
                        "order by r.document_date desc,r.document_no desc", null);

                JSONArray jStockOpnames = new JSONArray();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    JSONObject jStockOpname;
                    JSONObject jItem;
                    // Holds the previous row's document number. A change starts a new JSON object;
                    // otherwise the line is added to the last object. Starting from an empty
                    // string makes the first row always open a document.
                    String documentNo = "";
                    do {
                        if (!documentNo.equals(cursor.getString(cursor.getColumnIndex("document_no")))) {
                            jStockOpname = new JSONObject();
                            jStockOpname.put("details", new JSONArray());
                            jStockOpname.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                            // Stored as a Date object here, while the single-document route
                            // returns the raw long.
                            jStockOpname.put("documentDate", new Date(cursor.getLong(cursor.getColumnIndex("document_date"))));
                            jStockOpname.put("comments", cursor.getString(cursor.getColumnIndex("comments")));

                            jItem = new JSONObject();
                            jItem.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            jItem.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            jItem.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            // This is the stored difference to the quantity on hand, not the
                            // counted amount.
                            jItem.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            jItem.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            jItem.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            jStockOpname.getJSONArray("details").put(jItem);
                            jStockOpname.put("total", cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price")));

                            jStockOpnames.put(jStockOpname);
                        } else {
                            jStockOpname = jStockOpnames.getJSONObject(jStockOpnames.length() - 1);
                            jItem = new JSONObject();
                            jItem.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            jItem.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            jItem.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            jItem.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            jItem.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            jItem.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            jStockOpname.getJSONArray("details").put(jItem);
                            jStockOpname.put("total", jStockOpname.getDouble("total") + cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price")));
                        }
                        documentNo = cursor.getString(cursor.getColumnIndex("document_no"));
                    } while (cursor.moveToNext());
                }

                result = jStockOpnames.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                isOk = false;
                result = ex.getMessage() + "";
            } finally {
                try {
                    // The cursor is still null if rawQuery threw; the NullPointerException from
                    // close is swallowed here.
                    cursor.close();
                } catch (Exception ex2) {}
            }
        } else if (url.toLowerCase().startsWith("/api/stockopnames/")) {
            String documentNo = url.substring(18);
            Cursor cursor = null;
            try {
                // Adds up receipts (+), issues (-) and opname differences (+) for the document's
                // items, keeping movements dated on or before the document's date. The document's
                // own lines store counted minus on hand, so the sum gives back the counted
                // quantity: 15 on hand and a stored -3 return 12.
                String sql = "select s.document_no,s.document_date,s.comments,max(a.rowid) as rowid," +
                        "i.code,i.name,i.unit,i.category,round(sum(a.quantity),4) as quantity," +
                        "round(sum(a.quantity*a.price)/sum(a.quantity),4) as price " +
                        "from (";
                sql += "select 0 as rowid,r.document_date,d.item_code,d.quantity,d.price " +
                        "from receipt r,receipt_detail d where r.document_no=d.document_no " +
                        "and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                sql += " union all ";
                sql += "select 0 as rowid,r.document_date,d.item_code,-d.quantity,d.price " +
                        "from issue r,issue_detail d where r.document_no=d.document_no " +
                        "and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                sql += " union all ";
                // Receipts and issues carry rowid 0, while opname rows carry their real rowid,
                // which feeds max(a.rowid).
                sql += "select d.rowid,r.document_date,d.item_code,d.quantity,d.price " +
                        "from stock_opname r,stock_opname_detail d where r.document_no=d.document_no " +
                        "and d.item_code in (select item_code from stock_opname_detail where document_no=?)";
                sql += ") a, stock_opname s, inventory i " +
                        "where a.document_date<=s.document_date and a.item_code=i.code " +
                        "and s.document_no=? " +
                        "group by s.document_no,s.document_date,s.comments,i.code,i.name,i.unit,i.category " +
                        "order by i.name";

                // All four placeholders take the document number: three for the item subqueries
                // and one for the stock_opname filter.
                cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql, new String[]{documentNo, documentNo, documentNo, documentNo});
                JSONObject jStockOpname = new JSONObject();
                // A document with no lines, or an unknown number, produces no rows, and the
                // response is "{}".
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    JSONObject jItem;
                    jStockOpname.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                    // The date is returned as epoch milliseconds, the same form that post and put
                    // read.
                    jStockOpname.put("documentDate", cursor.getLong(cursor.getColumnIndex("document_date")));
                    jStockOpname.put("comments", cursor.getString(cursor.getColumnIndex("comments")));
                    JSONArray jitems = new JSONArray();
                    jStockOpname.put("items", jitems);
                    do {
                        jItem = new JSONObject();
                        jItem.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        jItem.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        jItem.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                        jItem.put("quantity", cursor.getDouble(cursor.getColumnIndex("quantity")));
                        jItem.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
                        jitems.put(jItem);
                    } while (cursor.moveToNext());
                }

                result = jStockOpname.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                isOk = false;
                result = ex.getMessage() + "";
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex2) {}
            }
        }

        return NanoHTTPD.newFixedLengthResponse(isOk ? Status.OK : Status.INTERNAL_ERROR, getMimeType(), result);
    }

    /**
     * Creates a document from a raw JSON body, which NanoHTTPD delivers under the "postData" key.
     * It echoes the body on success and returns the exception message with status 500 on failure.
     */
    @Override
    public Response post(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        boolean isOk = true;
        String result = "";
        Context context = uriResource.initParameter(Context.class);
        // The header and its lines are stored together or not at all.
        DatabaseHelper.getInstance(context).getDatabase().beginTransaction();
        try {
            // Request body
            Map<String, String> files = new Hashtable<>();
            request.parseBody(files);
            String json = files.get("postData");
            result = json;
            JSONObject jStockOpname = new JSONObject(json);

            // insert header
            ContentValues values = new ContentValues();
            values.put("document_no", jStockOpname.optString("documentNo", ""));
            // The date is stored through optDouble, while the lookups below read it with optLong,
            // which drops any fractional part.
            values.put("document_date", jStockOpname.optDouble("documentDate", 0));
            values.put("comments", jStockOpname.optString("comments", ""));
            DatabaseHelper.getInstance(context).getDatabase().insert("stock_opname", null, values);

            // insert detail
            JSONArray jItems = jStockOpname.getJSONArray("items");
            for (int i = 0; i < jItems.length(); i++) {
                JSONObject jItem = jItems.getJSONObject(i);

                values = new ContentValues();
                values.put("item_code", jItem.optString("code", ""));
                values.put("document_no", jStockOpname.optString("documentNo", ""));
                double quantity = jItem.optDouble("quantity", 0.0);
                // Counts only movements dated strictly before this document, so a same-day receipt
                // or issue is not part of the on-hand figure.
                double quantityOnHand = getQuantityOnHand(context, jItem.optString("code", ""), jStockOpname.optLong("documentDate", 0));
                // stored as the difference to the quantity on hand
                values.put("quantity", quantity - quantityOnHand);
                // The FIFO price is taken from the same cutoff, so the line is valued at the
                // receipt layer that is current before the count.
                values.put("price", getFifoPrice(context, jItem.optString("code", ""), jStockOpname.optLong("documentDate", 0)));
                DatabaseHelper.getInstance(context).getDatabase().insert("stock_opname_detail", null, values);
            }
            // Without this call endTransaction rolls back. An exception skips it, so the header
            // and the lines are discarded together.
            DatabaseHelper.getInstance(context).getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            isOk = false;
            result = "" + ex.getMessage();
        } finally {
            DatabaseHelper.getInstance(context).getDatabase().endTransaction();
        }

        return NanoHTTPD.newFixedLengthResponse(isOk ? Status.OK : Status.INTERNAL_ERROR, getMimeType(), result);
    }

    @Override
    public Response delete(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        if (url.toLowerCase().startsWith("/api/stockopnames/")) {
            String documentNo = url.substring(18);
            // Lines are removed before the header. The response is always 200 with an empty body,
            // even when no document matches or the path is different.
            DatabaseHelper.getInstance(context).getDatabase().delete("stock_opname_detail", "document_no=?", new String[]{documentNo});
            DatabaseHelper.getInstance(context).getDatabase().delete("stock_opname", "document_no=?", new String[]{documentNo});
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), "");
    }
}
