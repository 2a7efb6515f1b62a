/*
 * Holds what the unit save handler needs. Once the dialog is shown, it puts that handler on the
 * Save button.
 */
package app.backup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class UnitDialogShowListener implements DialogInterface.OnShowListener {
    final View view;
    final UnitFragment fragment;
    final String originalName;
    final AlertDialog dialog;

    UnitDialogShowListener(UnitFragment fragment, AlertDialog dialog, View view,
                           String originalName) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.view = view;
        this.originalName = originalName;
    }

    /**
     * The button exists only after show. Setting its click listener replaces the dialog's own, so
     * the dialog stays open until the save handler dismisses it.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Button btnSave = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnSave.setOnClickListener(new UnitSaveListener(this));
    }

}
