// Stand-in for Google Drive's CreateFileActivityBuilder: builds an IntentSender that starts this
// package's CreateFileActivity, which saves the given contents into the Drive folder.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class CreateFileActivityBuilder {

    private static final int PENDING_INTENT_REQUEST_CODE = 0xD01;

    private MetadataChangeSet metadata;
    private DriveContents contents;

    CreateFileActivityBuilder() {
    }

    public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
        this.metadata = metadata;
        return this;
    }

    public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
        this.contents = contents;
        return this;
    }

    /**
     * This stub never checks that the client is connected, unlike Drive's builder, which requires
     * a connected client.
     */
    public IntentSender build(GoogleApiClient client) {
        Context context = client.getContext();
        Intent intent = new Intent(context, CreateFileActivity.class);
        intent.putExtra(CreateFileActivity.EXTRA_CONTENTS_FILE, contents.getFile().getName());
        intent.putExtra(CreateFileActivity.EXTRA_MIME_TYPE, metadata.getMimeType());
        return PendingIntent.getActivity(context, PENDING_INTENT_REQUEST_CODE, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
