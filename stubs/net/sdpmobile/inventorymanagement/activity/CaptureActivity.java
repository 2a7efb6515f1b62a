// Stand-in for the camera barcode scanner: there is no camera here, so the code is typed into a
// field and OK answers it under "result", as a scan would.
package net.sdpmobile.inventorymanagement.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        codeInput = new EditText(this);
        codeInput.setTag("code");
        codeInput.setSingleLine(true);
        codeInput.setHint("Type the barcode");
        layout.addView(codeInput);

        Button okButton = new Button(this);
        okButton.setTag("ok");
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (code.isEmpty()) {
                    codeInput.setError("Type a code first");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("result", code));
                finish();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
    }
}
