/*
 * Exercises the settings screens: the category and unit lists, the minimum-stock and
 * production-code settings that must survive a restart, the ads subscription screen and the about
 * screen. The list tests read names from the cursor behind the ListView. They also query the
 * inventory table after renames, so they catch a change written to the wrong table or column. Row
 * actions are driven by a long click followed by a menu pick handed to the shown fragment. restart
 * rebuilds MainActivity to model a new launch.
 */
package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.backup.AdsFragment;
import app.backup.CategoryFragment;
import app.backup.NotificationFragment;
import app.backup.SettingsFragment;
import app.backup.UnitFragment;
import app.data.AppConstants;
import app.util.AdsState;
import net.sdpmobile.inventorymanagement.activity.MainActivity;

public class SettingsTest extends AppTestCase {

    /**
     * Opens settings from the options menu. A row of 0 stays on the settings screen itself, for
     * controls placed there such as the production-code switch.
     */
    private void openSettingsRow(int row) {
        selectOption(R.id.action_settings);
        assertTrue(shownFragment() instanceof SettingsFragment);
        if (row != 0) {
            click(row);
        }
    }

    /** Closes the app and starts it again, as on the next launch. */
    private void restart() {
        // The old activity is torn down before a new one is built, and the activity field is
        // replaced because preferences() and later reads go through it.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("inventorymanagement", 0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String query(String sql) {
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    /** Types a name into the open category/unit dialog and presses Save. */
    private AlertDialog saveName(String name) {
        // The category and unit dialogs both take the name in txtUnit. The dialog is returned so a
        // caller can check that it stayed open after a refused name.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.txtUnit)).setText(name);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    private ListView list() {
        ListView list = view(R.id.list);
        // Laid out at 1000 by 1000 so the rows exist as child views; child and adapter positions
        // line up only while every row fits.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private List<String> names() {
        ListView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Column 1 of each cursor row is taken as the name.
            names.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
        }
        return names;
    }

    /** Long-clicks the row and picks the action in its popup menu. */
    private void rowAction(String name, int action) {
        ListView list = list();
        int position = names().indexOf(name);
        // The long click shows the row menu. The shown fragment is its listener, so the menu
        // choice is delivered to it directly.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
        ((PopupMenu.OnMenuItemClickListener) shownFragment()).onMenuItemClick(new RoboMenuItem(action));
        idle();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private void longPress(String name) {
        ListView list = list();
        View row = list.getChildAt(names().indexOf(name));
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper past the tap timeout plus the long-press timeout, with 100 ms
        // to spare, so the long press fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The up event keeps the original down time, so the down and up form one gesture and the
        // list sees the lift of a press already taken as a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void backToSettings() {
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof SettingsFragment);
    }

