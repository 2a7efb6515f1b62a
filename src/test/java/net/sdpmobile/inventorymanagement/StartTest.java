/*
 * Resolves the launcher activity from the package manager's launch intent instead of naming a
 * class, builds it with Robolectric and reads the toolbar title and the top-level drawer entries.
 * It prints them, and can hold the app open for a number of seconds, before tearing the activity
 * down. The assertions run last, after teardown, against string resources. The only shared state
 * is the "serve" value: it is read once and decides both whether the preference is written first
 * and whether the test sleeps.
 */
package net.sdpmobile.inventorymanagement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the manifest's launcher activity and prints what the first screen shows.
 * With -Dserve=SECONDS it keeps the app running that long with web access on (port 8080).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTitleAndDrawer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Long.getLong gives the default 0 when the "serve" system property is absent or not a
        // number, so a plain run neither writes the preference nor sleeps.
        long serveSeconds = Long.getLong("serve", 0);
        if (serveSeconds > 0) {
            // Written before the activity is built, so the value is stored by the time the
            // launcher starts; commit() writes synchronously, unlike apply().
            context.getSharedPreferences("inventorymanagement", 0).edit().putBoolean("web_access", true).commit();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launch intent, and this unchecked cast is why
        // the method suppresses warnings.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so the views
        // looked up below exist.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        String title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> entries = new ArrayList<>();
        // Menu.size() counts only top-level items, so submenu entries are not collected.
        for (int i = 0; i < drawer.size(); i++) {
            entries.add(drawer.getItem(i).getTitle().toString());
        }
        System.out.println("Title: " + title);
        System.out.println("Drawer: " + String.join(" | ", entries));

        if (serveSeconds > 0) {
            System.out.println("Serving on http://localhost:8080/ for " + serveSeconds + " s");
            // Blocks the test thread for serveSeconds × 1000 ms, e.g. -Dserve=60 holds the app for
            // 60 000 ms.
            Thread.sleep(serveSeconds * 1000);
        }
        // Teardown comes before the assertions, so a failing assertion cannot skip it.
        controller.pause().stop().destroy();

        assertEquals(context.getString(R.string.app_name), title);
        assertEquals(5, entries.size());
        assertEquals(context.getString(R.string.new_receipt), entries.get(0));
    }
}
