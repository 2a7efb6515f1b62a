/*
 * Exposes inventory items over HTTP as JSON, backed by the SQLite tables reached through
 * DatabaseHelper. POST inserts an item from the posted body, and PUT updates the row whose code is
 * the last path segment. DELETE removes an item together with its receipt, issue and stock opname
 * detail rows. GET returns one item, the current stock list, the latest receipt price or a
 * running-balance history, chosen by URL. Each method reads its Context from the route's init
 * parameter and opens the database itself, keeping no state between requests; failures inside a
 * try become a 500 whose body is the exception message.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.DatabaseHelper;
import app.util.AppUtils;
import fi.iki.elonen.router.RouterNanoHTTPD.DefaultHandler;
import fi.iki.elonen.router.RouterNanoHTTPD.UriResource;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemHandler extends DefaultHandler {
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

	//--------------------------------------------------------------------------
	// Inserts an item from the posted JSON and echoes the posted data back
	@Override
	public Response post(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		Context context = uriResource.initParameter(Context.class);

		boolean success = true;
		String data;
		try {
			Hashtable<String, String> queryParams = new Hashtable<>();
			// parseBody fills the map, and the postData entry holds the posted body, which must
			// parse as a JSON object.
			request.parseBody(queryParams);
			data = queryParams.get("postData");

			// Missing fields default to empty strings, so a body of {"code":"A01"} stores A01 with
			// an empty name, unit and category.
			JSONObject jsonObject = new JSONObject(data);
			ContentValues recordValues = new ContentValues();
			recordValues.put("code", jsonObject.optString("code", ""));
			recordValues.put("name", jsonObject.optString("name", ""));
			recordValues.put("unit", jsonObject.optString("unit", ""));
			recordValues.put("category", jsonObject.optString("category", ""));

			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			// The return value of insert is not checked, so the response is 200 with the posted
			// data echoed whenever no exception is thrown.
			db.insert("inventory", null, recordValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
			// Concatenating with "" turns a null message into the text null, so the response body
			// is never null.
			data = "" + ex.getMessage();
		}
		
		return NanoHTTPD.newFixedLengthResponse(success? Response.Status.OK: Response.Status.INTERNAL_ERROR, getMimeType(), data);
	}
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	// /api/items/{code}: updates the item from the uploaded content
	@Override
	public Response put(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		Context context = uriResource.initParameter(Context.class);
		
		boolean success = true;
		String content = "";
		if (url.toLowerCase().startsWith("/api/items/")) {
			// The prefix /api/items/ is 11 characters, so /api/items/A01 gives code A01; the code
			// keeps the URL's case while the prefix test ignores case.
			String code = url.substring(11);
				
			try {
				Hashtable<String, String> queryParams = new Hashtable<>();
				request.parseBody(queryParams);
				// For PUT, parseBody stores the uploaded body in a temporary file and puts its
				// path under content. The bytes at that path are decoded with the platform default
				// charset.
				content = new String(AppUtils.readFileBytes(queryParams.get("content")));

				JSONObject jsonObject = new JSONObject(content);
				ContentValues recordValues = new ContentValues();
				recordValues.put("code", jsonObject.optString("code", ""));
				recordValues.put("name", jsonObject.optString("name", ""));
				recordValues.put("unit", jsonObject.optString("unit", ""));
				recordValues.put("category", jsonObject.optString("category", ""));

				SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
				// Rows match on the code from the URL, not the one in the body, so a body with a
				// different code renames the item. A URL code with no row updates nothing and
				// still answers 200 with the content echoed.
				db.update("inventory", recordValues,
						"code=?",
						new String[] {code});
			} catch (Exception ex) {
				success = false;
				content = "" + ex.getMessage();
			}
		}
		
		return NanoHTTPD.newFixedLengthResponse(success? Response.Status.OK: Response.Status.INTERNAL_ERROR, getMimeType(), content);
	}
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	// /api/items, /api/items/lastprice and /api/items/histories/{code}
	@Override
	public Response get(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		Context context = uriResource.initParameter(Context.class);
		
		boolean success = true;
		String json = "";

		// Get one item by code, or the list of items
		if (url.toLowerCase().equals("/api/items") ||
				url.toLowerCase().equals("/api/items/")) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// A code query parameter selects a single item; without it the full stock list is
			// built.
			if (request.getParameters().containsKey("code")) {
				try {
					String code = request.getParameters().get("code").get(0);

					db = DatabaseHelper.getInstance(context).getWritableDatabase();
					cursor = db.rawQuery("select * from inventory where code=?",
							new String[] {code});
					// If no item has that code, the cursor has no row, the getString calls throw,
					// and the response is a 500 carrying the exception message.
					cursor.moveToFirst();

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", cursor.getString(cursor.getColumnIndex("code")));
					jsonObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
					jsonObject.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
					jsonObject.put("category", cursor.getString(cursor.getColumnIndex("category")));

					json = jsonObject.toString();
				} catch (Exception ex) {
					success = false;
					json = "" + ex.getMessage();
				} finally {
					try { cursor.close(); } catch (Exception ex) { /* ignore */ }
				}
			} else {
				JSONArray jsonArray = new JSONArray();
				// Each item is left-joined to a union of movements: receipt and stock opname lines
				// add their quantity, issue lines subtract it, and only documents dated up to now
				// count. For example, a receipt of 10 at 2 and an issue of 3 at 2 give quantity 7
				// and total 10*2 + (-3)*2 = 14. Items with no movements still appear, with null
				// sums.
				try {
					// Get current stock level
					String strSql = 
							"select i.code,i.name,i.unit,i.category," +
									"round(sum(r.quantity),4) as quantity," +
									"round(sum(r.quantity*r.price),4) as total from inventory i " +
									"left outer join (";
					// The current time is concatenated into the SQL as a number and compared with
					// document_date, which is therefore read as epoch milliseconds.
					strSql +=
							"select d.item_code,d.quantity,d.price from receipt r,receipt_detail d where " +
									"r.document_no=d.document_no and r.document_date<=" + System.currentTimeMillis();
					strSql += " union all ";
					strSql +=
							"select d.item_code,-d.quantity,d.price from issue r,issue_detail d where " +
									"r.document_no=d.document_no and r.document_date<=" + System.currentTimeMillis();
					strSql += " union all ";
					strSql +=
							"select d.item_code,d.quantity,d.price from stock_opname r,stock_opname_detail d where " +
									"r.document_no=d.document_no and r.document_date<=" + System.currentTimeMillis();
					strSql += ") r on i.code=r.item_code group by i.code,i.name,i.unit,i.category";
					
					db = DatabaseHelper.getInstance(context).getWritableDatabase();
					cursor = db.rawQuery(strSql, null);
					cursor.moveToFirst();
					
					// The count check stops an empty inventory from reading a row that does not
					// exist, giving [].
					if (cursor.getCount() > 0) do {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", cursor.getString(cursor.getColumnIndex("code")));
						jsonObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
						jsonObject.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
						jsonObject.put("category", cursor.getString(cursor.getColumnIndex("category")));
						jsonObject.put("quantity", cursor.getFloat(cursor.getColumnIndex("quantity")));
						jsonObject.put("total", cursor.getDouble(cursor.getColumnIndex("total")));
						
						// Append to json array
						jsonArray.put(jsonObject);
					} while (cursor.moveToNext());

					json = jsonArray.toString();
				} catch (Exception ex) {
					success = false;
					json = "" + ex.getMessage();
				} finally {
					try { cursor.close(); } catch (Exception ex) { /* ignore */ }
				}
			}
		} else if (url.toLowerCase().indexOf("/api/items/lastprice") == 0) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try {
				// Get last price
				String strSql = 
						"select d.price from receipt r,receipt_detail d where " +
								"r.document_no=d.document_no and d.item_code=? and r.document_date<? " +
								"order by r.document_date desc limit 1";
				
				db = DatabaseHelper.getInstance(context).getWritableDatabase();
				// The code comes from the query string; without a code parameter, get returns
				// null, the chained call throws, and the response is a 500. The strict less-than
				// picks the latest receipt line dated before now.
				cursor = db.rawQuery(strSql, new String[] {
						"" + request.getParameters().get("code").get(0),
						System.currentTimeMillis() + ""});
				
				// Price stays 0 when the item has no earlier receipt.
				float price = 0;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					// Assign value
					price = cursor.getFloat(cursor.getColumnIndex("price"));
				}
					
				// Close
				cursor.close();

				// Result
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("price", price);

				json = jsonObject.toString();
			} catch (Exception ex) {
				success = false;
				json = "" + ex.getMessage();
			} finally {
				try { cursor.close(); } catch (Exception ex) { /* ignore */ }
			}
		} else if (url.toLowerCase().startsWith("/api/items/histories/")) {
			// /api/items/histories/ is 21 characters, so /api/items/histories/A01 gives A01.
			String code = url.substring(21);
			
			SQLiteDatabase db = null;
			Cursor cursor = null;
			JSONArray jsonArray = new JSONArray();
			try {
				// Receipt, issue and stock opname lines for the item are merged and ordered by
				// document date. Issues carry a negated changes value, while total is quantity
				// times price with the unnegated quantity in every branch.
				String strSql = 
						"select a.* from (";
				strSql += 
						"select r.document_date,r.document_no,d.quantity as changes,d.price,d.quantity*d.price as total from receipt r,receipt_detail d where " +
								"r.document_no=d.document_no and d.item_code=?";
				strSql += " union all ";
				strSql += 
						"select r.document_date,r.document_no,-d.quantity as changes,d.price,d.quantity*d.price as total from issue r,issue_detail d where " +
								"r.document_no=d.document_no and d.item_code=?";
				strSql += " union all ";
				strSql += 
						"select r.document_date,r.document_no,d.quantity as changes,d.price,d.quantity*d.price as total from stock_opname r,stock_opname_detail d where " +
								"r.document_no=d.document_no and d.item_code=?";
				strSql += ") a order by a.document_date";

				db = DatabaseHelper.getInstance(context).getWritableDatabase();
				// The same code fills all three placeholders, one for each branch of the union.
				cursor = db.rawQuery(strSql, new String[]{code,code,code});
				cursor.moveToFirst();
				
				// balance adds up changes in date order, so each row's quantity is the stock after
				// that document: +10 then -4 gives 10, then 6.
				float balance = 0;
				if (cursor.getCount() > 0) do {
					JSONObject jsonObject = new JSONObject();
					
					// Update balance
					balance += cursor.getFloat(cursor.getColumnIndex("changes"));
					
					// Assign value
					jsonObject.put("documentDate", new Date(cursor.getLong(cursor.getColumnIndex("document_date"))));
					jsonObject.put("documentNo", cursor.getString(cursor.getColumnIndex("document_no")));
					jsonObject.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
					jsonObject.put("quantity", balance);
					jsonObject.put("changes", cursor.getFloat(cursor.getColumnIndex("changes")));
					jsonObject.put("total", cursor.getDouble(cursor.getColumnIndex("total")));

					// Append to json array
					jsonArray.put(jsonObject);
				} while (cursor.moveToNext());

				json = jsonArray.toString();
			} catch (Exception ex) {
				success = false;
				json = "" + ex.getMessage();
			} finally {
				try { cursor.close(); } catch (Exception ex) { /* ignore */ }
			}
		} else if (url.toLowerCase().indexOf("?code=") >= 0) {
			// Takes the text after ?code=, so ...?code=A01 gives A01; json stays empty and the
			// response is an empty 200.
			String code = url.substring(url.toLowerCase().indexOf("?code=") + 6);
		}
		
		// Paths that match no branch also get 200 with an empty body.
		return NanoHTTPD.newFixedLengthResponse(success? Response.Status.OK: Response.Status.INTERNAL_ERROR, getMimeType(), json);
	}
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	// /api/items/{code}: deletes the item and all of its detail rows
	@Override
	public Response delete(UriResource uriResource,
			Map<String, String> urlParams,
			IHTTPSession request) {
		final String url = request.getUri();
		Context context = uriResource.initParameter(Context.class);

		// Uses the same 11-character prefix rule as put; other paths just get 200.
		if (url.toLowerCase().startsWith("/api/items/")) {
			String code = url.substring(11);

			// Detail rows in all three detail tables are removed before the inventory row, and the
			// document header tables are left as they are. The four deletes run separately with no
			// catch, so a failure partway leaves the earlier deletes applied and the exception
			// leaves this method.
			DatabaseHelper.getInstance(context).getWritableDatabase().delete("stock_opname_detail",
					"item_code=?", new String[] {code});
			DatabaseHelper.getInstance(context).getWritableDatabase().delete("receipt_detail",
					"item_code=?", new String[] {code});
			DatabaseHelper.getInstance(context).getWritableDatabase().delete("issue_detail",
					"item_code=?", new String[] {code});
			DatabaseHelper.getInstance(context).getWritableDatabase().delete("inventory",
					"code=?", new String[] {code});
		}
		
		// The response is 200 even when no row matched the code.
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, getMimeType(), "");
	}
	//--------------------------------------------------------------------------
	
}
