/*
 * Shows an about screen with the installed version name and a contact button that opens an email
 * chooser. The inflated view is kept and reused, and while the screen is started the main
 * activity's drawer and action button are turned off, then back on when it stops.
 */
package app.backup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.sdpmobile.inventorymanagement.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls.
	 */
	private View mView;
	
	@Override
	public void onClick(View v) {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject comes from
		// a string resource and the body starts empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.customization_inventory_management));
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.about, null);
			mView.findViewById(R.id.btnContactUs).setOnClickListener(this);
			// Any exception from the package lookup is swallowed, so the version text keeps
			// whatever the layout set.
			try {
				PackageInfo packageInfo = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0);
				((TextView)mView.findViewById(R.id.txtVersion)).setText("Version " + packageInfo.versionName);
			} catch (Exception e) {}
		}else if(mView.getParent() != null){
			((ViewGroup)mView.getParent()).removeView(mView);
		}
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		getMainActivity().setDrawerEnabled(false);
		getMainActivity().setActionButtonVisible(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		getMainActivity().setDrawerEnabled(true);
		getMainActivity().setActionButtonVisible(true);
	}
}
