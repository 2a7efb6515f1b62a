package app.api;

import android.content.Context;
import android.database.Cursor;

import app.db.DatabaseHelper;

import c.a.a.a.b_2.b_3;
import c.a.a.a.b_2.i;
import c.a.a.b_2;
import c.a.a.b_2.l;
import c.a.a.b_2.n;
import c.a.a.b_2.n.c_2;

import java.util.Map;

import org.json.JSONArray;

public class UnitApi extends b_3 {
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
        return c_2.OK;
    }

    @Override
    public n b(i session, Map<String, String> map, l request) {
        String url = request.getUri();
        Context context = session.a(Context.class);
        return b_2.a(c_2.OK, a(), "");
    }

    @Override
    public n c(i session, Map<String, String> map, l request) {
        String url = request.getUri();
        Context context = session.a(Context.class);
        String json = "";
        if (url.toLowerCase().equals("/api/units")) { // returns all units
            JSONArray jUnits = new JSONArray();

            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance(context).getDatabase().query("unit", new String[]{"name"},
                        null, null, null, null, null);
                cursor.moveToFirst();
                do {
                    jUnits.put(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            } catch (Exception ex) {

            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }

            json = jUnits.toString();
        }
        return b_2.a(c_2.OK, a(), json);
    }

    @Override
    public n a(i session, Map<String, String> map, l request) {
        Context context = session.a(Context.class);
        return b_2.a(c_2.OK, a(), "");
    }

    @Override
    public n d(i session, Map<String, String> map, l request) {
        String url = request.getUri();
        Context context = session.a(Context.class);
        return b_2.a(c_2.OK, a(), "");
    }
}
