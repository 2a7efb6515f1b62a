// Stand-in for Google Drive's Drive entry point: here "Drive" is the folder Drive/ in the app's
// files dir, found through the GoogleApiClient's Context. Also holds the small helpers the other
// Drive stand-ins share.
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;

public final class Drive {

    public static final DriveApi DriveApi = new DriveApi();
    public static final Object API = "Drive.API";

    private static final String FOLDER_NAME = "Drive";

    private Drive() {
    }

    /** The Drive folder of the app, created if missing. */
    static File folder(Context context) {
        File folder = new File(context.getFilesDir(), FOLDER_NAME);
        folder.mkdirs();
        return folder;
    }

    /** Names starting with a dot are new contents not yet saved; the picker does not show them. */
    static boolean isTempName(String name) {
        return name.startsWith(".");
    }
}
