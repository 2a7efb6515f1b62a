// Stand-in for Google Drive's OpenFileActivityBuilder: builds an IntentSender that starts this
// package's OpenFileActivity, a picker over the files in the Drive folder.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    private static final int PENDING_INTENT_REQUEST_CODE = 0xD02;

    private String[] mimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        Context context = client.getContext();
        Intent intent = new Intent(context, OpenFileActivity.class);
        intent.putExtra(OpenFileActivity.EXTRA_MIME_TYPES, mimeTypes);
        return PendingIntent.getActivity(context, PENDING_INTENT_REQUEST_CODE, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
