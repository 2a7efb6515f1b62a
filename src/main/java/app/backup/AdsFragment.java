/*
 * Screen for the ad-removal subscription. onCreateView reads the shared AdsState and AppConstants
 * values once to choose the status text and which of the subscribe and unsubscribe buttons show.
 * Subscribing goes through the activity's BillingHelper, whose result arrives in
 * onPurchaseFinished; unsubscribing posts the stored purchase token to a backend whose reply
 * arrives in onResult. onResult does no UI work itself but forwards outcomes as Messages to
 * handleMessage, where dialogs and button changes happen.
 */
package app.backup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.device.DeviceUtils;
import app.http.HttpRequest;
import app.http.ResponseCallback;
import app.data.AppConstants;
import app.util.AdsState;
import app.util.AppUtils;
import app.util.BillingHelper;
import app.util.BillingResult;
import app.util.Purchase;
import net.sdpmobile.inventorymanagement.R;

import org.json.JSONObject;

public class AdsFragment extends BaseFragment implements View.OnClickListener, BillingHelper.PurchaseListener, ResponseCallback, Handler.Callback {
    /**
     * Root view built once; handler is created alongside it, so anything posting to handler relies
     * on onCreateView having run.
     */
    private View mView;
    private Handler handler;

    /**
     * On success the order is reported to the backend with no callback, and the shared flags are
     * flipped at once, so the rest of the app sees the subscription without waiting for the
     * server.
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isSuccess()) {
            HttpRequest request = new HttpRequest("https://www.app-backend.example/api/subscribeInventoryManagement.php", null, null);
            request.setMethod(1);
            request.addParam("orderId", purchase.getOrderId());
            request.addParam("imei", DeviceUtils.getDeviceId2(getMainActivity()));
            request.addParam("productId", "remove_ads_subscription");
            request.addParam("purchaseToken", purchase.getPurchaseToken());
            request.enqueue();
            AdsState.subscribed = true;
            AppConstants.showAds = false;
            mView.findViewById(R.id.btnSubscribe).setVisibility(View.GONE);
            mView.findViewById(R.id.btnUnsubscribe).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the unsubscribe request registers this fragment as callback, so this handles that
     * reply. A status of OK in any letter case posts what=1; a parse failure or failed request
     * posts what=0 with the error text; any other status posts nothing.
     */
    @Override
    public void onResult(boolean status, Object data, Object tag) {
        if (status) {
            try {
                JSONObject jresponse = new JSONObject((String) data);
                if (jresponse.optString("status", "").equalsIgnoreCase("OK")) {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                Message message = new Message();
                message.what = 0;
                message.obj = e.toString();
                handler.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = 0;
            message.obj = data.toString();
            handler.sendMessage(message);
        }
    }

    /**
     * Progress is dismissed first for every message kind. what=1 reports a finished unsubscribe, 0
     * shows the text in obj, and 2 takes a subscription JSONObject and swaps back to the subscribe
     * button when it is not auto-renewing.
     */
    @Override
    public boolean handleMessage(Message message) {
        AppUtils.dismissProgress();
        switch (message.what) {
            case 1:
                AppUtils.showMessageDialog(getContext(), getString(R.string.you_have_unsubscribed_successfully));
                View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
                btnUnsubscribe.setVisibility(View.GONE);
                break;
            case 0:
                // The "" + prefix turns a null obj into the text null instead of throwing.
                AppUtils.showMessageDialog(getContext(), "" + message.obj);
                break;

            case 2:
                JSONObject subscriptionInfo = (JSONObject) message.obj;
                if (AdsState.subscribed) {
                    if (!subscriptionInfo.optBoolean("autoRenewing", false)) {
                        View button = mView.findViewById(R.id.btnUnsubscribe);
                        button.setVisibility(View.GONE);

                        button = mView.findViewById(R.id.btnSubscribe);
                        button.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The label lets each case leave the whole block; since nothing follows the switch it
        // behaves like a plain break.
        view_click_event:
        {
            switch (v.getId()) {
                case R.id.btnSubscribe:
                    try {
                        // The device id goes in as the last argument, and the purchase outcome
                        // comes back through onPurchaseFinished.
                        getMainActivity().getBillingHelper().launchPurchaseFlow(getMainActivity(), "remove_ads_subscription", 1, AdsFragment.this, DeviceUtils.getDeviceId2(getMainActivity()));
                    } catch (Exception e) {
                        Snackbar.make(mView, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                    break view_click_event;
                case R.id.btnUnsubscribe:
                    // Progress stays up until handleMessage runs for the reply.
                    AppUtils.showProgress(getContext(), getString(R.string.loading));
                    HttpRequest httpRequest = new HttpRequest("https://www.app-backend.example/api/unsubscribeInventoryManagement.php", null, AdsFragment.this);
                    httpRequest.setMethod(1);
                    httpRequest.addParam("purchaseToken", AppConstants.purchaseToken);
                    httpRequest.enqueue();
                    break view_click_event;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Three states: ads disabled hides both buttons; subscribed shows the expiry and offers
        // unsubscribe only while auto-renewing; otherwise only subscribe shows.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ads, null);
            if (!AdsState.adsEnabled) {
                View btnSubscribe = mView.findViewById(R.id.btnSubscribe);
                btnSubscribe.setVisibility(View.GONE);
                View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
                btnUnsubscribe.setVisibility(View.GONE);
            } else if (AdsState.subscribed) {
                TextView txtSubscriptionStatus = mView.findViewById(R.id.txtSubscriptionStatus);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // expiryTimeMillis is stored as text; a missing value becomes 0, which formats as
                // the epoch start in the device's time zone.
                long subscriptionExpiryTimeMillis = Long.parseLong(AppConstants.subscriptionInfo.optString("expiryTimeMillis", "0"));
                if (AppConstants.subscriptionInfo.optBoolean("autoRenewing", false)) {
                    txtSubscriptionStatus.setText(getString(R.string.subscription_status_1) + " " + sdf.format(new Date(subscriptionExpiryTimeMillis)) + " " + getString(R.string.automatically_renewed));
                    View btnSubscribe = mView.findViewById(R.id.btnSubscribe);
                    btnSubscribe.setVisibility(View.GONE);
                    View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
                    btnUnsubscribe.setVisibility(View.VISIBLE);
                } else {
                    txtSubscriptionStatus.setText(getString(R.string.subscription_status_1) + " " + sdf.format(new Date(subscriptionExpiryTimeMillis)) + " " + getString(R.string.not_automatically_renewed));
                    View btnSubscribe = mView.findViewById(R.id.btnSubscribe);
                    btnSubscribe.setVisibility(View.GONE);
                    View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
                    btnUnsubscribe.setVisibility(View.GONE);
                }
            } else {
                View btnSubscribe = mView.findViewById(R.id.btnSubscribe);
                btnSubscribe.setVisibility(View.VISIBLE);
                View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
                btnUnsubscribe.setVisibility(View.GONE);
            }
            // Listeners go on both buttons whatever their visibility, so a button shown later
            // still responds.
            View btnSubscribe = mView.findViewById(R.id.btnSubscribe);
            btnSubscribe.setOnClickListener(this);
            View btnUnsubscribe = mView.findViewById(R.id.btnUnsubscribe);
            btnUnsubscribe.setOnClickListener(this);
            handler = new Handler(AdsFragment.this);
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        return mView;
    }
}
