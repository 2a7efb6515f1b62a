/*
 * Serves a JSON REST interface over issue documents kept in SQLite. Each document is one header
 * row in "issue" and line rows in "issue_detail", both keyed by document_no, and reads join the
 * lines with "inventory" for item names and units. Each verb takes the Android Context from the
 * route's init parameter, reaches the database through the DatabaseHelper singleton and answers
 * with a fixed-length response. POST creates a document, PUT rewrites one, DELETE removes one, and
 * GET returns either all documents or one, with errors sent back as INTERNAL_ERROR carrying the
 * exception message.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;
import app.util.AppUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.router.RouterNanoHTTPD.DefaultHandler;
import fi.iki.elonen.router.RouterNanoHTTPD.UriResource;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueApiHandler extends DefaultHandler {

    /**
     * Every response this class builds uses this as its content type.
     */
    @Override
    public String getMimeType() {
        return "application/json";
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public Response.IStatus getStatus() {
        return Response.Status.OK;
    }

    @Override
    public Response delete(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String uri = request.getUri();
        // The helper needs the Context that was registered with this route as its init parameter.
        Context context = uriResource.initParameter(Context.class);
        // The prefix test ignores case; any other path still gets an empty OK reply.
        if (uri.toLowerCase().startsWith("/api/issues/")) {
            // Skips the 12 characters of "/api/issues/", so "/api/issues/IS-7" yields "IS-7",
            // keeping the number's case as sent.
            String documentNo = uri.substring(12);
            // Lines are removed before the header, both matched on the same number; an unknown
            // number deletes nothing and still answers OK.
            DatabaseHelper.getInstance(context).getDatabase().delete("issue_detail", "document_no=?", new String[]{documentNo});
            DatabaseHelper.getInstance(context).getDatabase().delete("issue", "document_no=?", new String[]{documentNo});
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), "");
    }

    @Override
    public Response put(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String uri = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        String returnText = "";
        boolean result = true;
        if (uri.toLowerCase().startsWith("/api/issues/")) {
            String documentNo = uri.substring(12);
            try {
                Hashtable<String, String> ht = new Hashtable<String, String>();
                // For PUT, NanoHTTPD saves the request body to a temporary file and puts that
                // file's path under "content".
                request.parseBody(ht);
                // Reads the saved body back as text using the platform's default charset.
                String postData = new String(AppUtils.readFileBytes(ht.get("content")));
                // On success the reply echoes the JSON that was received.
                returnText = postData;
                JSONObject jobj = new JSONObject(postData);
                // "items" is required; if it is missing the parse throws here, before any row is
                // written.
                JSONArray jsonArray = jobj.getJSONArray("items");

                ContentValues values = new ContentValues();
                // A "documentNo" in the body replaces the stored number, while the row is still
                // found by the number in the URI.
                values.put("document_no", jobj.optString("documentNo", documentNo));
                // Stored as a long; GET turns it back into a Date, so it is read as epoch
                // milliseconds, defaulting to 0.
                values.put("document_date", jobj.optLong("documentDate", 0));
                values.put("comments", jobj.optString("comments", ""));
                DatabaseHelper.getInstance(context).getDatabase().update("issue", values, "document_no=?", new String[]{documentNo});
                // All old lines go and are rebuilt from "items", so the body fully replaces the
                // line list; an empty array leaves the document with no lines.
                DatabaseHelper.getInstance(context).getDatabase().delete("issue_detail", "document_no=?", new String[]{documentNo});
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Add a detail record for the item
                    JSONObject item = jsonArray.getJSONObject(i);
                    values = new ContentValues();
                    values.put("item_code", item.optString("code", ""));
                    // Uses the same number as the header so the new lines still join to it after a
                    // rename.
                    values.put("document_no", jobj.optString("documentNo", documentNo));
                    values.put("quantity", item.optDouble("quantity", 0));
                    values.put("price", item.optDouble("price", 0));
                    DatabaseHelper.getInstance(context).getDatabase().insert("issue_detail", null, values);
                }
            } catch (Exception e) {
                result = false;
                // Prefixing with "" turns a null message into the text "null" instead of failing.
                returnText = "" + e.getMessage();
            }
        }
        return NanoHTTPD.newFixedLengthResponse(result ? Response.Status.OK : Response.Status.INTERNAL_ERROR, getMimeType(), returnText);
    }

    @Override
    public Response post(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        boolean result = true;
        String returnText = "";
        Context context = uriResource.initParameter(Context.class);
        // The header and its lines are stored together or not at all.
        DatabaseHelper.getInstance(context).getDatabase().beginTransaction();
        try {
            Hashtable<String, String> ht = new Hashtable<String, String>();
            request.parseBody(ht);

            // NanoHTTPD puts a raw, non-form POST body under "postData"; if it is absent the JSON
            // parse fails and the transaction is rolled back.
            String postData = ht.get("postData");
            returnText = postData;
            JSONObject jobj = new JSONObject(postData);
            ContentValues values = new ContentValues();
            values.put("document_no", jobj.optString("documentNo", ""));
            // The date is read here as a double, whereas PUT reads it as a long.
            values.put("document_date", jobj.optDouble("documentDate", 0));
            values.put("comments", jobj.optString("comments", ""));
            DatabaseHelper.getInstance(context).getDatabase().insert("issue", null, values);
            // Read after the header insert, so a missing "items" array throws here and the header
            // insert is undone at endTransaction.
            JSONArray jsonArray = jobj.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                // Add a detail record for the item
                JSONObject item = jsonArray.getJSONObject(i);
                values = new ContentValues();
                values.put("item_code", item.optString("code", ""));
                values.put("document_no", jobj.optString("documentNo", ""));
                values.put("quantity", item.optDouble("quantity", 0));
                values.put("price", item.optDouble("price", 0));
                DatabaseHelper.getInstance(context).getDatabase().insert("issue_detail", null, values);
            }
            // Reached only when every step above returned without throwing; without this call
            // endTransaction rolls everything back.
            DatabaseHelper.getInstance(context).getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            returnText = "" + e.getMessage();
        } finally {
            // Runs on both paths, committing if marked successful and rolling back otherwise.
            DatabaseHelper.getInstance(context).getDatabase().endTransaction();
        }
        return NanoHTTPD.newFixedLengthResponse(result ? Response.Status.OK : Response.Status.INTERNAL_ERROR, getMimeType(), returnText);
    }

    @Override
    public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String returnText = "";
        boolean result = true;
        Context context = uriResource.initParameter(Context.class);
        String uri = request.getUri();
        Cursor cursor = null;

        // Only the exact list path lands here; "/api/issues/" with a trailing slash goes to the
        // single-document branch with an empty number.
        if (uri.toLowerCase().equals("/api/issues")) {
            try {
                // The left join keeps headers that have no lines, while the inner subquery drops
                // lines whose item_code has no inventory row. Sorting by date and then number puts
                // all rows of one document next to each other, which the grouping loop below
                // depends on.
                cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select r.document_no,r.document_date,r.comments,d.code,d.name,d.unit,d.category,d.quantity,d.price " +
                        "from issue r left outer join (select i.*,d.document_no,d.quantity,d.price from issue_detail d,inventory i " +
                        "where d.item_code=i.code) d on r.document_no=d.document_no " +
                        "order by r.document_date desc,r.document_no desc", null);
                JSONArray jsonArray = new JSONArray();
                // With no rows the reply is "[]".
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Holds the number of the row just handled; a row starts a new document only
                    // when its number differs from this.
                    String prevNo = "";
                    do {
                        // Compare current document no with previous document no
                        if (!prevNo.equals(cursor.getString(cursor.getColumnIndex("document_no")))) {
                            // We found a new document no
                            // So, let's add new header info along with the details
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("details", new JSONArray());
                            jsonObj.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                            // Stored as a Date object, so the list shows the Date's string form,
                            // while the single-document branch returns raw milliseconds.
                            jsonObj.put("documentDate", new Date(cursor.getLong(cursor.getColumnIndex("document_date"))));
                            jsonObj.put("comments", cursor.getString(cursor.getColumnIndex("comments")));
                            JSONObject dtl = new JSONObject();
                            dtl.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            dtl.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            dtl.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            dtl.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            dtl.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            dtl.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            jsonObj.getJSONArray("details").put(dtl);
                            // The running total starts at the first line's quantity times price,
                            // e.g. 2 × 3.5 = 7.0.
                            jsonObj.put("total", cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price")));
                            jsonArray.put(jsonObj);
                        } else {
                            // No new document no found
                            // Add details for the same document no
                            JSONObject jsonObj = jsonArray.getJSONObject(jsonArray.length() - 1);
                            JSONObject dtl = new JSONObject();
                            dtl.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            dtl.put("name", cursor.getString(cursor.getColumnIndex("name")));
                            dtl.put("category", cursor.getString(cursor.getColumnIndex("category")));
                            dtl.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
                            dtl.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                            dtl.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
                            jsonObj.getJSONArray("details").put(dtl);
                            // Each further line adds its product to the last document's total,
                            // e.g. 7.0 + 1 × 4 = 11.0.
                            jsonObj.put("total", jsonObj.getDouble("total") + (cursor.getFloat(cursor.getColumnIndex("quantity")) * cursor.getFloat(cursor.getColumnIndex("price"))));
                        }
                        // Updated after the branch so the next row is compared against this one.
                        prevNo = cursor.getString(cursor.getColumnIndex("document_no"));
                    } while (cursor.moveToNext());
                }
                returnText = jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                returnText += e.getMessage();
            } finally {
                try {
                    // The cursor is still null if rawQuery threw; the empty catch absorbs that
                    // failure so the error reply is still sent.
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } else if (uri.toLowerCase().startsWith("/api/issues/")) {
            // Passed as a bound parameter to the query below rather than spliced into the SQL.
            String documentNo = uri.substring(12);
            try {
                // All three tables use inner joins, so a header with no lines, or whose lines have
                // no inventory match, gives zero rows and the reply "{}".
                cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("select r.document_no,r.document_date,r.comments," +
                        "d.quantity,d.price,i.* " +
                        "from issue r,issue_detail d,inventory i where r.document_no=d.document_no " +
                        "and d.item_code=i.code and r.document_no=?", new String[]{documentNo});
                JSONObject jsonObj = new JSONObject();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    jsonObj.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
                    // Returned as raw milliseconds, the same form PUT accepts back.
                    jsonObj.put("documentDate", cursor.getLong(cursor.getColumnIndex("document_date")));
                    jsonObj.put("comments", cursor.getString(cursor.getColumnIndex("comments")));
                    JSONArray jArray = new JSONArray();
                    jsonObj.put("items", jArray);
                    do {
                        JSONObject dtl = new JSONObject();
                        // "code", "name" and "unit" come from the inventory columns selected with
                        // i.*.
                        dtl.put("code", cursor.getString(cursor.getColumnIndex("code")));
                        dtl.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        dtl.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                        dtl.put("quantity", cursor.getDouble(cursor.getColumnIndex("quantity")));
                        dtl.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
                        jArray.put(dtl);
                    } while (cursor.moveToNext());
                }
                returnText = jsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                returnText += e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        // A path matching neither branch still answers OK with an empty body.
        return NanoHTTPD.newFixedLengthResponse(result ? Response.Status.OK : Response.Status.INTERNAL_ERROR, getMimeType(), returnText);
    }
}
