package net.sdpmobile.inventorymanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppConstants;
import app.data.DatabaseHelper;
import net.sdpmobile.inventorymanagement.activity.MainActivity;

/**
 * Starts MainActivity as the app starts and lets a test use it as a user does: drawer entries,
 * options, buttons and dialogs. The activity is destroyed after each test, which stops its web
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        AppConstants.showAds = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void openDrawerEntry(int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The options menu as the toolbar shows it.
     */
    protected Menu optionsMenu() {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    protected void selectOption(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected <T extends View> T view(int id) {
        return shownFragment().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest AlertDialog, e.g. AlertDialog.BUTTON_POSITIVE.
     */
    protected void pressDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /** The quantity a document's line list shows at that position. */
    protected String shownQuantity(int position) {
        RecyclerView list = view(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtQuantity)).getText().toString();
    }

    protected String latestMessage() {
        TextView message = latestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected SQLiteDatabase db() {
        return DatabaseHelper.getInstance(activity).getDatabase();
    }

    protected void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db().insert(table, null, values);
    }
}
