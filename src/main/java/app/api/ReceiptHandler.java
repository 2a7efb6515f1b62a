/*
 * Exposes receipts stored in SQLite as a JSON resource. POST creates a header row in receipt plus
 * its lines in receipt_detail, and PUT replaces one receipt's header and lines. GET returns either
 * every receipt joined with inventory data or a single receipt's lines, and DELETE removes one
 * receipt. Each method takes the Context from the route's init parameters and reaches the database
 * through the DatabaseHelper singleton. The receipt key is the document number, taken from the URL
 * tail after /api/receipts/ or from the JSON body, and caught errors become status 500 with the
 * exception message as the body.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;
import app.util.AppUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptHandler extends RouterNanoHTTPD.DefaultHandler {
    @Override
    public NanoHTTPD.Response post(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession request) {
        Context ctx = uriResource.initParameter(Context.class);
        boolean isResponseOk = true;
        String responseBody = "";
        // The header and its lines are stored together or not at all.
        DatabaseHelper.getInstance(ctx).getDatabase().beginTransaction();
        try {
            Hashtable<String, String> files = new Hashtable<>();
            // When a POST body is not form-encoded, NanoHTTPD's parseBody stores the raw body text
            // under the key postData, which is then parsed as the receipt JSON.
            request.parseBody(files);
            String jsonString = files.get("postData");
            JSONObject jo = new JSONObject(jsonString);
            ContentValues values = new ContentValues();
            values.put("document_no", jo.optString("documentNo", ""));
            // documentDate is stored as a number and defaults to 0 when absent. The GET list later
            // reads this column as epoch milliseconds to build a Date.
            values.put("document_date", jo.optDouble("documentDate", 0));
            values.put("comments", jo.optString("comments", ""));
            DatabaseHelper.getInstance(ctx).getDatabase().insert("receipt", null, values);
            // items is required: getJSONArray throws when it is missing, and the catch below then
            // leaves the header insert uncommitted.
            JSONArray items = jo.getJSONArray("items");
            for (int i=0; i<items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                values = new ContentValues();
                values.put("item_code", item.optString("code", ""));
                // Each line repeats the header's documentNo, because that column is the join key
                // between receipt_detail and receipt.
                values.put("document_no", jo.optString("documentNo", ""));
                values.put("quantity", item.optDouble("quantity", 0));
                values.put("price", item.optDouble("price", 0));
                DatabaseHelper.getInstance(ctx).getDatabase().insert("receipt_detail", null, values);
            }
            // On success the response echoes the received JSON unchanged.
            responseBody = jsonString;
            // Marking success is the last step inside the try. Any earlier exception therefore
            // leaves the transaction unmarked, and endTransaction discards every insert.
            DatabaseHelper.getInstance(ctx).getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            isResponseOk = false;
            // On failure the body is just the exception message, or the text null when the message
            // is null.
            responseBody += ex.getMessage();
        } finally {
            // endTransaction runs on every path but commits only when setTransactionSuccessful was
            // reached.
            DatabaseHelper.getInstance(ctx).getDatabase().endTransaction();
        }
        return NanoHTTPD.newFixedLengthResponse(isResponseOk ? NanoHTTPD.Response.Status.OK : NanoHTTPD.Response.Status.INTERNAL_ERROR, this.getMimeType(), responseBody);
    }

    /**
     * Every response from this handler carries this type, including error bodies that are plain
     * exception messages.
     */
    @Override
    public String getMimeType() {
        return "application/json";
    }

    @Override
    public NanoHTTPD.Response.IStatus getStatus() {
        return NanoHTTPD.Response.Status.OK;
    }

    @Override
    public NanoHTTPD.Response put(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession request) {
        String uri = request.getUri();
        Context ctx = uriResource.initParameter(Context.class);
        boolean isResponseOk = true;
        String responseBody = "";
        // The path is matched case-insensitively against /api/receipts/{documentNo}. Any other
        // path skips all work and returns 200 with an empty body.
        if (uri.toLowerCase().startsWith("/api/receipts/")) {
            // The key keeps its original case; for example, /API/Receipts/R-7 gives R-7.
            String documentNo = uri.substring("/api/receipts/".length());
            try {
                Hashtable<String, String> files = new Hashtable<>();
                // For PUT, NanoHTTPD's parseBody writes the body to a temporary file and stores
                // its path under content, so the JSON is read from that file.
                request.parseBody(files);
                String jsonString = new String(AppUtils.readFileBytes(files.get("content")));
                JSONObject jo = new JSONObject(jsonString);
                // items is fetched before any write, so a body without it fails with status 500
                // and leaves the database unchanged.
                JSONArray items = jo.getJSONArray("items");
                ContentValues values = new ContentValues();
                // The body may rename the receipt. For example, PUT /api/receipts/R1 with
                // documentNo R2 updates the R1 header to R2, deletes the R1 lines and inserts the
                // new lines under R2. When documentNo is absent, the URL key is kept.
                values.put("document_no", jo.optString("documentNo", documentNo));
                // Here the date is read as a long, defaulting to 0.
                values.put("document_date", jo.optLong("documentDate", 0));
                values.put("comments", jo.optString("comments", ""));
                DatabaseHelper.getInstance(ctx).getDatabase().update("receipt", values, "document_no=?", new String[] { documentNo });
                // Old lines are deleted before the new ones are inserted, so the receipt ends up
                // with exactly the lines in the body. These writes are not wrapped in a
                // transaction, so each one takes effect as it runs.
                DatabaseHelper.getInstance(ctx).getDatabase().delete("receipt_detail", "document_no=?", new String[] { documentNo });
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    values = new ContentValues();
                    values.put("item_code", item.optString("code", ""));
                    values.put("document_no", jo.optString("documentNo", documentNo));
                    values.put("quantity", item.optDouble("quantity", 0));
                    values.put("price", item.optDouble("price", 0));
                    DatabaseHelper.getInstance(ctx).getDatabase().insert("receipt_detail", null, values);
                }
                // On success the received JSON is echoed back.
                responseBody += jsonString;
            }catch (Exception ex){
                isResponseOk= false;
                responseBody += ex.getMessage();
            }
        }
        return NanoHTTPD.newFixedLengthResponse(isResponseOk?NanoHTTPD.Response.Status.OK:NanoHTTPD.Response.Status.INTERNAL_ERROR, this.getMimeType(), responseBody);
    }

    @Override
    public NanoHTTPD.Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession request) {
        String uri = request.getUri();
        Context ctx = uriResource.initParameter(Context.class);
        boolean isResponseOk = true;
        String responseBody = "";
        Cursor cursor = null;
        // An exact /api/receipts path (in any case) lists every receipt, and a longer path under
        // /api/receipts/ returns one receipt. Any other path gets 200 with an empty body.
        if (uri.toLowerCase().equals("/api/receipts")) {
            try {
                // The left outer join keeps receipts with no matching lines as a single row whose
                // item fields are null. Lines whose item_code has no inventory row are dropped by
                // the inner join in the subquery. Sorting newest date first, then by document
                // number, keeps each receipt's rows next to each other.
                cursor = DatabaseHelper.getInstance(ctx).getDatabase().rawQuery("select r.document_no,r.document_date,r.comments,d.code,d.name,d.unit,d.category,d.quantity,d.price from receipt r left outer join (select i.*,d.document_no,d.quantity,d.price from receipt_detail d,inventory i where d.item_code=i.code) d on r.document_no=d.document_no order by r.document_date desc,r.document_no desc",null);
                JSONArray ja = new JSONArray();
                String currentDocumentNo = "";
                // With no rows the loop is skipped and the body is the empty array [].
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // rows are ordered by receipt, so consecutive rows with the same document_no belong to one receipt
                    do {
                        // A change of document_no starts a new receipt object, and its first
                        // detail comes from this same row.
                        if (!(currentDocumentNo.equals(cursor.getString(cursor.getColumnIndex("document_no"))))) {
                            JSONObject jo = new JSONObject();
                            jo.put("details", new JSONArray());
                            jo.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                            // The date column is read as epoch milliseconds and stored as a Date
                            // object, whereas the single-receipt view returns the raw number.
                            jo.put("documentDate", new Date(cursor.getLong(cursor.getColumnIndex("document_date"))));
                            jo.put("comments", cursor.getString(cursor.getColumnIndex("comments")));
                            JSONObject joDetail = new JSONObject();
                            joDetail.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            joDetail.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            joDetail.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            joDetail.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            joDetail.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            joDetail.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            jo.getJSONArray("details").put(joDetail);
                            // total starts as this row's quantity times price.
                            jo.put("total", cursor.getFloat(cursor.getColumnIndex("quantity"))*cursor.getFloat(cursor.getColumnIndex("price")));
                            ja.put(jo);
                        }else{
                            JSONObject currentLastJSON = ja.getJSONObject(ja.length()-1);
                            JSONObject joDetail = new JSONObject();
                            joDetail.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            joDetail.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            joDetail.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            joDetail.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            joDetail.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            joDetail.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            currentLastJSON.getJSONArray("details").put(joDetail);
                            // Each further row of the same receipt adds its product to total. For
                            // example, lines of 2 × 3.5 and 1 × 4 give 7 and then 11.
                            currentLastJSON.put("total", currentLastJSON.getDouble("total")+cursor.getFloat(cursor.getColumnIndex("quantity"))*cursor.getFloat(cursor.getColumnIndex("price")));
                        }
                        // Remembering the last key lets the next row choose between starting a new
                        // receipt and adding another line.
                        currentDocumentNo = cursor.getString(cursor.getColumnIndex("document_no"));
                    }while(cursor.moveToNext());
                }
                responseBody = ja.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                isResponseOk= false;
                responseBody += ex.getMessage();
            } finally {
                try {
                    // close sits in its own try so that a null cursor, left when rawQuery threw,
                    // does not raise a second exception.
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }else{
            if (uri.toLowerCase().startsWith("/api/receipts/")) {
                String documentNo = uri.substring("/api/receipts/".length());
                try {
                    // Because these are all inner joins, a receipt with no lines that match
                    // inventory yields no rows, and the body is then the empty object {}.
                    cursor = DatabaseHelper.getInstance(ctx).getDatabase().rawQuery("select r.document_no,r.document_date,r.comments,d.quantity,d.price,i.* from receipt r,receipt_detail d,inventory i where r.document_no=d.document_no and d.item_code=i.code and r.document_no=?", new String[]{documentNo});
                    JSONObject jo = new JSONObject();
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        jo.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                        // Header fields are read from the first row only, since every row repeats
                        // them. The date stays a raw number here.
                        jo.put("documentDate", cursor.getLong(cursor.getColumnIndex("document_date")));
                        jo.put("comments", cursor.getString(cursor.getColumnIndex("comments")));
                        JSONArray ja = new JSONArray();
                        jo.put("items", ja);
                        // The do-while starts at the row already positioned by moveToFirst, so
                        // that row also becomes the first item.
                        do {
                            JSONObject item = new JSONObject();
                            item.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            item.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            item.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            item.put("quantity", cursor.getDouble(cursor.getColumnIndex("quantity")));
                            item.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
                            ja.put(item);
                        } while (cursor.moveToNext());
                    }
                    responseBody = jo.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isResponseOk = false;
                    responseBody += ex.getMessage();
                } finally {
                    try {
                        // As in the list branch, a null cursor left by a failed query is closed
                        // silently.
                        cursor.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return NanoHTTPD.newFixedLengthResponse(isResponseOk?NanoHTTPD.Response.Status.OK:NanoHTTPD.Response.Status.INTERNAL_ERROR, this.getMimeType(), responseBody);
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public NanoHTTPD.Response delete(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession request) {
        String uri = request.getUri();
        Context ctx = uriResource.initParameter(Context.class);
        // Only /api/receipts/{documentNo} deletes anything. Every request, whether it matches or
        // not, gets 200 with an empty body.
        if (uri.toLowerCase().startsWith("/api/receipts/")) {
            String documentNo = uri.substring("/api/receipts/".length());
            // Lines are deleted first, then the header, both selected by the URL key. A key that
            // matches no rows deletes nothing and still returns 200.
            DatabaseHelper.getInstance(ctx).getDatabase().delete("receipt_detail", "document_no=?",new String[]{documentNo});
            DatabaseHelper.getInstance(ctx).getDatabase().delete("receipt","document_no=?",new String[]{documentNo});
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, this.getMimeType(), "");

    }
}
