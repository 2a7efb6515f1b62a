package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.CreateFileActivity;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.backup.BackupFragment;
import app.backup.RestoreFragment;
import app.backup.SettingsFragment;
import app.data.DatabaseHelper;

public class BackupRestoreTest extends AppTestCase {

    /** Settings, then a backup/restore row, then an item of its "this device / Google Drive" dialog. */
    private void choose(int row, int option) {
        selectOption(R.id.action_settings);
        click(row);
        ListView options = ((AlertDialog) latestDialog()).getListView();
        options.performItemClick(null, option, option);
        idle();
    }

    /** The names a list shows: files, category rows or Drive's file names. */
    private static List<String> rows(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            names.add(row instanceof File ? ((File) row).getName() : row instanceof Cursor ? ((Cursor) row).getString(1) : (String) row);
        }
        return names;
    }

    private void clickRow(AdapterView<?> list, String name) {
        int position = rows(list.getAdapter()).indexOf(name);
        assertTrue(name + " is not listed", position >= 0);
        list.performItemClick(null, position, position);
        idle();
    }

    private List<String> listed() {
        return rows(((ListView) view(android.R.id.list)).getAdapter());
    }

    /** A backup of this app holding the one category given. */
    private File backupFile(File file, String category) {
        file.getParentFile().mkdirs();
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(file, null);
        DatabaseHelper.getInstance(activity).onCreate(other);
        other.setVersion(1);
        other.execSQL("insert into category(name) values(?)", new Object[]{category});
        other.close();
        return file;
    }

    private static List<String> categories(SQLiteDatabase database) {
        List<String> names = new ArrayList<>();
        Cursor cursor = database.rawQuery("select name from category order by name", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /** Back to Settings as a user goes back, then its category screen: the names it lists. */
    private List<String> categoriesOnScreen() {
        for (int i = 0; i < 50 && !(shownFragment() instanceof SettingsFragment); i++) {
            activity.onBackPressed();
            idle();
        }
        click(R.id.txtCategory);
        return rows(((ListView) view(R.id.list)).getAdapter());
    }

    private String startFolder() {
        return new File("/sdcard/").canWrite() ? "/sdcard/" : activity.getFilesDir().getAbsolutePath() + "/";
    }

    private Intent startedDriveScreen() {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    @Test
    public void backupToNewFolder() throws Exception {
        insert("category", "name", "Fruit");
        choose(R.id.txtBackup, 0);
        assertTrue(shownFragment() instanceof BackupFragment);
        assertEquals(startFolder(), ((TextView) view(R.id.txtPath)).getText().toString());
        String folder = "Backups" + System.nanoTime();

        click(R.id.btnNewFolder);
        ((EditText) latestDialog().findViewById(R.id.txtFolderName)).setText(folder);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(latestDialog().isShowing());
        clickRow((ListView) view(android.R.id.list), folder);
        assertEquals(startFolder() + folder + "/", ((TextView) view(R.id.txtPath)).getText().toString());

        type(R.id.txtFilename, "shop");
        click(R.id.btnSave);
        assertEquals(activity.getString(R.string.backup_finished), latestMessage());
        File backup = new File(startFolder() + folder, "shop.db");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(List.of("Fruit"), categories(copy));
        copy.close();
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("inventory.db").toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void backupRefusesEmptyNamesAndAsksBeforeOverwriting() throws Exception {
        choose(R.id.txtBackup, 0);
        List<String> before = listed();

        click(R.id.btnNewFolder);
        AlertDialog folderDialog = (AlertDialog) latestDialog();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.please_enter_folder_name),
                ((EditText) folderDialog.findViewById(R.id.txtFolderName)).getError().toString());
        assertTrue(folderDialog.isShowing());
        folderDialog.dismiss();

        type(R.id.txtFilename, "");
        click(R.id.btnSave);
        assertEquals(activity.getString(R.string.please_enter_filename), ((EditText) view(R.id.txtFilename)).getError().toString());
        assertEquals(before, listed());

        File existing = new File(startFolder(), "old" + System.nanoTime() + ".db");
        Files.write(existing.toPath(), new byte[]{1, 2, 3});
        type(R.id.txtFilename, existing.getName());
        click(R.id.btnSave);
        assertEquals(existing.getName() + " " + activity.getString(R.string.overwrite_confirmation), latestMessage());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, existing.length());
        click(R.id.btnSave);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.backup_finished), latestMessage());
        assertEquals(activity.getDatabasePath("inventory.db").length(), existing.length());
    }

    @Test
    public void restoreFromFolder() throws Exception {
        insert("category", "name", "Current");
        File backup = backupFile(new File(startFolder(), "old" + System.nanoTime() + ".db"), "Old");
        File notes = new File(startFolder(), "notes" + System.nanoTime() + ".txt");
        Files.write(notes.toPath(), "not a backup".getBytes());

        choose(R.id.txtRestore, 0);
        assertTrue(shownFragment() instanceof RestoreFragment);
        assertTrue(listed().contains(backup.getName()));
        assertFalse(listed().contains(notes.getName()));
        clickRow((ListView) view(android.R.id.list), backup.getName());
        assertEquals(activity.getString(R.string.restore_confirmation) + " " + backup.getName() + " ?", latestMessage());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.restore_finished), latestMessage());
        assertEquals(List.of("Old"), categoriesOnScreen());
    }

    @Test
    public void restoreRefusesFileThatIsNotADatabase() throws Exception {
        insert("category", "name", "Current");
        File fake = new File(startFolder(), "fake" + System.nanoTime() + ".db");
        Files.write(fake.toPath(), "this is not an SQLite file, only text that looks long enough".getBytes());

        choose(R.id.txtRestore, 0);
        clickRow((ListView) view(android.R.id.list), fake.getName());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertNotEquals(activity.getString(R.string.restore_finished), latestMessage());
        assertEquals(List.of("Current"), categories(db()));
    }

    @Test
    public void backupToDrive() throws Exception {
        insert("category", "name", "Fruit");
        // A first Settings screen that asked Drive, left for the first screen, must not hear the next connect.
        choose(R.id.txtBackup, 1);
        activity.onBackPressed();
        idle();
        choose(R.id.txtBackup, 1);

        Intent save = startedDriveScreen();
        Activity saveScreen = Robolectric.buildActivity(CreateFileActivity.class, save).setup().get();
        saveScreen.getWindow().getDecorView().findViewWithTag("save").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saveScreen).getResultCode());
        shadowOf(activity).callOnActivityResult(1003, Activity.RESULT_OK, null);
        idle();

        assertEquals(activity.getString(R.string.backup_finished), latestMessage());
        File saved = new File(activity.getFilesDir(), "Drive/inventory.db");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(saved.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(List.of("Fruit"), categories(copy));
        copy.close();
    }

    @Test
    public void restoreFromDrive() throws Exception {
        insert("category", "name", "Current");
        backupFile(new File(activity.getFilesDir(), "Drive/old.db"), "Old");
        choose(R.id.txtRestore, 1);

        // Drive's picker covers the app, which stops until the picked file comes back.
        controller.pause().stop();
        Activity openScreen = Robolectric.buildActivity(OpenFileActivity.class, startedDriveScreen()).setup().get();
        clickRow((ListView) openScreen.getWindow().getDecorView().findViewWithTag("files"), "old.db");
        controller.restart();
        shadowOf(activity).callOnActivityResult(1004, Activity.RESULT_OK, shadowOf(openScreen).getResultIntent());
        controller.resume();
        idle();

        assertEquals(activity.getString(R.string.restore_finished), latestMessage());
        assertEquals(List.of("Old"), categoriesOnScreen());
    }
}
