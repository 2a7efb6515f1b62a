/*
 * Lets the user pick a date range and a category, then opens an inventory report for them. Dates
 * are chosen in a dialog whose Set button carries the target text field as its tag. onClick then
 * updates that field and the matching startDate or endDate. The inflated view is kept across view
 * recreations, and each onCreateView starts a ReportPrefetcher and loads a banner ad. The Search
 * button packs the report mode, the range bounds in epoch milliseconds and the category name into
 * arguments for an InventoryReportFragment.
 */
package app.backup;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.data.AppConstants;
import app.data.DatabaseHelper;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

public class ReportFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener, DialogInterface.OnDismissListener
{
	private View		mView;
	/**
	 * Both range bounds are changed in place through setTime. startDate is kept at 00:00:00.000
	 * and endDate at 23:59:59.999 of their chosen days, so the range covers both whole days.
	 */
	private Date		startDate, endDate;
	private Spinner		categorySpinner;
	private EditText	startDateField, endDateField;
	private AppCompatDialog	dialog;
	/**
	 * Set true on every onCreateView call and checked by onFocusChange, which opens a picker only
	 * while it is false.
	 */
	boolean				viewCreated;

	@Override
	public void onClick(View v)
	{
		// One listener serves the two calendar icons, the dialog's Set button and the Search
		// button.
		switch (v.getId())
		{
			case R.id.imgStartDate:
			case R.id.imgEndDate:
				// The picker starts on today's date with the time picker hidden, and the Set
				// button is tagged with the field it should fill.
				dialog = new AppCompatDialog(getActivity());
				dialog.setContentView(R.layout.datetime);
				dialog.setOnDismissListener(this);
				Calendar calendar = Calendar.getInstance();
				((DatePicker) dialog.findViewById(R.id.date_picker)).init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
				dialog.findViewById(R.id.time_picker).setVisibility(View.GONE);
				dialog.findViewById(R.id.btnSet).setOnClickListener(this);

				if (v.getId() == R.id.imgStartDate)
				{
					dialog.findViewById(R.id.btnSet).setTag(mView.findViewById(R.id.txtStartDate));
				}
				else
				{
					dialog.findViewById(R.id.btnSet).setTag(mView.findViewById(R.id.txtEndDate));
				}

				dialog.show();
				break;

			case R.id.btnSet:
				// The dialog field still holds the dialog that was opened for this button.
				DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
				Calendar calendar2 = Calendar.getInstance();
				// The calendar starts at the current moment, so only the date is replaced here,
				// and the time is set below depending on which field is the target.
				calendar2.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				calendar2.set(Calendar.MONTH, datePicker.getMonth());
				calendar2.set(Calendar.YEAR, datePicker.getYear());

				EditText dateField = (EditText) v.getTag();
				dateField.setText(AppUtils.formatDate(calendar2.getTime()));

				// Example: picking the same day for both fields gives a range from 00:00:00.000 to
				// 23:59:59.999 of that day, so the whole day is included.
				if (dateField.getId() == R.id.txtStartDate)
				{
					calendar2.set(Calendar.HOUR_OF_DAY, 0);
					calendar2.set(Calendar.MINUTE, 0);
					calendar2.set(Calendar.SECOND, 0);
					calendar2.set(Calendar.MILLISECOND, 0);
					startDate.setTime(calendar2.getTimeInMillis());
				}
				else
				{
					calendar2.set(Calendar.HOUR_OF_DAY, 23);
					calendar2.set(Calendar.MINUTE, 59);
					calendar2.set(Calendar.SECOND, 59);
					calendar2.set(Calendar.MILLISECOND, 999);
					endDate.setTime(calendar2.getTimeInMillis());
				}

				// Dismissing triggers onDismiss, which re-enables the fields and clears the dialog
				// reference.
				dialog.dismiss();
				break;

			case R.id.btnSearch:
				// Marks a report as opened before switching fragments, and onStart clears the flag
				// when this fragment starts again.
				getMainActivity().setReportOpened(true);
				Fragment fragment = new InventoryReportFragment();
				Bundle bundle = new Bundle();
				// Passes the mode argument through unchanged, so this fragment needs arguments
				// that contain it.
				bundle.putInt("mode", getArguments().getInt("mode"));
				bundle.putLong("start", startDate.getTime());
				bundle.putLong("end", endDate.getTime());
				// Entry 0 is the localized "all" label, so that text is sent when the first entry
				// is selected.
				bundle.putString("category", "" + categorySpinner.getSelectedItem());
				fragment.setArguments(bundle);
				AppUtils.showFragment(getMainActivity(), fragment, "report");
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewCreated = true;

		// The view is built only once, and later calls reuse it, keeping the chosen dates and
		// category.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.report, null);

			Calendar calendar = Calendar.getInstance();

			// Both bounds start on today: endDate is set to 23:59:59.999, and then the same
			// calendar is reset to 00:00:00.000 for startDate.
			endDate = new Date();
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			endDate.setTime(calendar.getTimeInMillis());

			startDate = new Date();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startDate.setTime(calendar.getTimeInMillis());

			startDateField = (EditText) mView.findViewById(R.id.txtStartDate);
			// Both fields show today's date, taken from the calendar that is now at midnight.
			startDateField.setText(AppUtils.formatDate(calendar.getTime()));
			endDateField = (EditText) mView.findViewById(R.id.txtEndDate);
			endDateField.setText(AppUtils.formatDate(calendar.getTime()));
			mView.findViewById(R.id.imgStartDate).setOnClickListener(this);
			mView.findViewById(R.id.imgEndDate).setOnClickListener(this);
			mView.findViewById(R.id.btnSearch).setOnClickListener(this);

			categorySpinner = (Spinner) mView.findViewById(R.id.spCategory);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList());
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Entry 0 is the "all" label, followed by each category name in the order the query
			// returns them.
			spinnerArrayAdapter.add(getString(R.string.all));

			Cursor cur = null;

			// Query failures are ignored, which leaves only the "all" entry. The cursor is closed
			// in any case, with close errors ignored.
			try
			{
				cur = DatabaseHelper.getInstance(getActivity()).getDatabase().query("category", new String[] { "name" }, null, null, null, null, null);

				while (cur.moveToNext())
				{
					spinnerArrayAdapter.add(cur.getString(cur.getColumnIndex("name")));
				}
			}
			catch (Exception ex)
			{

			}
			finally
			{
				try
				{
					cur.close();
				}
				catch (Exception ex)
				{

				}
			}

			categorySpinner.setAdapter(spinnerArrayAdapter);
			categorySpinner.setSelection(0);
			startDateField.setOnFocusChangeListener(this);
			endDateField.setOnFocusChangeListener(this);
			categorySpinner.requestFocus();
		}
		else
		{
			// A reused view may still be attached to its old container, and it must be detached
			// before the framework attaches it again.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}

		// Runs on every view creation, including when the view is reused.
		new ReportPrefetcher(this).start();

		AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_REPORT);