    @Test
    public void categoriesAreCreatedRenamedAndDeleted() {
        openSettingsRow(R.id.txtCategory);
        assertTrue(shownFragment() instanceof CategoryFragment);
        click(R.id.btnNew);
        // A valid new name closes the dialog and adds exactly one row.
        assertFalse(saveName("Fruit").isShowing());
        assertEquals(List.of("Fruit"), names());

        rowAction("Fruit", R.id.edit);
        assertEquals("Fruit", ((EditText) latestDialog().findViewById(R.id.txtUnit)).getText().toString());
        saveName("Fresh fruit");
        assertEquals(List.of("Fresh fruit"), names());

        rowAction("Fresh fruit", R.id.delete);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), names());
        assertEquals("0", query("select count(*) from category"));
    }

    @Test
    public void categoryNamesAreCheckedAndUsedCategoriesKept() {
        insert("category", "name", "Fruit");
        insert("category", "name", "Veg");
        insert("inventory", "code", "B1", "name", "Bean", "unit", "kg", "category", "Veg");
        openSettingsRow(R.id.txtCategory);

        click(R.id.btnNew);
        // An empty name keeps the dialog open with the error shown on the field.
        AlertDialog dialog = saveName("");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_enter_category),
                ((EditText) dialog.findViewById(R.id.txtUnit)).getError().toString());
        // fRUIT differs from Fruit only by case and is refused, so the duplicate check ignores
        // case.
        saveName("fRUIT");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();

        rowAction("Veg", R.id.edit);
        // Renaming Veg to FRUIT is refused in the same way, and both names stay as they were.
        dialog = saveName("FRUIT");
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Fruit", "Veg"), names());
        saveName("Greens");
        assertEquals(List.of("Fruit", "Greens"), names());
        // The rename carries over to the items: Bean now has category Greens.
        assertEquals("Greens", query("select category from inventory where code='B1'"));

        rowAction("Greens", R.id.delete);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Greens is still used by Bean, so the delete is refused with a message and the row stays.
        assertEquals(activity.getString(R.string.category_in_used), latestMessage());
        assertEquals(List.of("Fruit", "Greens"), names());
    }

    /**
     * Units share the category screens' code; they must check and write the unit table and the
     * items' unit column, never the category ones.
     */
    @Test
    public void unitsUseTheirOwnTableAndTheItemsUnit() {
        insert("category", "name", "Box");
        // The item uses the same name, Box, as its unit and its category, so a unit change that
        // wrote the category column or table would show up.
        insert("inventory", "code", "A1", "name", "Apple", "unit", "Box", "category", "Box");
        openSettingsRow(R.id.txtUnit);
        assertTrue(shownFragment() instanceof UnitFragment);
        click(R.id.btnNew);
        assertFalse(saveName("Box").isShowing());
        assertEquals(List.of("Box"), names());
        click(R.id.btnNew);
        // BOX duplicates Box apart from case, so the dialog stays open and no second unit row is
        // written.
        assertTrue(saveName("BOX").isShowing());
        latestDialog().dismiss();
        idle();
        assertEquals("1", query("select count(*) from unit"));

        ListView list = list();
        // A plain tap on the row opens its edit dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        saveName("Carton");
        assertEquals(List.of("Carton"), names());
        // Only the item's unit column changed; its category is still Box.
        assertEquals("Carton|Box", query("select unit||'|'||category from inventory"));
        // The category table is untouched by the unit rename.
        assertEquals("Box", query("select group_concat(name) from category"));

        rowAction("Carton", R.id.delete);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Carton is used by the item, so the unit delete is refused.
        assertEquals(activity.getString(R.string.unit_in_used), latestMessage());
        assertEquals(List.of("Carton"), names());
    }

    /** A long press opens the row's menu only, not the edit dialog of a tap as well. */
    @Test
    public void longPressOpensOnlyTheRowMenu() {
        insert("category", "name", "Fruit");
        insert("unit", "name", "pcs");
        openSettingsRow(R.id.txtCategory);
        longPress("Fruit");
        // No dialog shows that the tap's edit dialog did not also fire after the long press.
        assertNull(latestDialog());
        backToSettings();
        click(R.id.txtUnit);
        longPress("pcs");
        assertNull(latestDialog());
    }

    /** _ and % in a name are plain characters: a rename or delete touches that name alone. */
    @Test
    public void namesWithWildcardCharactersMatchOnlyThemselves() {
        // Each name goes into both tables. Read as SQL LIKE patterns, A_c would also match Abc,
        // and A% would match all three names.
        for (String name : new String[]{"A_c", "Abc", "A%"}) {
            insert("category", "name", name);
            insert("unit", "name", name);
        }
        insert("inventory", "code", "I1", "name", "One", "unit", "A_c", "category", "A_c");
        insert("inventory", "code", "I2", "name", "Two", "unit", "Abc", "category", "Abc");
        openSettingsRow(R.id.txtCategory);
        rowAction("A_c", R.id.edit);
        saveName("Fruit");
        rowAction("A%", R.id.delete);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Only A_c became Fruit and only A% was deleted; Abc and item I2's category are untouched.
        assertEquals(List.of("Abc", "Fruit"), names());
        assertEquals("Fruit,Abc", query("select group_concat(category) from (select category from inventory order by code)"));

        backToSettings();
        click(R.id.txtUnit);
        rowAction("A_c", R.id.edit);
        saveName("kg");
        // The unit table still holds A%, because only the category A% was deleted; A_c became kg.
        assertEquals(List.of("A%", "Abc", "kg"), names());
        assertEquals("kg,Abc", query("select group_concat(unit) from (select unit from inventory order by code)"));
    }

    @Test
    public void minimumStockIsStoredAndReadOnNextStart() {
        openSettingsRow(R.id.txtNotification);
        assertTrue(shownFragment() instanceof NotificationFragment);
        type(R.id.txtMinimumStock, "1.1");
        click(R.id.btnSave);
        assertTrue(shownFragment() instanceof SettingsFragment);

        // The static is zeroed first, so the check after the restart proves the value was reloaded
        // from preferences and not left in memory.
        AppConstants.minimumStock = 0;
        restart();
        assertEquals(1.1f, AppConstants.minimumStock, 0);
        openSettingsRow(R.id.txtNotification);
        // The stored float 1.1 is shown again as 1.1 on the notification screen.
        assertEquals("1.1", text(R.id.txtMinimumStock));
    }

    @Test
    public void emptyMinimumStockIsRefused() {
        openSettingsRow(R.id.txtNotification);
        type(R.id.txtMinimumStock, "");
        click(R.id.btnSave);
        assertEquals(activity.getString(R.string.please_enter_minimum_stock),
                ((EditText) view(R.id.txtMinimumStock)).getError().toString());
        assertTrue(shownFragment() instanceof NotificationFragment);
        // A refused empty value writes no preference key at all.
        assertFalse(preferences().contains("minimum_stock"));
    }

    @Test
    public void productionCodeSwitchIsStoredAndReadOnNextStart() {
        openSettingsRow(0);
        click(R.id.toggleProductionCode);
        assertTrue(preferences().getBoolean("production_code", false));

        // Cleared before the restart so that the true value afterwards can only come from the
        // stored preference.
        AppConstants.productionCode = false;
        restart();
        assertTrue(AppConstants.productionCode);
        openSettingsRow(0);
        assertTrue(((SwitchCompat) view(R.id.toggleProductionCode)).isChecked());
    }

    @Test
    public void unpaidSubscriptionKeepsTheAds() {
        // Sets the static ad flags directly, so the screen starts unsubscribed with ads on.
        AdsState.adsEnabled = true;
        AdsState.subscribed = false;
        openSettingsRow(R.id.txtRemoveAds);
        assertTrue(shownFragment() instanceof AdsFragment);
        click(R.id.btnSubscribe);
        // No purchase completes in the test, so the subscribe button stays visible and the flags
        // keep their values.
        assertEquals(View.VISIBLE, view(R.id.btnSubscribe).getVisibility());
        assertEquals(View.GONE, view(R.id.btnUnsubscribe).getVisibility());
        assertTrue(AppConstants.showAds);
        assertFalse(AdsState.subscribed);
        // The purchase flow was reached: a failure to launch it shows a Snackbar instead.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void aboutShowsVersionAndContactOpensAChooser() {
        openSettingsRow(R.id.txtAbout);
        assertEquals("Version 1.0", text(R.id.txtVersion));
        click(R.id.btnContactUs);
        // The contact button starts a chooser that wraps a mailto SENDTO intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is the scheme-specific part of the mailto URI.
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
    }
}
