/*
 * Builds an inventory report for a date range and a category, either a per-item summary (mode 1)
 * or a dated list of movements (any other mode), using the fragment arguments "mode", "category",
 * "start" and "end". For display, onCreateView starts a background thread running run(). That
 * thread fills an asset template with localized headings and table rows, then posts the HTML
 * through a Handler to handleMessage, which loads it into the WebView on the main thread. onPrint
 * and onExport run the same query from buildSummaryQuery or buildMovementQuery again, producing a
 * standalone HTML table for printing or an .xls workbook that is handed to BackupFragment. A
 * category equal to the localized "all" string means no category filter and no bound parameter.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.util.Date;

import net.sdpmobile.inventorymanagement.R;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;

import app.data.AppConstants;
import app.data.DatabaseHelper;
import app.util.AppUtils;

/**
 * Acts as its own background task (Runnable) and as its Handler's callback, so both ends of the
 * report load are in this class.
 */
public class InventoryReportFragment extends BaseFragment implements Runnable, Handler.Callback {
    /**
     * Cached across onCreateView calls so the inflated view and its loaded report survive the
     * fragment being shown again; the report thread starts only when this is first created.
     */
    private View mView;
    /**
     * Created in onCreateView, so messages sent from run() on the worker thread are delivered on
     * the main thread's looper.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and starts loading only on first creation. On later calls the cached view is
        // detached from its previous parent, because a View can have only one parent and adding it
        // again would throw.
        if (mView == null) {
            mView = inflater.inflate(R.layout.report_detail, null);

            // The handler must exist before the thread starts, because run() posts to it as its
            // final step.
            handler = new Handler(this);
            new Thread(this).start();
        } else if (mView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            viewGroup.removeView(mView);
        }

        // Runs on every onCreateView, including when the cached view is reused.
        AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_REPORT_DETAIL);

        return mView;
    }

    @Override
    public void onDestroy() {
        // Destroys the banner only when the ad container exists and holds a child; its first child
        // is taken to be the AdView.
        if (mView != null && mView.findViewById(R.id.adContainer) != null && ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildCount() > 0) {
            AdView adview = (AdView) ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildAt(0);
            adview.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title follows the mode: 1 gives the summary title, any other value gives the
        // movement title.
        getMainActivity().setTitle(getArguments().getInt("mode") == 1 ? R.string.summary_report : R.string.movement_report);
    }

    /**
     * Runs on a background thread. The report HTML is always posted; after a failure the error
     * message is posted in its place.
     */
    @Override
    public void run() {
        // data collects the row markup, and html holds the template until {{data}} is replaced.
        String data = "";
        String html = "";

        Cursor cursor = null;
        try {
            if (getArguments().getInt("mode") == 1) {
                // Each {{...}} placeholder in the asset template receives a localized heading with
                // its colons removed, so a label such as "Code:" becomes "Code".
                html = new String(AppUtils.readAssetBytes(getMainActivity(), "summary.txt"));
                html = html.replace("{{code}}", getString(R.string.code).replace(":", ""));
                html = html.replace("{{name}}", getString(R.string.name).replace(":", ""));
                html = html.replace("{{in}}", getString(R.string.in).replace(":", ""));
                html = html.replace("{{invalue}}", getString(R.string.in_value).replace(":", ""));
                html = html.replace("{{out}}", getString(R.string.out).replace(":", ""));
                html = html.replace("{{outvalue}}", getString(R.string.out_value).replace(":", ""));
                html = html.replace("{{balance}}", getString(R.string.balance).replace(":", ""));
                html = html.replace("{{balancevalue}}", getString(R.string.balance_value).replace(":", ""));

                // Bind arguments must match the placeholders: with "all" the built query has no
                // "?" and gets null; otherwise it ends with "i.category=?" and gets exactly the
                // category string.
                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), new String[]{getArguments().getString("category")});
                }