		return mView;
	}

	@Override
	public void onDestroy()
	{
		// Destroys the banner AdView if the ad container holds one, after checking the view, the
		// container and its child count.
		if (mView != null && mView.findViewById(R.id.adContainer) != null && ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildCount() > 0)
		{
			((AdView) ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildAt(0)).destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Undoes what opening a picker changed: focus returns to the spinner, both date fields are
		// enabled, and the dialog is cleared so the next focus can open a picker.
		categorySpinner.requestFocus();
		startDateField.setEnabled(true);
		endDateField.setEnabled(true);
		this.dialog = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Opens a picker for the focused field only when no dialog is open, and disables both date
		// fields until it is dismissed.
		if (!viewCreated && hasFocus && dialog == null)
		{
			dialog = new AppCompatDialog(getActivity());
			dialog.setContentView(R.layout.datetime);
			dialog.setOnDismissListener(this);
			Calendar calendar = Calendar.getInstance();
			((DatePicker) dialog.findViewById(R.id.date_picker)).init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
			dialog.findViewById(R.id.time_picker).setVisibility(View.GONE);
			dialog.findViewById(R.id.btnSet).setOnClickListener(this);
			dialog.findViewById(R.id.btnSet).setTag(v);
			dialog.show();
			startDateField.setEnabled(false);
			endDateField.setEnabled(false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Hides the menu and the action button while this screen is visible.
		getMainActivity().setReportOpened(false);
		getMainActivity().setMenuVisible(false);
		getMainActivity().setActionButtonVisible(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Shows the menu and the action button again when this screen stops.
		getMainActivity().setMenuVisible(true);
		getMainActivity().setActionButtonVisible(true);
	}
}
