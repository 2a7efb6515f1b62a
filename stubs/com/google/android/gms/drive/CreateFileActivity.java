// Stand-in for Google Drive's "save to Drive" screen: a file name field and a Save button that
// puts the new contents' temp file into the Drive folder under that name.
package com.google.android.gms.drive;

import android.app.Activity;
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

public class CreateFileActivity extends Activity implements View.OnClickListener {

    static final String EXTRA_CONTENTS_FILE = "contents_file";
    static final String EXTRA_MIME_TYPE = "mime_type";

    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Save to Drive (" + getIntent().getStringExtra(EXTRA_MIME_TYPE) + ")");
        layout.addView(title);

        nameInput = new EditText(this);
        nameInput.setTag("file_name");
        // The name field always starts as inventory.db in this stub, while Drive's own screen
        // starts from the title given in the initial metadata.
        nameInput.setText("inventory.db");
        layout.addView(nameInput);

        Button saveButton = new Button(this);
        saveButton.setTag("save");
        saveButton.setText("Save");
        saveButton.setOnClickListener(this);
        layout.addView(saveButton);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        File folder = Drive.folder(this);
        File contents = new File(folder, getIntent().getStringExtra(EXTRA_CONTENTS_FILE));
        try {
            InputStream in = new FileInputStream(contents);
            OutputStream out = new FileOutputStream(new File(folder, nameInput.getText().toString()));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            nameInput.setError("Could not save: " + e.getMessage());
            return;
        }
        contents.delete();
        setResult(RESULT_OK);
        finish();
    }
}
