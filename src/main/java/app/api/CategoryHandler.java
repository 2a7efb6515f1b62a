package app.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import c.a.a.a.b_2.b_3;
import c.a.a.a.b_2.i;
import c.a.a.b_2.l;
import c.a.a.b_2.n;

import java.util.Map;

import org.json.JSONArray;

public class CategoryHandler extends b_3 {
	//--------------------------------------------------------------------------
	@Override
	public String a() {
		return "application/json";
	}

	@Override
	public String c() {
		return "";
	}

	@Override
	public n.b_3 b() {
		return n.c_2.OK;
	}
	//--------------------------------------------------------------------------
		
	// /api/categories: list of category names
	@Override
	public n c(i session,
			Map<String, String> files,
			l request) {
		final String url = request.getUri();
		Context context = (Context) session.a(Context.class);
		
		String json = "";
		if (url.toLowerCase().equals("/api/categories")) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			JSONArray jsonArray = new JSONArray();
			try {
				db = DatabaseHelper.getInstance(context).getWritableDatabase();
				cursor = db.query("category",
						new String[]{"name"},
						null, null, null, null, null);
				cursor.moveToFirst();
				
				do {
					jsonArray.put(cursor.getString(cursor.getColumnIndex("name")));
				} while (cursor.moveToNext());
			} catch (Exception ex) {
				// a failed read keeps the names collected so far
			} finally {
				try { cursor.close(); } catch (Exception ex) { /* ignore */ }
			}
			
			json = jsonArray.toString();
		}
		
		return c.a.a.b_2.a(n.c_2.OK, a(), json);
	}
	//--------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	@Override
	public n a(i session,
			Map<String, String> files,
			l request) {
		Context context = (Context) session.a(Context.class);
		
		return c.a.a.b_2.a(n.c_2.OK, a(), "");
	}
	//--------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	@Override
	public n d(i session,
			Map<String, String> files,
			l request) {
		final String url = request.getUri();
		Context context = (Context) session.a(Context.class);
		
		return c.a.a.b_2.a(n.c_2.OK, a(), "");
	}
	//--------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	@Override
	public n b(i session,
			Map<String, String> files,
			l request) {
		final String url = request.getUri();
		Context context = (Context) session.a(Context.class);
		
		return c.a.a.b_2.a(n.c_2.OK, a(), "");
	}
	//--------------------------------------------------------------------------
	
}
