/*
 * Lets the user browse the device's folders and save a copy of a file into a chosen folder under a
 * chosen name. Without a "filename" argument it backs up the inventory.db database and adds a .db
 * suffix if the name lacks one. With that argument it copies the named file out of the app's files
 * directory, and deletes that file when the user cancels or backs out at the root. The TextView
 * pathView holds the current directory, always ending in "/". Every navigation step, back-press
 * and save path is rebuilt from its text plus the filename field. Saving over an existing file
 * first asks for confirmation, handled by this fragment's dialog click method.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.sdpmobile.inventorymanagement.R;
import app.adapter.FileListAdapter;
import app.data.AppConstants;
import app.util.AppUtils;

/**
 * Display backup fragment
 */
public class BackupFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    private ListView listView;
    private FileListAdapter fileAdapter;
    private View mView;
    private EditText filenameInput;
    /**
     * Text is the directory currently listed, given a trailing slash by showDirectory; back
     * navigation and both save paths are derived from it, so it acts as the screen's only record
     * of the current folder.
     */
    TextView pathView;

    /**
     * Copies either the file named by the "filename" argument, taken from the files directory, or
     * the database file to filepath, then reports success. Any exception from the copy produces
     * the single failure message instead.
     */
    private void saveBackup(String filepath) {
        try {
            if (getArguments() != null && getArguments().containsKey("filename")) {
                AppUtils.copyFile(getMainActivity().getFilesDir().getAbsolutePath() + "/" + getArguments().getString("filename"), filepath);
                AppUtils.showMessageDialog(getMainActivity(), getString(R.string.file_saved));
            } else {
                File source = getMainActivity().getDatabasePath("inventory.db");
                AppUtils.copyFile(source.getAbsolutePath(), filepath);
                AppUtils.showMessageDialog(getMainActivity(), getString(R.string.backup_finished));
            }
        } catch (Exception e) {
            AppUtils.showMessageDialog(getMainActivity(), getString(R.string.unable_to_backup));
        }
    }

    /**
     * Replaces the list with the contents of path and shows path in the header. A missing trailing
     * slash is added first, so "/data/x" becomes "/data/x/". At every folder except "/", a "../"
     * entry is put first for going up.
     */
    @SuppressLint("DefaultLocale")
    final void showDirectory(String path) {
        fileAdapter.clear();

        if (path.charAt(path.length() - 1) != '/') {
            path += "/";
        }
        pathView.setText(path);

        if (!path.equals("/")) {
            fileAdapter.add(new File(path, "../"));
        }

        File folder = new File(path);
        // listFiles returns null when the folder can't be read or isn't a directory, so the list
        // then holds only the parent entry.
        File[] arr = folder.listFiles();

        if (arr != null && arr.length > 0) {
            // The suffix test ignores case, so "stock.DB" is listed, while a file name shorter
            // than three characters skips the test and is dropped.
            for (int i = 0; i < arr.length; i++) {
                // list folders and files ending with ".db"
                if (!arr[i].isFile()
                        || arr[i].getName().equalsIgnoreCase("..")
                        || (arr[i].getName().length() < 3 ? false :
                        arr[i].getName().substring(arr[i].getName().length() - 3).equalsIgnoreCase(".db"))) {
                    fileAdapter.add(arr[i]);
                }
            }
        }
        // Sorting runs once after all adds, then a single notify redraws the list.
        fileAdapter.sort(new FileComparator(this));
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when back moved up one folder. Returns false, leaving back to the caller, at
     * "/" or before the path view exists. At the root, any file named by the argument is deleted
     * first.
     */
    @Override
    public boolean onBackPressed() {
        if (pathView != null && pathView.getText() != null) {
            if (pathView.getText().toString().equals("/")) {
                if (getArguments() != null && getArguments().containsKey("filename")) {
                    File temp = new File(getMainActivity().getFilesDir() + "/" + getArguments().getString("filename"));
                    temp.delete();
                }
                return false;
            } else {
                String path = pathView.getText().toString();
                // Example: "/sdcard/Download/" loses its slash to "/sdcard/Download", then is cut
                // after the last slash to "/sdcard/".
                path = path.substring(0, path.length() - 1);
                path = path.substring(0, path.lastIndexOf("/") + 1);
                showDirectory(path);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the overwrite confirmation; only Yes saves, and No just lets the dialog close. The
     * target path is rebuilt here from the header and filename field rather than passed in, using
     * the same suffix rule as the Save button.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String path = pathView.getText().toString() + filenameInput.getText().toString();
            // The .db suffix is added only for database backups, and only when missing in any
            // case: "Backup_1" becomes "Backup_1.db" while "old.DB" stays.
            if ((getArguments() == null || !getArguments().containsKey("filename")) &&
                    (path.length() <= 3 || !path.substring(path.length() - 3).equalsIgnoreCase(".db"))) {
                path += ".db";
            }
            saveBackup(path);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        AlertDialog dialog;
        switch (v.getId()) {
            // Cancel deletes the passed-in file when there is one, then leaves by popping the back
            // stack.
            case R.id.btnCancel:
                if (getArguments() != null && getArguments().containsKey("filename")) {
                    File temp = new File(getMainActivity().getFilesDir() + "/" + getArguments().getString("filename"));
                    temp.delete();
                }
                getFragmentManager().popBackStack();
                break;
            case R.id.btnNewFolder:
                View view = getActivity().getLayoutInflater().inflate(R.layout.create_folder, null);
                final TextView folderNameInput = (TextView) view.findViewById(R.id.txtFolderName);

                // The Save button gets no listener here; the show listener receives the dialog and
                // the name field so it can handle the button once it exists.
                dialog = new AlertDialog.Builder(getActivity()).setView(view)
                        .setTitle(R.string.create_folder).setPositiveButton(
                                getString(R.string.save), null)
                        .setNegativeButton(getString(R.string.cancel), null).create();
                dialog.setOnShowListener(new FolderDialogShowListener(this, dialog, folderNameInput));
                dialog.show();
                break;

            case R.id.btnSave:
                // An empty filename shows an error on the field and saves nothing.
                if (filenameInput.getText().length() == 0) {
                    filenameInput.setError(getString(R.string.please_enter_filename));
                    return;
                }

                String path = pathView.getText().toString() + filenameInput.getText().toString();
                if ((getArguments() == null || !getArguments().containsKey("filename")) &&
                        (path.length() <= 3 || !path.substring(path.length() - 3).equalsIgnoreCase(".db"))) {
                    path += ".db";
                }
                File file = new File(path);

                // An existing target needs confirmation, and both of its buttons route to
                // onClick(DialogInterface, int). A new target is saved at once.
                if (file.exists()) {
                    dialog = AppUtils.buildAlertDialog(getMainActivity(),
                            file.getName() + " " + getString(R.string.overwrite_confirmation));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.yes), this);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.no), this);
                } else {
                    saveBackup(path);
                    return;
                }
                dialog.show();
                break;
        }
    }

    /**
     * Builds the view once and caches it in mView. Later calls detach the cached view from its old
     * parent, since a view can have only one parent, and reuse it with its current folder and
     * filename.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.backup, null);
            pathView = (TextView) mView.findViewById(R.id.txtPath);
            listView = (ListView) mView.findViewById(android.R.id.list);

            filenameInput = (EditText) mView.findViewById(R.id.txtFilename);
            // Default name: "Backup_" plus the formatted current date-time with its last six
            // characters cut, ".db" appended, and all slashes removed so the name holds no path
            // separator.
            String date = "Backup_"
                    + AppUtils.formatDateTime(new Date());
            date = date.substring(0, date.length() - 6) + ".db";
            date = date.replaceAll("/", "");

            // A passed-in filename becomes the suggested name instead.
            if (getArguments() != null && getArguments().containsKey("filename"))
                filenameInput.setText(getArguments().getString("filename"));
            else
                filenameInput.setText(date);

            mView.findViewById(R.id.btnCancel).setOnClickListener(this);
            mView.findViewById(R.id.btnSave).setOnClickListener(this);
            mView.findViewById(R.id.btnNewFolder).setOnClickListener(this);
            fileAdapter = new FileListAdapter(getActivity(),
                    new ArrayList<File>());

            listView.setAdapter(fileAdapter);
            listView.setOnItemClickListener(this);

            // Starts in "/sdcard/" when it exists and is writable, otherwise in the app's files
            // directory.
            File folder = new File("/sdcard/");
            if (folder.exists() && folder.canWrite())
                showDirectory("/sdcard/");
            else
                showDirectory(getMainActivity().getFilesDir().getAbsolutePath());
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        // The banner ad is loaded on every call, including when the cached view is reused.
        AppConstants.loadBannerAd(getMainActivity(), mView, AppConstants.AD_BACKUP);
        return mView;
    }

    /**
     * Destroys the ad view held as the first child of the ad container, if there is one, before
     * the fragment goes.
     */
    @Override
    public void onDestroy() {
        if (mView != null && mView.findViewById(R.id.adContainer) != null && (((ViewGroup) mView.findViewById(R.id.adContainer))
                .getChildCount()) > 0) {
            ((AdView) ((ViewGroup) mView.findViewById(R.id.adContainer))
                    .getChildAt(0)).destroy();
        }
        super.onDestroy();
    }

    /**
     * For the ".." entry, File drops the slash of "../". So for "/sdcard/Download/" the entry's
     * parent is "/sdcard/Download", and cutting after its last slash gives "/sdcard/". A folder is
     * opened with a slash added. A file's name is copied into the filename field as the save
     * target.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final File selectedItem = fileAdapter.getItem(position);
        if (selectedItem.getName().equals("..")) { // move to parent directory
            String parentPath = selectedItem.getParent();
            parentPath = parentPath.substring(0,
                    parentPath.lastIndexOf("/") + 1);
            showDirectory(parentPath);
        } else if (selectedItem.isDirectory()) { // move to child
            showDirectory(selectedItem.getAbsolutePath() + "/");
        } else {
            filenameInput.setText(selectedItem.getName());
        }
    }

    /**
     * While this screen is started, the main menu is hidden and the drawer disabled; onStop
     * restores both.
     */
    @Override
    public void onStart() {
        super.onStart();
        getMainActivity().setMenuVisible(false);
        getMainActivity().setDrawerEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().setMenuVisible(true);
        getMainActivity().setDrawerEnabled(true);
    }
}
