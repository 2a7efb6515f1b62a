/*
 * Serves category names as JSON to the router. A GET on /api/categories reads the name column of
 * every row in the category table into a JSON array, and any other GET path gets an empty body.
 * The POST, PUT and DELETE methods only fetch the Context and answer with an empty body. Every
 * response from this handler carries status OK, even when the database read fails.
 */
package app.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.DatabaseHelper;
import fi.iki.elonen.router.RouterNanoHTTPD.DefaultHandler;
import fi.iki.elonen.router.RouterNanoHTTPD.UriResource;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.Map;

import org.json.JSONArray;

public class CategoryHandler extends DefaultHandler {
	//--------------------------------------------------------------------------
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
	//--------------------------------------------------------------------------
		
	// /api/categories: list of category names
	@Override
	public Response get(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		// The Context comes from the route's init parameter, and DatabaseHelper needs it to open
		// the database.
		Context context = uriResource.initParameter(Context.class);
		
		// On paths other than /api/categories, json stays empty, so the body is an empty string
		// rather than [].
		String json = "";
		// The comparison ignores case, so /API/Categories matches too, but a trailing slash or an
		// extra segment does not.
		if (url.toLowerCase().equals("/api/categories")) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			JSONArray jsonArray = new JSONArray();
			try {
				db = DatabaseHelper.getInstance(context).getWritableDatabase();
				cursor = db.query("category",
						new String[]{"name"},
						null, null, null, null, null);
				// The result of moveToFirst is not checked: on an empty table the first getString
				// throws, the catch absorbs it, and the response is [].
				cursor.moveToFirst();
				
				do {
					jsonArray.put(cursor.getString(cursor.getColumnIndex("name")));
				} while (cursor.moveToNext());
			} catch (Exception ex) {
				// a failed read keeps the names collected so far
			} finally {
				// If the query itself threw, cursor is still null; the inner catch absorbs that
				// failure so nothing escapes the finally block.
				try { cursor.close(); } catch (Exception ex) { /* ignore */ }
			}
			
			json = jsonArray.toString();
		}
		
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), json);
	}
	//--------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	@Override
	public Response post(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		Context context = uriResource.initParameter(Context.class);
		
		// No body is read and nothing is written; the request is acknowledged with 200 and an
		// empty body.
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), "");
	}
	//--------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	@Override
	public Response delete(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		Context context = uriResource.initParameter(Context.class);
		
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), "");
	}
	//--------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	@Override
	public Response put(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		Context context = uriResource.initParameter(Context.class);
		
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), "");
	}
	//--------------------------------------------------------------------------
	
}
