/*
 * Runs the settings screen. Rows open sub-screens or the store page, and two switches save flags
 * to shared preferences and copy them into AppConstants. Backup and Restore set mode, then show a
 * source dialog: the first option opens the local backup or restore screen, and the second
 * connects the main activity's Google API client with this fragment as its listener. onConnected
 * reads mode to start a Drive backup or a Drive file picker. onActivityResult then finishes
 * sign-in, reports a completed backup, or opens the picked file for restore.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

import java.util.List;

import app.data.AppConstants;
import app.device.DeviceUtils;
import app.http.HttpRequest;
import app.util.AdsState;
import app.util.AppUtils;
import app.util.BillingHelper.PurchaseListener;
import app.util.BillingResult;
import app.util.Purchase;
import net.sdpmobile.inventorymanagement.R;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PurchaseListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, DialogInterface.OnClickListener {

	/**
	 * Request codes that tell apart the results handled in onActivityResult: sign-in resolution,
	 * Drive backup and the Drive restore picker. REQUEST_CODE_BACKUP is package-visible; the other
	 * two are private.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1002;
	static final int REQUEST_CODE_BACKUP = 1003;
	private static final int REQUEST_CODE_RESTORE = 1004;
	
	/**
	 * 0 means backup and 1 means restore. It is set by the row click before the source dialog
	 * opens and read later by the dialog click and by onConnected, so it must be set before
	 * connect is called.
	 */
	private int mode;
	View mView;
	/**
	 * True while a resolution started in onConnectionFailed is pending, so that repeated failures
	 * don't launch a second one. It is cleared when the sign-in result arrives or when the
	 * resolution can't start.
	 */
	private boolean resolvingError;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == REQUEST_CODE_SIGN_IN){
			resolvingError = false;
			if (resultCode==Activity.RESULT_OK){
				if (!getMainActivity().getGoogleApiClient().isConnecting() && !getMainActivity().getGoogleApiClient().isConnected()){
	
				}
				// After a successful sign-in the client connects again, which leads to onConnected
				// and the step that mode selects.
				getMainActivity().getGoogleApiClient().connect();
			}
		}else if (requestCode == REQUEST_CODE_BACKUP){
			if (resultCode==Activity.RESULT_OK){
				AppUtils.showMessageDialog(getActivity(), getString(R.string.backup_finished));
			}
		}else if (requestCode==REQUEST_CODE_RESTORE){
			if (resultCode==Activity.RESULT_OK){
				// The picker returns the chosen file's id in the response_drive_id extra, and
				// DriveRestoreCallback receives the result of opening it.
				DriveId driveId = data.getParcelableExtra("response_drive_id");
				// open the picked file read-only
			    driveId.asDriveFile().open(getMainActivity().getGoogleApiClient(), 268435456, null).setResultCallback(new DriveRestoreCallback(this));
			}
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch saves its value with commit, which writes synchronously, and then copies it
		// into AppConstants, which onCreateView reads when it sets the switches.
		SharedPreferences.Editor editor = getMainActivity().getSharedPreferences("inventorymanagement", Context.MODE_PRIVATE).edit();
		switch (buttonView.getId()) {
		case R.id.toggleProductionCode:
			editor.putBoolean("production_code", isChecked);
			editor.commit();
			AppConstants.productionCode = isChecked;
			break;
		case R.id.toggleWebAccess:
			editor.putBoolean("web_access", isChecked);
			editor.commit();
			AppConstants.webAccess = isChecked;
			// Turning web access on starts the server and appends one line per local IP on port
			// 8080. Two IPs give two lines after the instruction text; none leaves the bare
			// instruction.
			if(isChecked){
				getMainActivity().startWebServer();
				List<String> ipAddresses = AppUtils.getLocalIpAddresses();
				String url = "";
				for(int i=0;i<ipAddresses.size();i++){
					url += "\nhttp://" + ipAddresses.get(i) + ":8080/";
				}
				((TextView)mView.findViewById(R.id.txtWebAccessInstructions)).setText(getString(R.string.web_access_instruction) + url);
				mView.findViewById(R.id.txtWebAccessInstructions).setVisibility(View.VISIBLE);
			}else{
				getMainActivity().stopWebServer();
				mView.findViewById(R.id.txtWebAccessInstructions).setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index in R.array.backup_restore_options: 0 opens the local screen chosen by
		// mode, 1 goes through Drive, and any other index does nothing.
		switch(which){
		case 0:
			getMainActivity().setDisplayHomeAsUp(true);
			if(mode == 0){
				getMainActivity().setTitle(R.string.backup);
				AppUtils.showFragment(getMainActivity(), new BackupFragment(), "settings");
			}else{
				getMainActivity().setTitle(R.string.restore);
				AppUtils.showFragment(getMainActivity(), new RestoreFragment(), "settings");
			}
			break;
		case 1:
			getMainActivity().getGoogleApiClient().registerConnectionFailedListener(this);
			getMainActivity().getGoogleApiClient().registerConnectionCallbacks(this);
			getMainActivity().getGoogleApiClient().connect();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Backup and Restore set mode before showing the same option list with this fragment as
		// its listener. Every other row except Rate opens a sub-screen with the up arrow and its
		// own title.
		switch (v.getId()) {
		case R.id.txtBackup:
			mode = 0;
			new AlertDialog.Builder(getActivity()).setTitle(R.string.backup_to).setItems(R.array.backup_restore_options, this).create().show();
			break;
		case R.id.txtRestore:
			mode = 1;
			new AlertDialog.Builder(getActivity()).setTitle(R.string.restore_from).setItems(R.array.backup_restore_options, this).create().show();
			break;
		case R.id.txtCategory:
			getMainActivity().setDisplayHomeAsUp(true);
			getMainActivity().setTitle(R.string.category2);
			AppUtils.showFragment(getMainActivity(), new CategoryFragment(), "settings");
			break;
		case R.id.txtUnit:
			getMainActivity().setDisplayHomeAsUp(true);
			getMainActivity().setTitle(R.string.unit2);
			AppUtils.showFragment(getMainActivity(), new UnitFragment(), "settings");
			break;
		case R.id.txtNotification:
			getMainActivity().setDisplayHomeAsUp(true);
			getMainActivity().setTitle(R.string.notification);
			AppUtils.showFragment(getMainActivity(), new NotificationFragment(), "settings");
			break;
		case R.id.txtRemoveAds:
			getMainActivity().setDisplayHomeAsUp(true);
			getMainActivity().setTitle(R.string.remove_ads);
			AppUtils.showFragment(getMainActivity(), new AdsFragment(), "settings");
			break;
		case R.id.txtAbout:
			getMainActivity().setDisplayHomeAsUp(true);
			getMainActivity().setTitle(R.string.about_us);
			AppUtils.showFragment(getMainActivity(), new AboutFragment(), "settings");
			break;
		case R.id.txtRate:
			// If no app handles the store URI, startActivity throws and the exception message is
			// shown in a Snackbar.
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getMainActivity().getPackageName())));
			}catch(Exception e){
				Snackbar.make(mView, ""+e.getMessage(), Snackbar.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if(mode == 0){
			// create new Drive contents to back up into
			com.google.android.gms.drive.Drive.DriveApi.newDriveContents(getMainActivity().getGoogleApiClient()).setResultCallback(new DriveBackupCallback(SettingsFragment.this));
		}else{
			// let the user pick a SQLite file from Drive
			com.google.android.gms.drive.OpenFileActivityBuilder builder = com.google.android.gms.drive.Drive.DriveApi.newOpenFileActivityBuilder();
			builder.setMimeType(new String[] { "application/x-sqlite3" });
			IntentSender intentSender = builder.build(getMainActivity().getGoogleApiClient());
			try {
				// Started on the main activity with REQUEST_CODE_RESTORE; if launching fails, the
				// error is printed and shown in a Snackbar.
				getMainActivity().startIntentSenderForResult(intentSender, SettingsFragment.REQUEST_CODE_RESTORE, null, 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
				Snackbar.make(mView, ""+e.getMessage(), Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// There are three outcomes: ignore the failure while a resolution is pending, start the
		// resolution for REQUEST_CODE_SIGN_IN, or show the error dialog for the error code.
		if (resolvingError) {
			// Already attempting to resolve an error.
			return;
		}else if (connectionResult.hasResolution()) {
			resolvingError = true;
			try {
				connectionResult.startResolutionForResult(getMainActivity(), REQUEST_CODE_SIGN_IN);
			} catch (Exception e) {
				e.printStackTrace();
				resolvingError = false;
			}
		}else{
			SupportErrorDialogFragment errorDialogFragment = new SupportErrorDialogFragment();
			Bundle args = new Bundle();
			args.putInt("error", connectionResult.getErrorCode());
			errorDialogFragment.setArguments(args);
			errorDialogFragment.show(getFragmentManager(), "errordialog");
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. Later calls detach it from its old parent, since a
		// view can have only one parent.
		if(mView == null){
			mView = inflater.inflate(R.layout.settings, null);
			mView.findViewById(R.id.txtBackup).setOnClickListener(this);
			mView.findViewById(R.id.txtRestore).setOnClickListener(this);
			mView.findViewById(R.id.txtUnit).setOnClickListener(this);
			mView.findViewById(R.id.txtNotification).setOnClickListener(this);
			((SwitchCompat)mView.findViewById(R.id.toggleProductionCode)).setOnCheckedChangeListener(this);
			((SwitchCompat)mView.findViewById(R.id.toggleWebAccess)).setOnCheckedChangeListener(this);
			mView.findViewById(R.id.txtRemoveAds).setOnClickListener(this);
			mView.findViewById(R.id.txtCategory).setOnClickListener(this);
			mView.findViewById(R.id.txtAbout).setOnClickListener(this);
			mView.findViewById(R.id.txtRate).setOnClickListener(this);
			((SwitchCompat)mView.findViewById(R.id.toggleProductionCode)).setChecked(AppConstants.productionCode);
			((SwitchCompat)mView.findViewById(R.id.toggleWebAccess)).setChecked(AppConstants.webAccess);
		}else if(mView.getParent() != null){
			((ViewGroup)mView.getParent()).removeView(mView);
		}
		// The banner is loaded on every call, reused view included.
		AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_SETTINGS);
		return mView;
	}

	@Override
	public void onDestroy() {
		// Destroys the first child of adContainer, cast to AdView, when one exists; all view
		// lookups are skipped if the view was never created.
		if(mView != null){
			if(mView.findViewById(R.id.adContainer) != null){
				if(((ViewGroup)mView.findViewById(R.id.adContainer)).getChildCount() > 0){
					((AdView)((ViewGroup)mView.findViewById(R.id.adContainer)).getChildAt(0)).destroy();
				}
			}
		}
		// Registered in onClick for Drive; a destroyed screen must not hear the next connect.
		getMainActivity().getGoogleApiClient().unregisterConnectionCallbacks(this);
		getMainActivity().getGoogleApiClient().unregisterConnectionFailedListener(this);
		// Disconnected only here: Drive's picker stops this screen, and the picked file is opened
		// over the same connection when its result arrives.
		getMainActivity().getGoogleApiClient().disconnect();
		super.onDestroy();
	}

	@Override
	public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
		// On success, the order id, device id, product id and purchase token are queued as an HTTP
		// request, and the remove-ads row and its separator are hidden.
		if(billingResult.isSuccess()){
			//Retrieve orderId & purchase token
			HttpRequest request = new HttpRequest("https://www.vendor.example/api/subscribeInventoryManagement.php", null, null);
			request.setMethod(1);
			request.addParam("orderId", purchase.getOrderId());
			request.addParam("imei", DeviceUtils.getDeviceId2(getMainActivity()));
			request.addParam("productId", "remove_ads_subscription");
			request.addParam("purchaseToken", purchase.getPurchaseToken());
			request.enqueue();
			AdsState.adsRemoved = false;
			AppConstants.adsRemoved = false;
			mView.findViewById(R.id.txtRemoveAds).setVisibility(View.GONE);
			mView.findViewById(R.id.separatorRemoveAds).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		getMainActivity().setDisplayHomeAsUp(false);
		getMainActivity().setTitle(R.string.settings);
		getMainActivity().setActionButtonVisible(false);
		getMainActivity().setDrawerEnabled(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		getMainActivity().setActionButtonVisible(true);
		getMainActivity().setDrawerEnabled(true);
	}
	
}
