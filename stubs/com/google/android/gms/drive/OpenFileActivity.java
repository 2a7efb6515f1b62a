// Stand-in for Google Drive's file picker: lists the files in the Drive folder (unsaved temp
// contents left out); picking one answers its DriveId under "response_drive_id".
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpenFileActivity extends Activity {

    static final String EXTRA_MIME_TYPES = "mime_types";
    static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Open from Drive (" + String.join(", ", getIntent().getStringArrayExtra(EXTRA_MIME_TYPES)) + ")");
        layout.addView(title);

        ListView list = new ListView(this);
        list.setTag("files");
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listFiles()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_DRIVE_ID, new DriveId(name)));
                finish();
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(layout);
    }

    /**
     * Every file is listed whatever its MIME type, and the types only show in the title, unlike
     * Drive's picker, which shows only files of the requested types.
     */
    private List<String> listFiles() {
        List<String> names = new ArrayList<String>();
        File[] files = Drive.folder(this).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !Drive.isTempName(file.getName())) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }
}
