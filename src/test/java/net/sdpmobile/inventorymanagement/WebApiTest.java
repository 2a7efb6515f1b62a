/*
 * Tests the app's HTTP interface end to end on localhost:8080: web access is switched on through
 * the Settings switch as a user would, then real HttpURLConnection requests are sent and the
 * replies are compared with assets, JSON and rows read from the database. Fixtures are inserted
 * straight into the tables, and request() records each reply's code in a shared field that ok()
 * and answers() read afterwards. Each test that calls the API switches web access on first,
 * because the server only answers while the switch is on.
 */
package net.sdpmobile.inventorymanagement;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.backup.SettingsFragment;
import net.sdpmobile.inventorymanagement.activity.MainActivity;

/**
 * Builds on AppTestCase's activity, controller and helpers such as insert, db, view, idle,
 * latestDialog and shownFragment.
 */
public class WebApiTest extends AppTestCase {

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY = 86_400_000L;
    /**
     * A fixed instant in epoch milliseconds, so document dates and their order do not depend on
     * the clock.
     */
    private static final long T0 = 1_600_000_000_000L;

    /**
     * Overwritten by every request() and read right after it; it holds only the latest reply's
     * code.
     */
    private int status;

    /** Turns web access on or off with the Settings switch, as a user does. */
    private void webAccess(boolean on) {
        // Navigates only when Settings is not already shown, so repeated calls in one test stay on
        // the same screen.
        if (!(shownFragment() instanceof SettingsFragment)) {
            selectOption(R.id.action_settings);
        }
        SwitchCompat toggle = view(R.id.toggleWebAccess);
        // A click flips the switch, so it is clicked only when its state differs from the wanted
        // one.
        if (toggle.isChecked() != on) {
            toggle.performClick();
            idle();
        }
        // startWebServer shows a dialog when 8080 cannot be bound (another run holding it).
        assertNull(latestDialog());
    }

