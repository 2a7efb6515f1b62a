// Stand-in for Google Drive's "save to Drive" screen: a file name field and a Save button that
// puts the new contents' temp file into the Drive folder under that name. Back cancels and
// throws the temp file away.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CreateFileActivity extends Activity {

    static final String EXTRA_CONTENTS_FILE = "contents_file";
    static final String EXTRA_MIME_TYPE = "mime_type";

    private static final String DEFAULT_FILE_NAME = "inventory.db";

    private EditText nameInput;
    private String contentsFileName;
    private boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentsFileName = getIntent().getStringExtra(EXTRA_CONTENTS_FILE);
        if (contentsFileName != null && contentsFileName.indexOf('/') >= 0) {
            contentsFileName = null;
        }
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        String mimeType = getIntent().getStringExtra(EXTRA_MIME_TYPE);
        title.setText(mimeType == null ? "Save to Drive" : "Save to Drive (" + mimeType + ")");
        layout.addView(title);

        nameInput = new EditText(this);
        nameInput.setTag("file_name");
        nameInput.setSingleLine(true);
        nameInput.setHint("File name");
        nameInput.setText(DEFAULT_FILE_NAME);
        layout.addView(nameInput);

        Button saveButton = new Button(this);
        saveButton.setTag("save");
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);

        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Cancelled: the unsaved contents are not kept.
        if (isFinishing() && !saved && contentsFileName != null && Drive.isTempName(contentsFileName)) {
            new File(Drive.folder(this), contentsFileName).delete();
        }
        super.onDestroy();
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        if (!Drive.isFileName(name)) {
            nameInput.setError("Enter a file name without '/' that does not start with '.'");
            return;
        }
        File folder = Drive.folder(this);
        File target = new File(folder, name);
        try {
            if (contentsFileName == null) {
                new FileOutputStream(target).close();
            } else {
                File source = new File(folder, contentsFileName);
                if (!source.isFile()) {
                    throw new IOException("the contents to save are gone");
                }
                // Saving a file onto itself leaves it as it is.
                if (!source.getCanonicalFile().equals(target.getCanonicalFile())) {
                    copy(source, target);
                }
                // New contents live in a temp file that is used up by saving; contents opened
                // from an existing file stay where they are.
                if (Drive.isTempName(contentsFileName)) {
                    source.delete();
                }
            }
        } catch (IOException e) {
            nameInput.setError("Could not save: " + e.getMessage());
            return;
        }
        saved = true;
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivity.EXTRA_RESPONSE_DRIVE_ID, new DriveId(name)));
        finish();
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
