/*
 * Restores the app's inventory.db from downloaded Drive contents. The data is first copied to a
 * temporary file and checked. The database helper is then closed, the file is copied over the live
 * database, and the helper is reopened. A failed status shows a Snackbar, and any later error
 * shows a message dialog.
 */
package app.backup;

import android.support.design.widget.Snackbar;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.data.DatabaseHelper;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

final class DriveRestoreCallback implements ResultCallback<DriveApi.DriveContentsResult>
{
	final SettingsFragment	fragment;

	DriveRestoreCallback(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result)
	{
		if (!result.getStatus().isSuccess())
		{
			Snackbar.make(fragment.mView, result.getStatus().getStatusMessage(), Snackbar.LENGTH_SHORT).show();
			return;
		}

		DriveContents driveContents = result.getDriveContents();
		InputStream is = null;
		FileOutputStream fos = null;

		try
		{
			is = driveContents.getInputStream();

			int read = 0;
			// Copies in 1024-byte chunks into a new temp file until read returns -1.
			byte[] bytes = new byte[1024];
			File file = File.createTempFile("tmp", "abc");
			fos = new FileOutputStream(file);

			while ((read = is.read(bytes)) >= 0)
			{
				fos.write(bytes, 0, read);
			}

			// make sure the downloaded file is a readable database before replacing the current one
			DatabaseHelper.checkDatabaseFile(file.getAbsolutePath());
			// The helper is closed before the copy so the live file is not held open while it is
			// replaced, and reopened afterwards so queries read the restored data.
			DatabaseHelper.getInstance(fragment.getActivity()).close();
			AppUtils.copyFile(file.getAbsolutePath(), fragment.getMainActivity().getDatabasePath("inventory.db").getAbsolutePath());
			file.delete();
			DatabaseHelper.getInstance(fragment.getActivity()).reopen();
			AppUtils.showMessageDialog(fragment.getMainActivity(), fragment.getString(R.string.restore_finished));
		}
		catch (Exception e)
		{
			// Both the check and the copy report failures here, and the dialog shows the exception
			// message.
			AppUtils.showMessageDialog(fragment.getMainActivity(), "" + e.getMessage());
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (Exception ex)
			{
			}

			try
			{
				fos.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
}