    private String request(String method, String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        connection.setRequestMethod(method);
        // Asks the server to close the socket after each reply, so no kept-alive connection is
        // reused once the server stops or restarts.
        connection.setRequestProperty("Connection", "close");
        // Timeouts of 5 s to connect and 10 s to read make a hung server fail the test instead of
        // blocking it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // A null body sends no payload, as for GET and DELETE here.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(UTF_8));
        }
        // getResponseCode() sends the request and waits for the status line.
        status = connection.getResponseCode();
        // For codes of 400 and above getInputStream() throws, so the error stream is read instead;
        // it can be null, which gives an empty text.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), UTF_8);
        connection.disconnect();
        return text;
    }

    private String ok(String method, String path, Object body) throws IOException {
        String text = request(method, path, body);
        // The message carries the reply text, so a failure shows what the server answered.
        assertEquals(method + " " + path + ": " + text, 200, status);
        return text;
    }

    /**
     * True only for a 200 at "/"; a refused connection raises IOException and counts as not
     * serving.
     */
    private boolean answers() {
        try {
            request("GET", "/", null);
            return status == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** A document as the API takes it; lines are code, quantity, price. */
    private static JSONObject document(String no, long date, String comments, Object... lines) throws Exception {
        // Lines are read in triples, e.g. ("A1", 3, 2.5, "B2", 1, 4) gives two items; a count that
        // is not a multiple of three throws.
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length; i += 3) {
            items.put(new JSONObject().put("code", lines[i]).put("quantity", lines[i + 1]).put("price", lines[i + 2]));
        }
        return new JSONObject().put("documentNo", no).put("documentDate", date).put("comments", comments).put("items", items);
    }

    /** A one-line document put straight into the database (a fixture for another job). */
    private void stored(String table, String no, long date, String code, double quantity, double price) {
        // The header row goes in first, then its one detail row in the matching _detail table.
        insert(table, "document_no", no, "document_date", date, "comments", "");
        insert(table + "_detail", "document_no", no, "item_code", code, "quantity", quantity, "price", price);
    }

    private String one(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        // Only the first column of the first row is read; no row gives null.
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private String asset(String name) throws IOException {
        return new String(activity.getAssets().open(name).readAllBytes(), UTF_8);
    }

    @Test
    public void webAccessSwitchStartsAndStopsTheServer() throws Exception {
        webAccess(true);
        assertTrue(answers());
        TextView instructions = view(R.id.txtWebAccessInstructions);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertTrue(instructions.getText().toString().startsWith(activity.getString(R.string.web_access_instruction)));

        // The setting is kept: the app started again serves at once.
        controller.pause().stop().destroy();
        // The new controller and activity replace the inherited fields, so later helpers act on
        // the restarted app.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Serving straight after a restart shows that the switch state was stored and not only
        // held in memory.
        assertTrue(answers());

        webAccess(false);
        assertFalse(answers());
        assertEquals(View.GONE, view(R.id.txtWebAccessInstructions).getVisibility());
    }

    @Test
    public void pagesCategoriesAndUnits() throws Exception {
        insert("category", "name", "Fruit");
        insert("category", "name", "Drinks");
        insert("unit", "name", "pcs");
        webAccess(true);

        // The root page is the three assets joined in order.
        assertEquals(asset("header.html") + asset("index.html") + asset("footer.html"), ok("GET", "/", null));
        // Categories come back in insertion order, Fruit before Drinks.
        assertEquals(new JSONArray().put("Fruit").put("Drinks").toString(), ok("GET", "/api/categories", null));
        assertEquals(new JSONArray().put("pcs").toString(), ok("GET", "/api/units", null));
    }

    @Test
    public void items() throws Exception {
        webAccess(true);
        ok("POST", "/api/items", new JSONObject().put("code", "A1").put("name", "Apple").put("unit", "pcs").put("category", "Fruit"));
        assertEquals("Apple", one("select name from inventory where code=?", "A1"));
        ok("PUT", "/api/items/A1", new JSONObject().put("code", "A1").put("name", "Green apple").put("unit", "kg").put("category", "Fruit"));
        JSONObject item = new JSONObject(ok("GET", "/api/items?code=A1", null));
        assertEquals("Green apple", item.getString("name"));
        assertEquals("kg", item.getString("unit"));
        // Another item of the same name, unit and category is listed apart.
        ok("POST", "/api/items", new JSONObject().put("code", "B1").put("name", "Green apple").put("unit", "kg").put("category", "Fruit"));

        // The history of A1 is 5 received at 2, then 3 at 4, then 2 issued.
        stored("receipt", "R1", T0, "A1", 5, 2);
        stored("receipt", "R2", T0 + DAY, "A1", 3, 4);
        stored("issue", "I1", T0 + 2 * DAY, "A1", 2, 2);
        JSONArray list = new JSONArray(ok("GET", "/api/items", null));
        assertEquals(2, list.length());
        JSONObject listed = list.getJSONObject(0);
        assertEquals("A1", listed.getString("code"));
        // 5 + 3 − 2 = 6 on hand.
        assertEquals(6, listed.getDouble("quantity"), 0);
        // 10 + 12 − 4 = 18.
        assertEquals(5 * 2 + 3 * 4 - 2 * 2, listed.getDouble("total"), 0);
        // 4 is the price of the newest receipt, R2; the later issue's price of 2 is not taken.
        assertEquals(4, new JSONObject(ok("GET", "/api/items/lastprice?code=A1", null)).getDouble("price"), 0);
        JSONArray history = new JSONArray(ok("GET", "/api/items/histories/A1", null));
        assertEquals(3, history.length());
        assertEquals("I1", history.getJSONObject(2).getString("documentNo"));
        // The issue appears as a change of −2, with a running quantity of 5, then 8, then 6.
        assertEquals(-2, history.getJSONObject(2).getDouble("changes"), 0);
        assertEquals(6, history.getJSONObject(2).getDouble("quantity"), 0);

        ok("DELETE", "/api/items/A1", null);
        // Only B1 remains, and the detail counts below show that A1's receipt and issue lines went
        // with it.
        assertEquals("B1", one("select group_concat(code) from inventory"));
        assertEquals("0", one("select count(*) from receipt_detail"));
        assertEquals("0", one("select count(*) from issue_detail"));
    }

    /** POST, GET the list and one, PUT and DELETE of receipts or issues. */
    private void documentLifecycle(String path, String table) throws Exception {
        // D1 totals 3 × 2.5 + 1 × 4 = 11.5.
        ok("POST", path, document("D1", T0, "first", "A1", 3, 2.5, "B2", 1, 4));
        assertEquals("2", one("select count(*) from " + table + "_detail where document_no='D1'"));

        // A newer document with no lines yet is listed too, under its own number.
        ok("POST", path, document("D0", T0 + DAY, "no lines yet"));
        JSONArray list = new JSONArray(ok("GET", path, null));
        // D0 is dated a day later and comes first, so the list runs newest first.
        assertEquals("D0", list.getJSONObject(0).getString("documentNo"));
        JSONObject listed = list.getJSONObject(1);
        assertEquals("D1", listed.getString("documentNo"));
        assertEquals(2, listed.getJSONArray("details").length());
        assertEquals(11.5, listed.getDouble("total"), 1e-6);
        JSONObject got = new JSONObject(ok("GET", path + "/D1", null));
        assertEquals(T0, got.getLong("documentDate"));
        assertEquals("first", got.getString("comments"));
        assertEquals(2, got.getJSONArray("items").length());

        // The PUT replaces the lines: one line with quantity 4 is left, read back as the text
        // "4.0" of a real.
        ok("PUT", path + "/D1", document("D1", T0, "changed", "A1", 4, 2.5));
        assertEquals("changed", one("select comments from " + table + " where document_no='D1'"));
        assertEquals("4.0", one("select group_concat(quantity) from " + table + "_detail where document_no='D1'"));

        ok("DELETE", path + "/D1", null);
        assertEquals("0", one("select count(*) from " + table + " where document_no='D1'"));
        assertEquals("0", one("select count(*) from " + table + "_detail where document_no='D1'"));
    }

    @Test
    public void receiptsAndIssues() throws Exception {
        insert("inventory", "code", "A1", "name", "Apple", "unit", "pcs", "category", "Fruit");
        insert("inventory", "code", "B2", "name", "Banana", "unit", "pcs", "category", "Fruit");
        webAccess(true);
        // Both paths run the same lifecycle; D1 can be reused because the first run deletes it.
        documentLifecycle("/api/receipts", "receipt");
        documentLifecycle("/api/issues", "issue");
    }

    @Test
    public void stockOpnameStoresTheDifferenceAtTheFifoPrice() throws Exception {
        insert("inventory", "code", "A1", "name", "Apple", "unit", "pcs", "category", "Fruit");
        // 15 received at 2, 3 and 4; the issue of 6 takes all 5 at 2 and 1 at 3; the earlier count
        // of −1 leaves 8.
        stored("receipt", "R1", T0, "A1", 5, 2);
        stored("receipt", "R2", T0 + DAY, "A1", 5, 3);
        stored("receipt", "R3", T0 + 2 * DAY, "A1", 5, 4);
        stored("issue", "I1", T0 + 3 * DAY, "A1", 6, 2);
        stored("stock_opname", "S0", T0 + 3 * DAY + 1000, "A1", -1, 3);
        webAccess(true);

        // 8 on hand after an earlier count of -1; the issue used up the 2.00 batch, so the oldest
        // left is the 3.00 one.
        ok("POST", "/api/stockopnames", document("S1", T0 + 4 * DAY, "count", "A1", 10, 0));
        // Counted 10 − 8 on hand = 2 stored, at 3.0.
        assertEquals("2.0 3.0", one("select quantity||' '||price from stock_opname_detail where document_no='S1'"));

        ok("POST", "/api/stockopnames", document("S2", T0 + 5 * DAY, "no lines yet"));
        JSONArray list = new JSONArray(ok("GET", "/api/stockopnames", null));
        // S2 is dated later and comes first.
        assertEquals("S2", list.getJSONObject(0).getString("documentNo"));
        JSONObject listed = list.getJSONObject(1);
        assertEquals("S1", listed.getString("documentNo"));
        // The list shows the stored difference, 2.
        assertEquals(2, listed.getJSONArray("details").getJSONObject(0).getDouble("quantity"), 0);
        JSONObject got = new JSONObject(ok("GET", "/api/stockopnames/S1", null));
        // Reading one document gives back the counted quantity: 8 + 2 = 10.
        assertEquals(10, got.getJSONArray("items").getJSONObject(0).getDouble("quantity"), 0);

        // The counted quantity as read back is stored as the same difference again.
        ok("PUT", "/api/stockopnames/S1", document("S1", T0 + 4 * DAY, "recount", "A1", 10, 3));
        assertEquals("recount", one("select comments from stock_opname where document_no='S1'"));
        // The stock before S1's date is still 8, so the recount of 10 again stores 2.
        assertEquals("2.0", one("select group_concat(quantity) from stock_opname_detail where document_no='S1'"));

        ok("DELETE", "/api/stockopnames/S1", null);
        assertEquals("0", one("select count(*) from stock_opname_detail where document_no='S1'"));
        assertEquals("0", one("select count(*) from stock_opname where document_no='S1'"));
    }
}
