/*
 * Handles the result of a request for new Drive contents by filling them with the app's
 * inventory.db database file and then launching Drive's create-file screen to save it. A failed
 * status, or any exception along the way, shows a Snackbar on the settings fragment's view
 * instead. The request code REQUEST_CODE_BACKUP routes that screen's result back to the main
 * activity.
 */
package app.backup;

import android.content.IntentSender;
import android.support.design.widget.Snackbar;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.CreateFileActivityBuilder;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.FileInputStream;
import java.io.OutputStream;

final class DriveBackupCallback implements ResultCallback<DriveApi.DriveContentsResult>
{
	final SettingsFragment	fragment;

	DriveBackupCallback(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result)
	{
		try
		{
			if (!result.getStatus().isSuccess())
			{
				Snackbar.make(fragment.mView, result.getStatus().getStatusMessage(), Snackbar.LENGTH_SHORT).show();
				return;
			}

			// The metadata marks the upload as an SQLite database file.
			MetadataChangeSet.Builder metadataChangeSet = new MetadataChangeSet.Builder();
			metadataChangeSet.setMimeType("application/x-sqlite3");
			MetadataChangeSet changeSet = metadataChangeSet.build();
			DriveContents driveContents = result.getDriveContents();
			OutputStream outputStream = driveContents.getOutputStream();
			FileInputStream is = null;

			try
			{
				is = new FileInputStream(fragment.getMainActivity().getDatabasePath("inventory.db").getAbsolutePath());

				// Copies in 1024-byte chunks until read returns -1 at end of file.
				int read = 0;
				byte[] bytes = new byte[1024];

				while ((read = is.read(bytes)) >= 0)
				{
					outputStream.write(bytes, 0, read);
				}
			}
			finally
			{
				// Both streams are closed, with close errors ignored, so the copy is complete
				// before the contents are handed to the builder below.
				try
				{
					is.close();
				}
				catch (Exception ex)
				{
				}

				try
				{
					outputStream.close();
				}
				catch (Exception ex)
				{
				}
			}

			CreateFileActivityBuilder intentBuilder = Drive.DriveApi.newCreateFileActivityBuilder();
			intentBuilder.setInitialMetadata(changeSet);
			intentBuilder.setInitialDriveContents(driveContents);
			IntentSender sender = intentBuilder.build(fragment.getMainActivity().getGoogleApiClient());
			// The request code the activity receives with the result.
			fragment.getMainActivity().startIntentSenderForResult(sender, SettingsFragment.REQUEST_CODE_BACKUP, null, 0, 0, 0);
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Concatenating with an empty string still gives text when the exception message is
			// null.
			Snackbar.make(fragment.mView, "" + ex.getMessage(), Snackbar.LENGTH_SHORT).show();
		}
	}
}
