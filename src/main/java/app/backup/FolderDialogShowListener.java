/*
 * Attaches CreateFolderClickListener to the folder dialog's positive button once the dialog is
 * shown, when getButton can return it; replacing the default listener keeps the dialog open until
 * a folder is actually created.
 */
package app.backup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

class FolderDialogShowListener implements DialogInterface.OnShowListener {
    final TextView folderNameView;
    final AlertDialog dialog;
    final BackupFragment owner;

    FolderDialogShowListener(BackupFragment owner, AlertDialog dialog, TextView folderNameView) {
        this.owner = owner;
        this.dialog = dialog;
        this.folderNameView = folderNameView;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new CreateFolderClickListener(this));
    }
}
