/*
 * Serves the unit names from the unit table as a JSON array of strings at GET /api/units. PUT,
 * POST and DELETE answer 200 with an empty body without reading the request or touching the
 * database.
 */
package app.api;

import android.content.Context;
import android.database.Cursor;

import app.data.DatabaseHelper;

import fi.iki.elonen.router.RouterNanoHTTPD.DefaultHandler;
import fi.iki.elonen.router.RouterNanoHTTPD.UriResource;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.util.Map;

import org.json.JSONArray;

public class UnitApi extends DefaultHandler {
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
        return Status.OK;
    }

    @Override
    public Response put(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        // Accepts any PUT with 200 and an empty body; the url and context values are not used.
        return NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), "");
    }

    @Override
    public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        String json = "";
        // Any other GET path gets 200 with an empty body instead of a JSON array.
        if (url.toLowerCase().equals("/api/units")) { // returns all units
            JSONArray jUnits = new JSONArray();

            Cursor cursor = null;
            try {
                // Reads only the name column of every row, with no ordering, so the order is
                // whatever SQLite returns.
                cursor = DatabaseHelper.getInstance(context).getDatabase().query("unit", new String[]{"name"},
                        null, null, null, null, null);
                // On an empty table moveToFirst returns false and getString throws. The empty
                // catch turns that into "[]", and any other failure leaves whatever names were
                // collected, still with status 200.
                cursor.moveToFirst();
                do {
                    jUnits.put(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            } catch (Exception ex) {

            } finally {
                try {
                    // The cursor is null if query threw; the exception from close is swallowed.
                    cursor.close();
                } catch (Exception ex) {

                }
            }

            json = jUnits.toString();
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), json);
    }

    @Override
    public Response post(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        Context context = uriResource.initParameter(Context.class);
        return NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), "");
    }

    @Override
    public Response delete(UriResource uriResource, Map<String, String> urlParams, IHTTPSession request) {
        String url = request.getUri();
        Context context = uriResource.initParameter(Context.class);
        return NanoHTTPD.newFixedLengthResponse(Status.OK, getMimeType(), "");
    }
}
