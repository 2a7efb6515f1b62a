/*
 * Static Android helpers for dialogs, fragment navigation, number and date formatting, copying and
 * reading bytes, and listing local IPv4 addresses. A static field tracks one progress dialog at a
 * time, shared by showProgress and dismissProgress.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sdpmobile.inventorymanagement.R;

public class AppUtils {

    private static ProgressDialog progressDialog;

    /**
     * The dialog is only created; the caller must show it.
     */
    public static AlertDialog buildAlertDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .create();
        return dialog;
    }

    /**
     * Copies in 1 KiB chunks. If opening src fails, out is still null, and the
     * NullPointerException from closing it is caught and ignored like any other close error.
     */
    public static void copyFile(String src, String dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        int b = 0;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] bbuf = new byte[1024];
            do {
                b = in.read(bbuf);
                if (b != -1) out.write(bbuf, 0, b);
            } while (b != -1);
        } finally {
            try {in.close();} catch (Exception ex) {}
            try {out.close();} catch (Exception ex) {}
        }
    }

    /**
     * Safe to call when no dialog is showing; the field is always cleared afterwards.
     */
    public static void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    public static String formatNumber(double value) {
        // Uses the default locale's grouping and decimal marks, so 1234.5 becomes "1,234.5" in an
        // English locale.
        return NumberFormat.getNumberInstance().format(value);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return sdf.format(date);
    }

    public static String formatDecimal(double value) {
        String s = "" + value;
        // Drops only a trailing ".0": 3.0 gives "3.0" and then "3", while 2.5 stays "2.5".
        if (s.substring(s.length() - 2).equals(".0")) return s.substring(0, s.length() - 2);
        return s;
    }

    /** A float as it was typed ("1.1", not its double widening "1.100000023841858"). */
    public static String formatDecimal(float value) {
        // Example: 2.0f gives "2.0", which parses to 2.0 and is trimmed to "2".
        return formatDecimal(Double.parseDouble(Float.toString(value)));
    }

    /**
     * The list is never null. If enumeration throws, it holds whatever was collected before the
     * failure.
     */
    public static List<String> getLocalIpAddresses() {
        List<String> ret = new ArrayList<>();
        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(netInterface.getInetAddresses())) {
                    // Any address whose text contains a colon is IPv6 and is skipped, as are
                    // loopback addresses, so only non-loopback IPv4 addresses remain.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") < 0) {
                        ret.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static byte[] readAssetBytes(Context context, String filename) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        int b = 0;
        try {
            in = context.getAssets().open(filename);
            in.reset();
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            do {
                b = in.read(buffer);
                if (b != -1) out.write(buffer, 0, b);
            } while (b != -1);
            return out.toByteArray();
        } finally {
            try {in.close();} catch (Exception ex) {}
            try {out.close();} catch (Exception ex) {}
        }
    }

    /**
     * Reads the whole file into memory in 1 KiB chunks; close errors in the finally block are
     * ignored.
     */
    public static byte[] readFileBytes(String filename) throws IOException {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        int b = 0;
        try {
            in = new FileInputStream(filename);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            do {
                b = in.read(buffer);
                if (b != -1) out.write(buffer, 0, b);
            } while (b != -1);
            return out.toByteArray();
        } finally {
            try {in.close();} catch (Exception ex) {}
            try {out.close();} catch (Exception ex) {}
        }
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment, String backtag) {
        FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The transaction is added to the back stack only when backtag is non-null, so a null tag
        // makes the replacement permanent for Back.
        if (backtag != null) tx.addToBackStack(backtag);
        tx.replace(R.id.content, fragment);
        tx.commit();
        // Runs the committed transaction right away, so the fragment is attached when this method
        // returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    public static void showMessageDialog(Context context, String message) {
        (new AlertDialog.Builder(context))
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();
    }

    public static void showProgress(Context context, String message) {
        // Only one progress dialog is tracked, so any earlier one is dismissed before it is
        // replaced.
        if (progressDialog != null) dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The dialog cannot be cancelled by the user; only dismissProgress or a later showProgress
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static String timestampNow() {
        // The result is always 15 characters: eight date digits, an underscore and six time
        // digits, which sort in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

}
