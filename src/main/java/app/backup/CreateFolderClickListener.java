/*
 * Handles the create button of the new-folder dialog: it checks the name, creates the folder under
 * the directory in the owner's path field, then refreshes the listing and closes the dialog on
 * success, or leaves it open with a Snackbar otherwise.
 */
package app.backup;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.File;

import net.sdpmobile.inventorymanagement.R;

class CreateFolderClickListener implements View.OnClickListener {
    final FolderDialogShowListener holder;

    CreateFolderClickListener(FolderDialogShowListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.folderNameView.getText().length() == 0) {
            holder.folderNameView.setError(holder.owner.getString(R.string.please_enter_folder_name));
        } else {
            // Path text and name are joined with no separator, so the path must end in one; e.g.
            // a/b/ plus new gives a/b/new.
            File folder = new File(holder.owner.pathView.getText().toString() + holder.folderNameView.getText().toString());
            if (folder.exists()) {
                Snackbar.make(holder.folderNameView, holder.owner.getString(R.string.folder_already_exists), Snackbar.LENGTH_SHORT).show();
            } else {
                try {
                    folder.mkdirs();
                    // Success is judged by checking existence after mkdirs.
                    if (folder.exists()) {
                        holder.owner.showDirectory(holder.owner.pathView.getText().toString());
                        holder.dialog.dismiss();
                        return;
                    }
                    Snackbar.make(holder.folderNameView, holder.owner.getString(R.string.unable_to_create_folder), Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Snackbar.make(holder.folderNameView, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
