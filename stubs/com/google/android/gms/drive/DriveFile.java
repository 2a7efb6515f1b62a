// Stand-in for Google Drive's DriveFile: one named file in the Drive folder, opened as
// DriveContents.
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
        if (mode != DriveContents.MODE_READ_ONLY && mode != DriveContents.MODE_WRITE_ONLY && mode != DriveContents.MODE_READ_WRITE) {
            result = failure("Invalid open mode " + mode);
        } else if (!Drive.isFileName(name) || !file.isFile()) {
            result = failure("No such file in Drive: " + name);
        } else {
            // The file is local, so it is "downloaded" at once.
            if (listener != null) {
                listener.onProgress(file.length(), file.length());
            }
            result = new DriveApi.DriveContentsResult(new Status(DriveApi.STATUS_SUCCESS, "OK"), new DriveContents(file, mode));
        }
        return new PendingResult<DriveApi.DriveContentsResult>(result);
    }

    private static DriveApi.DriveContentsResult failure(String message) {
        return new DriveApi.DriveContentsResult(new Status(DriveApi.STATUS_FAILED, message), null);
    }
}