                while (cursor.moveToNext()) {
                    // Columns are looked up by the aliases that buildSummaryQuery selects.
                    data += "<tr><td>" + cursor.getString(cursor.getColumnIndex("code")) + "</td>";
                    data += "<td>" + cursor.getString(cursor.getColumnIndex("name")) + "</td>";
                    // Quantity columns carry the item's unit after the number; the value columns
                    // (totalin, totalout, totalbalance) are plain formatted numbers.
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalin"))) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalout"))) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("balance"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalbalance"))) + "</td>";
                    data += "</td></tr>";
                }

                // Replaced only after the loop. An empty cursor leaves {{data}} as an empty
                // string, so the table shows only its headings.
                html = html.replace("{{data}}", data);
            } else {
                html = new String(AppUtils.readAssetBytes(getMainActivity(), "movement.txt"));
                html = html.replace("{{date}}", getString(R.string.date).replace(":", ""));
                html = html.replace("{{code}}", getString(R.string.code).replace(":", ""));
                html = html.replace("{{name}}", getString(R.string.name).replace(":", ""));
                html = html.replace("{{in}}", getString(R.string.in).replace(":", ""));
                html = html.replace("{{out}}", getString(R.string.out).replace(":", ""));

                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), new String[]{getArguments().getString("category")});
                }

                while (cursor.moveToNext()) {
                    // document_date is read as epoch milliseconds and formatted through a Date.
                    data += "<tr><td>" + AppUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("document_date")))) + "</td>";
                    data += "<td>" + cursor.getString(cursor.getColumnIndex("code")) + "</td>";
                    data += "<td>" + cursor.getString(cursor.getColumnIndex("name")) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    data += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    data += "</td></tr>";
                }

                html = html.replace("{{data}}", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message text replaces the whole page. Concatenating with "" turns a null message
            // into the text "null" rather than a null object.
            html = "" + e.getMessage();
        } finally {
            try {
                // Exceptions from close are ignored, including the NullPointerException when the
                // failure came before any query was made.
                cursor.close();
            } catch (Exception e) {
            }
        }

        // The finished HTML, or the error text, travels to the main thread as the message object.
        Message message = new Message();
        message.obj = html;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Skips loading while the fragment is being removed, so a late message does not touch a
        // view that is on its way out.
        if (!isRemoving()) {
            final WebView webView = (WebView) mView.findViewById(R.id.webview);
            // Loads with a null base URL, so the page can resolve no relative links. The "" prefix
            // turns the object into a String.
            webView.loadDataWithBaseURL(null, "" + msg.obj, "text/HTML", "UTF-8", null);
        }

        // Returning false lets the Handler's own handleMessage run too; a plain Handler does
        // nothing there.
        return false;
    }

    // Renders the report as an HTML table in an off-screen WebView, which hands it on once loaded.
    @Override
    public void onPrint() {
        super.onPrint();

        Cursor cursor = null;
        try {
            String html = "";
            if (getArguments().getInt("mode") == 1) {
                // The header cells mirror the placeholders in run(): eight columns for the
                // summary, five for the movement list.
                html = "<html><body><table border=\"1\"><thead><tr>";
                html += "<th>";
                html += getString(R.string.code).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.name).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.in).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.in_value).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.out).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.out_value).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.balance).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.balance_value).replace(":", "");
                html += "</th>";
            } else {
                html = "<html><body><table border=\"1\"><thead><tr>";
                html += "<th>";
                html += getString(R.string.date).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.code).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.name).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.in).replace(":", "");
                html += "</th><th>";
                html += getString(R.string.out).replace(":", "");
                html += "</th>";
            }
            // Closes the header row and opens the body that the cursor loop fills.
            html += "</tr></thead><tbody>";

            if (getArguments().getInt("mode") == 1) {
                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), new String[]{getArguments().getString("category")});
                }

                // Row cells match those in run(), but the markup is built inline rather than put
                // into a template.
                while (cursor.moveToNext()) {
                    html += "<tr>";
                    html += "<td>" + cursor.getString(cursor.getColumnIndex("code")) + "</td>";
                    html += "<td>" + cursor.getString(cursor.getColumnIndex("name")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalin"))) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalout"))) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("balance"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalbalance"))) + "</td>";
                    html += "</tr>";
                }
            } else {
                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), new String[]{getArguments().getString("category")});
                }

                while (cursor.moveToNext()) {
                    html += "<tr>";
                    html += "<td>" + AppUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("document_date")))) + "</td>";
                    html += "<td>" + cursor.getString(cursor.getColumnIndex("code")) + "</td>";
                    html += "<td>" + cursor.getString(cursor.getColumnIndex("name")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    html += "<td>" + AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")) + "</td>";
                    html += "</tr>";
                }
            }
            html += "</tbody></table></body></html>";

            // The title goes to PrintWebViewClient together with this fragment.
            final String title = getArguments().getInt("mode") == 1 ? getString(R.string.summary_report) : getString(R.string.movement_report);
            // A new WebView that is never attached. PrintWebViewClient receives the title and
            // works with the page once it has loaded.
            WebView webView = new WebView(getActivity());
            webView.setWebViewClient(new PrintWebViewClient(this, title));
            webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        } catch (Exception e) {
            // Any failure in building or querying is shown as a short Snackbar on the cached view;
            // nothing is loaded for printing.
            Snackbar.make(mView, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();

            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    // Exports the report as an .xls file and opens the save-as screen for it.
    @Override
    public void onExport() {
        super.onExport();

        HSSFWorkbook workbook = new HSSFWorkbook();
        // createSafeSheetName replaces characters that sheet names may not contain and shortens
        // the name to the 31 characters the format allows.
        HSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(getArguments().getInt("mode") == 1 ? getString(R.string.summary_report) : getString(R.string.movement_report)));

        // Row 0 holds the headings, in the same column order as the HTML table.
        HSSFRow rowh = sheet.createRow(0);
        if (getArguments().getInt("mode") == 1) {
            rowh.createCell(0).setCellValue(getString(R.string.code).replace(":", ""));
            rowh.createCell(1).setCellValue(getString(R.string.name).replace(":", ""));
            rowh.createCell(2).setCellValue(getString(R.string.in).replace(":", ""));
            rowh.createCell(3).setCellValue(getString(R.string.in_value).replace(":", ""));
            rowh.createCell(4).setCellValue(getString(R.string.out).replace(":", ""));
            rowh.createCell(5).setCellValue(getString(R.string.out_value).replace(":", ""));
            rowh.createCell(6).setCellValue(getString(R.string.balance).replace(":", ""));
            rowh.createCell(7).setCellValue(getString(R.string.balance_value).replace(":", ""));
        } else {
            rowh.createCell(0).setCellValue(getString(R.string.date).replace(":", ""));
            rowh.createCell(1).setCellValue(getString(R.string.code).replace(":", ""));
            rowh.createCell(2).setCellValue(getString(R.string.name).replace(":", ""));
            rowh.createCell(3).setCellValue(getString(R.string.in).replace(":", ""));
            rowh.createCell(4).setCellValue(getString(R.string.out).replace(":", ""));
        }

        // A failing query is shown as a short message, and no workbook is written.
        Cursor cursor = null;
        try {
            if (getArguments().getInt("mode") == 1) {
                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildSummaryQuery(), new String[]{getArguments().getString("category")});
                }

                // Data rows start at 1, directly below the heading row; each cursor row becomes
                // one sheet row.
                int index = 1;
                while (cursor.moveToNext()) {
                    HSSFRow row = sheet.createRow(index++);
                    row.createCell(0).setCellValue(cursor.getString(cursor.getColumnIndex("code")));
                    row.createCell(1).setCellValue(cursor.getString(cursor.getColumnIndex("name")));
                    // Cells get formatted text with the unit appended, so the spreadsheet holds
                    // strings rather than numeric values.
                    row.createCell(2).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")));
                    row.createCell(3).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalin"))));
                    row.createCell(4).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")));
                    row.createCell(5).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalout"))));
                    row.createCell(6).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("balance"))) + " " + cursor.getString(cursor.getColumnIndex("unit")));
                    row.createCell(7).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("totalbalance"))));
                }
            } else {
                if (getArguments().getString("category").equals(getString(R.string.all))) {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), null);
                } else {
                    cursor = DatabaseHelper.getInstance(getActivity()).getDatabase().rawQuery(buildMovementQuery(), new String[]{getArguments().getString("category")});
                }

                int index = 1;
                while (cursor.moveToNext()) {
                    HSSFRow row = sheet.createRow(index++);
                    row.createCell(0).setCellValue(AppUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("document_date")))));
                    row.createCell(1).setCellValue(cursor.getString(cursor.getColumnIndex("code")));
                    row.createCell(2).setCellValue(cursor.getString(cursor.getColumnIndex("name")));
                    row.createCell(3).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("qin"))) + " " + cursor.getString(cursor.getColumnIndex("unit")));
                    row.createCell(4).setCellValue(AppUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("out"))) + " " + cursor.getString(cursor.getColumnIndex("unit")));
                }
            }
        } catch (Exception e) {
            Snackbar.make(mView, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
            // Returning here skips writing the file; the finally block below still runs and closes
            // the cursor.
            return;
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        FileOutputStream fileOut = null;
        try {
            // Written to the app's private files directory as the report title plus ".xls";
            // MODE_PRIVATE replaces any earlier file of the same name.
            fileOut = getMainActivity().openFileOutput(getArguments().getInt("mode") == 1 ? getString(R.string.summary_report) + ".xls" : getString(R.string.movement_report) + ".xls", Context.MODE_PRIVATE);
            workbook.write(fileOut);

            // BackupFragment receives the same file name that was just written, under the
            // "filename" key.
            Fragment fragment = new BackupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("filename", getArguments().getInt("mode") == 1 ? getString(R.string.summary_report) + ".xls" : getString(R.string.movement_report) + ".xls");
            fragment.setArguments(bundle);

            // Switches the screen to the save-as view, with Up navigation enabled and a matching
            // title.
            AppUtils.showFragment(getMainActivity(), fragment, "Inventory");
            getMainActivity().setDisplayHomeAsUp(true);
            getMainActivity().setTitle(getString(R.string.save_as));
        } catch (Exception e) {
            Snackbar.make(mView, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();

            e.printStackTrace();
        } finally {
            try {
                // fileOut stays null if openFileOutput failed; the resulting exception is ignored
                // here like any other close error.
                fileOut.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one row per item that has movement inside [start, end]. r2 is the running balance up
     * to end: receipts count positive, issues negative, and stock-opname quantities are taken as
     * stored. Its value is the sum of quantity times price. Example: a receipt of 10 at price 2
     * before start, then an issue of 3 at price 2 inside the range, gives balance 7, totalbalance
     * 20 - 6 = 14, qin 0, out 3 and totalout 6.
     */
    private String buildSummaryQuery() {
        String sql = "select i.code,i.name,i.unit,sum(r.qin) as qin,sum(r.out) as out";
        sql += ",sum(r.totalin) as totalin,sum(r.totalout) as totalout ";
        sql += ",r2.quantity as balance,r2.price as totalbalance ";
        sql += "from inventory i";
        sql += " left outer join (";
        // Balance quantity and value are rounded to 4 decimal places before being joined.
        sql += "select a.item_code,round(sum(a.quantity),4) as quantity,round(sum(a.quantity*a.price),4) as price from (";
        // The balance has an upper bound only, so it covers every document dated up to and
        // including end.
        sql += "select d.item_code,d.quantity,d.price from receipt r,receipt_detail d where r.document_no=d.document_no and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        sql += "select d.item_code,-d.quantity,d.price from issue r,issue_detail d where r.document_no=d.document_no and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        sql += "select d.item_code,d.quantity,d.price from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and r.document_date<=" + getArguments().getLong("end");
        // Joined with a left outer join, so balance and totalbalance can be NULL for an item with
        // no documents up to end.
        sql += ") a group by a.item_code) r2 on i.code=r2.item_code";
        sql += ", (";
        // The period rows split every document into in and out columns, with value as quantity
        // times price; start and end are both inclusive.
        sql += "select d.item_code,d.quantity as qin,0 as out,(d.quantity*d.price) as totalin,0 as totalout from receipt r,receipt_detail d where r.document_no=d.document_no and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        sql += "select d.item_code,0 as qin,d.quantity as out,0 as totalin,(d.quantity*d.price) as totalout from issue r,issue_detail d where r.document_no=d.document_no and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        // Positive stock-opname quantities count as stock coming in.
        sql += "select d.item_code,d.quantity as qin,0 as out,(d.quantity*d.price) as totalin,0 as totalout from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.quantity>0 and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        // Negative stock-opname quantities are negated, so they appear as positive outgoing
        // amounts.
        sql += "select d.item_code,0 as qin,-d.quantity as out,0 as totalin,(-d.quantity*d.price) as totalout from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.quantity<0 and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        // The comma join ties inventory to the period rows, so items with no movement between
        // start and end are left out of the summary.
        sql += ") r where i.code=r.item_code ";
        // The "?" is appended under the same "all" test the callers use to decide whether to pass
        // a bind argument.
        if (!getArguments().getString("category").equals(getString(R.string.all))) {
            sql += "and i.category=? ";
        }
        // The r2 columns are included in the grouping because each item has a single balance row.
        // Output is sorted by item name.
        sql += "group by i.code,i.name,i.unit,r2.quantity,r2.price order by i.name";

        return sql;
    }

    /**
     * Draws on the same four document sources as the summary but does no aggregation: each detail
     * line within [start, end] becomes its own row with its document date.
     */
    private String buildMovementQuery() {
        String sql = "select i.code,i.name,i.unit,r.document_date,r.qin,r.out from ";
        sql += "inventory i, (";
        sql += "select r.document_date,d.item_code,d.quantity as qin,0 as out from receipt r,receipt_detail d where r.document_no=d.document_no and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        sql += "select r.document_date,d.item_code,0 as qin,d.quantity as out from issue r,issue_detail d where r.document_no=d.document_no and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        sql += "select r.document_date,d.item_code,d.quantity as qin,0 as out from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.quantity>0 and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += " union all ";
        // Negative stock-opname lines appear in the out column as positive amounts.
        sql += "select r.document_date,d.item_code,0 as qin,-d.quantity as out from stock_opname r,stock_opname_detail d where r.document_no=d.document_no and d.quantity<0 and r.document_date>=" + getArguments().getLong("start") + " and r.document_date<=" + getArguments().getLong("end");
        sql += ") r where i.code=r.item_code ";
        // The optional category parameter follows the same rule as in buildSummaryQuery.
        if (!getArguments().getString("category").equals(getString(R.string.all))) {
            sql += "and i.category=? ";
        }
        // Sorted chronologically, with items on the same date ordered by name.
        sql += "order by r.document_date,i.name";

        return sql;
    }
}
