/*
 * Seeds items and dated documents straight into the tables and opens the summary or movement
 * report. The rendered HTML table is read back as rows of cell strings, and the exported workbook
 * is checked to hold the same rows. Rows are compared as text, so quantities carry their unit and
 * amounts appear without decimals. The tests pin down the default period of today, the balance
 * that earlier documents add, the category filter, and how stock opname lines split by sign into
 * in and out.
 */
package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.backup.BackupFragment;
import app.util.AppUtils;

public class ReportTest extends AppTestCase {

    /**
     * Formatted once with the app's own formatter, so the expected dates match the date cells of
     * the movement report.
     */
    private static final String TODAY = AppUtils.formatDate(new java.util.Date());

    /** Epoch millis of the given time of day, dayOffset days from today. */
    private static long at(int dayOffset, int hour, int minute, int second, int millis) {
        // Starts from the current time, so a day offset that crosses a month end is handled by
        // Calendar's own arithmetic.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }

    private void item(String code, String name, String unit, String category) {
        insert("inventory", "code", code, "name", name, "unit", unit, "category", category);
    }

    /** A document (receipt, issue or stock_opname) with lines given as code, quantity, price. */
    private void document(String table, String no, long date, Object... lines) {
        insert(table, "document_no", no, "document_date", date);
        // Lines are flat triples of code, quantity and price; a length that is not a multiple of 3
        // would index past the end and throw.
        for (int i = 0; i < lines.length; i += 3) {
            insert(table + "_detail", "document_no", no, "item_code", lines[i], "quantity", lines[i + 1], "price", lines[i + 2]);
        }
    }

    /** Apple: receipt 10 at 5 and issue 4 at 5, both today. */
    private void apples() {
        item("A1", "Apple", "pcs", "Fruit");
        // Receipt 10 × 5 = 50 and issue 4 × 5 = 20 leave a balance of 6 worth 30; these are the
        // summary's eight cells.
        document("receipt", "R1", at(0, 10, 0, 0, 0), "A1", 10, 5);
        document("issue", "I1", at(0, 11, 0, 0, 0), "A1", 4, 5);
    }

    private List<List<String>> report(int drawerEntry, String category) throws Exception {
        openDrawerEntry(drawerEntry);
        return search(category);
    }

    /** Picks the category (null keeps "All"), presses Search and waits for the rows on screen. */
    @SuppressWarnings("unchecked")
    private List<List<String>> search(String category) throws Exception {
        if (category != null) {
            Spinner spinner = view(R.id.spCategory);
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(category));
        }
        click(R.id.btnSearch);
        WebView webView = view(R.id.webview);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls the web view's last loaded HTML for up to five seconds, pumping the main looper
        // each round, because the report may arrive after the click returns.
        while (shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
            assertTrue("report not shown", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<tbody>"));
        List<List<String>> rows = new ArrayList<>();
        // Only the text from <tbody> on is split at each <tr>, so header cells are skipped.
        // Fragments without any <td>, such as the text before the first row, are dropped.
        for (String tr : html.substring(html.indexOf("<tbody>")).split("<tr>")) {
            List<String> cells = new ArrayList<>();
            // The reluctant .*? stops at the first </td>, so each match is one cell, not a run of
            // cells.
            Matcher cell = Pattern.compile("<td>(.*?)</td>").matcher(tr);
            while (cell.find()) {
                cells.add(cell.group(1));
            }
            if (!cells.isEmpty()) {
                rows.add(cells);
            }
        }
        return rows;
    }

    /** Presses Export and reads the data rows (after the header) of the written workbook. */
    private List<List<String>> export(String fileName) throws Exception {
        assertTrue(optionsMenu().findItem(R.id.action_export).isVisible());
        selectOption(R.id.action_export);
        assertTrue(shownFragment() instanceof BackupFragment);
        List<List<String>> rows = new ArrayList<>();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(activity.getFilesDir(), fileName)))) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // Apache POI's getStringCellValue throws on a numeric cell, so this read also
                    // requires the export to write every cell as text.
                    cells.add(cell.getStringCellValue());
                }
                rows.add(cells);
            }
        }
        // Drops the header row; an empty sheet would make subList throw.
        return rows.subList(1, rows.size());
    }

    @Test
    public void summaryReport() throws Exception {
        apples();
        List<List<String>> expected = List.of(List.of("A1", "Apple", "10 pcs", "50", "4 pcs", "20", "6 pcs", "30"));
        assertEquals(expected, report(R.id.nav_summary_report, null));
        assertEquals(expected, export("Summary report.xls"));
    }

    @Test
    public void movementReport() throws Exception {
        apples();
        List<List<String>> expected = List.of(
                List.of(TODAY, "A1", "Apple", "10 pcs", "0 pcs"),
                List.of(TODAY, "A1", "Apple", "0 pcs", "4 pcs"));
        assertEquals(expected, report(R.id.nav_movement_report, null));
        assertEquals(expected, export("Movement report.xls"));
    }

    /**
     * The default period is today 00:00:00 to 23:59:59, both inclusive. Yesterday's receipt counts
     * only in the balance; tomorrow's in nothing.
     */
    @Test
    public void periodBoundsAreInclusiveAndEarlierDocumentsCountInTheBalance() throws Exception {
        item("A1", "Apple", "pcs", "Fruit");
        // At 23:59:59.999 yesterday, just before the period starts, so the 100 count only toward
        // the balance.
        document("receipt", "R0", at(-1, 23, 59, 59, 999), "A1", 100, 1);
        document("receipt", "R1", at(0, 0, 0, 0, 0), "A1", 1, 1);
        document("issue", "I1", at(0, 23, 59, 59, 0), "A1", 2, 1);
        // Tomorrow at 00:00:00 lies after the period, so these 500 appear nowhere.
        document("receipt", "R2", at(1, 0, 0, 0, 0), "A1", 500, 1);

        // In 1 and out 2 at price 1, and a balance of 100 + 1 - 2 = 99.
        assertEquals(List.of(List.of("A1", "Apple", "1 pcs", "1", "2 pcs", "2", "99 pcs", "99")),
                report(R.id.nav_summary_report, null));
        assertEquals(List.of(
                        List.of(TODAY, "A1", "Apple", "1 pcs", "0 pcs"),
                        List.of(TODAY, "A1", "Apple", "0 pcs", "2 pcs")),
                report(R.id.nav_movement_report, null));
    }

    @Test
    public void categoryFilterAndStockOpnameSignSplit() throws Exception {
        insert("category", "name", "Fruit");
        insert("category", "name", "Veg");
        item("A1", "Apple", "pcs", "Fruit");
        item("B1", "Bean", "kg", "Veg");
        document("receipt", "R1", at(0, 9, 0, 0, 0), "B1", 10, 4);
        // The opname line A1 +3 counts as in, 3 × 2 = 6, and B1 -2 counts as out, 2 × 4 = 8.
        // Bean's balance is then 10 - 2 = 8 kg, worth 32.
        document("stock_opname", "S1", at(0, 10, 0, 0, 0), "A1", 3, 2, "B1", -2, 4);

        List<String> apple = List.of("A1", "Apple", "3 pcs", "6", "0 pcs", "0", "3 pcs", "6");
        List<String> bean = List.of("B1", "Bean", "10 kg", "40", "2 kg", "8", "8 kg", "32");
        assertEquals(List.of(apple, bean), report(R.id.nav_summary_report, null));
        // The Veg filter keeps Bean only.
        assertEquals(List.of(bean), report(R.id.nav_summary_report, "Veg"));
        assertEquals(List.of(List.of(TODAY, "A1", "Apple", "3 pcs", "0 pcs")),
                report(R.id.nav_movement_report, "Fruit"));
    }

    /**
     * Focusing the start date opens the picker only once ReportPrefetcher has let the screen
     * settle; the picked day starts at midnight.
     */
    @Test
    public void pickedStartDateStartsAtMidnight() throws Exception {
        item("A1", "Apple", "pcs", "Fruit");
        // Thirty seconds after yesterday's midnight, so it falls inside the period only if the
        // picked start day begins at 00:00:00.
        document("receipt", "R1", at(-1, 0, 0, 30, 0), "A1", 7, 1);
        openDrawerEntry(R.id.nav_summary_report);
        EditText start = view(R.id.txtStartDate);
        // Once the screen has settled, a focus on the date field opens the picker.
        long deadline = System.currentTimeMillis() + 3000;
        while (latestDialog() == null) {
            assertTrue("no date picker", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            // Each attempt fires the focus listener directly, since a focus sent before the screen
            // settles opens nothing.
            start.getOnFocusChangeListener().onFocusChange(start, true);
            idle();
        }
        Dialog picker = latestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btnSet).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(AppUtils.formatDate(yesterday.getTime()), start.getText().toString());

        // The receipt of 7 × 1 counts within the new period, with nothing carried in from earlier,
        // so in and balance are both 7.
        assertEquals(List.of(List.of("A1", "Apple", "7 pcs", "7", "0 pcs", "0", "7 pcs", "7")), search(null));
    }
}
