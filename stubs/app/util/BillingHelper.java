// Stand-in for the in-app billing helper: there is no store on this device, so every purchase
// answers unpaid, unless a test has called setNextPurchasePaid(), which makes only the next
// purchase succeed. The answer is posted to the main looper, as the real one comes back later.
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class BillingHelper {

    public interface PurchaseListener {

        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_NOT_PAID = 1;

    private static boolean nextPurchasePaid;

    private final Handler handler;

    public BillingHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** For tests: the next purchase, and only that one, answers paid. */
    public static synchronized void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseListener listener, String payload) {
        final BillingResult result;
        final Purchase purchase;
        if (takeNextPurchasePaid()) {
            long time = System.currentTimeMillis();
            result = new BillingResult(RESPONSE_OK);
            purchase = new Purchase("order." + sku + "." + time, "token." + sku + "." + time);
        } else {
            result = new BillingResult(RESPONSE_NOT_PAID);
            purchase = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }
}
