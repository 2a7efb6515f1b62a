package app.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

import net.sdpmobile.inventorymanagement.R;

/**
 * App-wide settings and state. productionCode, webAccess and minimumStock are stored in the
 * "inventorymanagement" preferences and read back when MainActivity starts.
 */
public class AppConstants {

    public static final String AD_BACKUP = "backup";
    public static final String AD_CATEGORY = "category";
    public static final String AD_UNIT = "unit";
    public static final String AD_REPORT_DETAIL = "report_detail";
    public static final String AD_REPORT = "report";
    public static final String AD_RESTORE = "restore";
    public static final String AD_SETTINGS = "settings";
    public static final String receiptAdUnitId = "receipt";
    public static final String issueAdUnitId = "issue";
    public static final String stockOpnameAdUnitId = "stock_opname";

    public static boolean productionCode;
    public static boolean webAccess;
    public static float minimumStock;
    public static boolean adsRemoved;
    public static boolean showAds = true;
    public static String purchaseToken = "";
    public static JSONObject subscriptionInfo = new JSONObject();

    /**
     * Puts a banner with the given ad unit into the view's adContainer and loads it, while ads are
     * shown and the container holds none yet.
     */
    public static void loadBannerAd(Activity activity, View view, String adUnitId) {
        ViewGroup container = view.findViewById(R.id.adContainer);
        if (!showAds || container == null || container.getChildCount() > 0) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
