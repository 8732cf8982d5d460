/*
 * Tests the whitelist screen: the first open whitelists every installed app, each tap moves one
 * package into or out of the stored whitelist, and a later open keeps those choices. open() waits
 * for the adapter, which arrives from a background load, then asks the list to create its row
 * views so they can be read by position. row() finds a package's position in the adapter, and
 * checked() and tap() use the child view at that position.
 */
package com.calbevex.simpletools.memoryoptimize;

import static com.brilanor.supercleaner.module.CleanerDevice.install;
import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calbevex.simpletools.memoryoptimize.bean.WhiteList;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The whitelist screen over whiterlist.db. */
@RunWith(RobolectricTestRunner.class)
public class WhiterListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ListView open() throws Exception {
        ListView list = Robolectric.buildActivity(WhiterListActivity.class).setup().get().findViewById(R.id.lv_whiter_list);
        // The adapter is set only after the app list has loaded, so the test polls for it.
        waitFor(() -> list.getAdapter() != null);
        // Creates the ListView's child views; without them getChildAt returns null and the row
        // lookups below fail.
        shadowOf(list).populateItems();
        return list;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched on applicationInfo.packageName, not on their label.
            if (((WhiteList) list.getAdapter().getItem(i)).applicationInfo.packageName.equals(name)) return i;
        }
        // A missing package fails with its name as the message.
        throw new AssertionError(name);
    }

    private static boolean checked(ListView list, String name) {
        return ((CheckBox) list.getChildAt(row(list, name)).findViewById(R.id.cb_checked)).isChecked();
    }

    private static void tap(ListView list, String name) {
        int position = row(list, name);
        // The same position serves as the child index, the position and the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void firstOpenWhitelistsEveryAppAndTapsRemoveOrSaveOne() throws Exception {
        install("com.example.mail", false, 0);
        install("com.example.game", false, 0);
        // an app with an empty label sorts first
        install("com.example.blank", false, 0).applicationInfo.nonLocalizedLabel = "";
        ListView list = open();
        // Along with the apps installed here, the app's own package is whitelisted on first open.
        assertTrue(MemoryOptimizeLogic.getInstance().getWhiterList(app).containsAll(
                Arrays.asList(app.getPackageName(), "com.example.mail", "com.example.game")));
        assertTrue(checked(list, "com.example.game"));

        tap(list, "com.example.game");
        assertFalse(checked(list, "com.example.game"));
        // The tap changes the stored whitelist, not only the checkbox.
        assertFalse(MemoryOptimizeLogic.getInstance().getWhiterList(app).contains("com.example.game"));

        // a later open adds nothing by itself
        list = open();
        assertFalse(checked(list, "com.example.game"));
        assertTrue(checked(list, "com.example.mail"));
        tap(list, "com.example.game");
        // Tapping an unchecked row saves the package back into the whitelist.
        assertTrue(MemoryOptimizeLogic.getInstance().getWhiterList(app).contains("com.example.game"));
    }
}
