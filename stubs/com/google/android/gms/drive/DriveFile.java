// Stand-in for Google Drive's DriveFile: one named file in the Drive folder, opened as
// DriveContents over a connected client.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {

    public interface DownloadProgressListener {

        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final String name;

    DriveFile(String name) {
        this.name = name;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        DriveApi.DriveContentsResult result;
        File file = new File(Drive.folder(client.getContext()), name);
        if (!client.isConnected()) {
            result = new DriveApi.DriveContentsResult(new Status(DriveApi.STATUS_FAILED, "GoogleApiClient is not connected"), null);
        } else if (!file.isFile()) {
            result = new DriveApi.DriveContentsResult(new Status(DriveApi.STATUS_FAILED, "No such file in Drive: " + name), null);
        } else {
            // The file is local, so it is "downloaded" at once.
            result = new DriveApi.DriveContentsResult(new Status(DriveApi.STATUS_SUCCESS, "OK"), new DriveContents(file));
        }
        return new PendingResult<DriveApi.DriveContentsResult>(result);
    }
}
