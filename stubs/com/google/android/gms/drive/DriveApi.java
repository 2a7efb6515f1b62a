// Stand-in for Google Drive's DriveApi: new contents are a new temp file in the Drive folder, and
// the builders lead to the create/open stand-in activities of this package.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {

    static final int STATUS_SUCCESS = 0;
    static final int STATUS_FAILED = 1;

    public static class DriveContentsResult {

        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        public Status getStatus() {
            return status;
        }

        /** The contents, or null when the status is not a success. */
        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    DriveApi() {
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        DriveContentsResult result;
        try {
            File temp = File.createTempFile(".new-", ".tmp", Drive.folder(client.getContext()));
            result = new DriveContentsResult(new Status(STATUS_SUCCESS, "OK"), new DriveContents(temp));
        } catch (IOException e) {
            result = new DriveContentsResult(new Status(STATUS_FAILED, "Could not create Drive contents: " + e.getMessage()), null);
        }
        return new PendingResult<DriveContentsResult>(result);
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }
}
