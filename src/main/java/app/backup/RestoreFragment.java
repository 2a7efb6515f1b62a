package app.backup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import app.adapter.FileListAdapter;
import app.data.AppConstants;
import app.data.DatabaseHelper;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

/**
 * File browser that lists ".db" files for restore, or "xls" files when the isImport argument is
 * true.
 */
public class RestoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener
{
	private TextView		pathView;
	private ListView		fileList;
	private FileListAdapter	adapter;
	private View			mView;
	private File			selectedFile;

	private void loadDirectory(String path)
	{
		adapter.clear();

		// The path must not be empty. The trailing '/' is needed because onBackPressed strips one
		// character and then cuts after the last '/'.
		if (path.charAt(path.length() - 1) != '/')
		{
			// path doesn't have / in the end, so add it
			path += "/";
		}

		pathView.setText(path);

		// The "../" entry is named "..", which onItemClick treats as going up.
		if (!path.equals("/"))
		{
			// not in the root directory so show ../, we will use .. to put in
			// the parent directory
			adapter.add(new File(path, "../"));
		}

		// listFiles returns null for a path that is not a readable directory, and then only "../"
		// is shown.
		File[] files = new File(path).listFiles();

		if (files != null)
		{
			if (files.length > 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].isFile())
					{
						// only files with the expected extension are listed
						if (!files[i].getName().equalsIgnoreCase(".."))
						{
							// This compares the last three characters. "stock.db" ends in ".db"
							// and "list.xls" ends in "xls". Names shorter than three characters
							// are skipped.
							if (files[i].getName().length() < 3 || !files[i].getName().substring(files[i].getName().length() - 3).equalsIgnoreCase(getArguments() != null && getArguments().getBoolean("isImport") ? "xls" : ".db"))
							{
								continue;
							}
						}
					}

					adapter.add(files[i]);
				}
			}
		}

		adapter.sort(new FileNameComparator(this));

		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBackPressed()
	{
		if (pathView == null || pathView.getText() == null)
		{
			return false;
		}

		// Example: "/sdcard/Backups/" loses its slash to become "/sdcard/Backups", then is cut
		// after the last '/' to give "/sdcard/".
		if (pathView.getText().toString().equals("/"))
		{
			// we are in the root directory, so use the back button normally
			return false;
		}
		else
		{
			// not in the root directory, so get path of your "current
			// directory"
			String path = pathView.getText().toString();
			// substring it, to cut the / in the end of the path name
			path = path.substring(0, path.length() - 1);
			// get the path of the previous dir in the current dir
			path = path.substring(0, path.lastIndexOf("/") + 1);
			// load the previous directory
			loadDirectory(path);
			// back press was handled here
			return true;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			try
			{
				// The check throws if the file is not a database, before the live one is
				// closed and overwritten. The helper is closed before the copy and reopened after.
				DatabaseHelper.checkDatabaseFile(selectedFile.getAbsolutePath());
				DatabaseHelper.getInstance(getActivity()).close();
				AppUtils.copyFile(selectedFile.getAbsolutePath(), getMainActivity().getDatabasePath("inventory.db").getAbsolutePath());
				DatabaseHelper.getInstance(getActivity()).reopen();
				AppUtils.showMessageDialog(getMainActivity(), getString(R.string.restore_finished));
			}
			catch (Exception ex)
			{
				AppUtils.showMessageDialog(getMainActivity(), "" + ex.getMessage());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.restore, null);
			pathView = (TextView) mView.findViewById(R.id.txtPath);
			fileList = (ListView) mView.findViewById(android.R.id.list);
			adapter = new FileListAdapter(getActivity(), new ArrayList());
			fileList.setAdapter(adapter);
			fileList.setOnItemClickListener(this);
			File sdcard = new File("/sdcard/");

			// Starts in /sdcard/ when it is writable, otherwise in the app's private files
			// directory.
			if (sdcard.exists() && sdcard.canWrite())
			{
				loadDirectory("/sdcard/");
			}
			else
			{
				loadDirectory(getMainActivity().getFilesDir().getAbsolutePath());
			}
		}
		else
		{
			ViewGroup parent = (ViewGroup) mView.getParent();

			if (parent != null)
			{
				parent.removeView(mView);
			}
		}

		AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_RESTORE);
		return mView;
	}

	@Override
	public void onDestroy()
	{
		if (mView != null && mView.findViewById(R.id.adContainer) != null && ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildCount() > 0)
		{
			((AdView) ((ViewGroup) mView.findViewById(R.id.adContainer)).getChildAt(0)).destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		File file = adapter.getItem(position);

		if (file.getName().equals(".."))
		{
			// For "/sdcard/Backups/..", getParent gives "/sdcard/Backups", and cutting after the
			// last '/' gives "/sdcard/".
			String path = file.getParent();
			path = path.substring(0, path.lastIndexOf("/") + 1);
			loadDirectory(path);
		}
		else
		{
			if (file.isDirectory())
			{
				loadDirectory(file.getAbsolutePath() + "/");
			}
			else
			{
				selectedFile = file;

				// In import mode the file goes to the listener and the screen closes, with no
				// confirmation.
				if (getArguments() != null && getArguments().getBoolean("isImport"))
				{
					if (getMainActivity().getFileSelectionListener() != null)
					{
						getMainActivity().getFileSelectionListener().onFileSelected(file);
					}

					getFragmentManager().popBackStack();
				}
				else
				{
					// For a restore the user is asked first. The answer arrives in onClick, and
					// only the positive button acts.
					AlertDialog dialog = AppUtils.buildAlertDialog(getMainActivity(), getString(R.string.restore_confirmation) + " " + selectedFile.getName() + " ?");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), this);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), this);
					dialog.show();
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		getMainActivity().setActionButtonVisible(false);
		getMainActivity().setMenuVisible(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		getMainActivity().setActionButtonVisible(true);
		getMainActivity().setMenuVisible(true);
	}
}
