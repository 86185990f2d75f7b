/*
 * Drives the splash screen into the main menu and checks that the menu lists, their separators and
 * the registered-printer banner match the PageItem arrays that the activities receive. mainMenu
 * advances the scheduler in two steps and checks the splash fragments in between, and the tests
 * open each menu from it. Rows are read by inflating every adapter view and turning it into text.
 * Separators are shown in square brackets, so one list comparison checks both order and kind.
 */
package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Rows without menuListItemText are taken as separators; a row with neither view would hit a
     * null cast and throw.
     */
    private static List<String> rows(android.app.Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.menuListItemText);
            texts.add(text != null ? text.getText().toString() : "[" + ((TextView) row.findViewById(R.id.separateTextView)).getText() + "]");
        }
        return texts;
    }

    /**
     * The order is fixed: the first fragment shows at once, the second after the clock runs 2, and
     * only after 2 more is MainActivity started.
     */
    private static MainActivity mainMenu() {
        SplashActivity splash = AppLauncher.startSplash().get();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("1stFragment"));
        AppLauncher.letClockRun(2);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("2ndFragment"));
        // Nothing may be started while the second fragment is still showing.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppLauncher.letClockRun(2);
        return AppLauncher.next(splash, MainActivity.class).get();
    }

    @Test
    public void splashHandsOverToTheMainMenuWithItsFourRows() {
        MainActivity main = mainMenu();
        Context c = main;
        assertEquals(c.getString(R.string.app_name), main.getTitle().toString());
        List<String> expected = new ArrayList<>();
        // Position 0 is the top separator, so the four menu rows sit at positions 1–4, which the
        // next test relies on.
        expected.add("[" + c.getString(R.string.MenuTop) + "]");
        expected.add(c.getString(R.string.MenuInitialSettings));
        expected.add(c.getString(R.string.MenuOperationCheck));
        expected.add(c.getString(R.string.MenuSettings));
        expected.add(c.getString(R.string.MenuFaqOther));
        assertEquals(expected, rows(main));
    }

    @Test
    public void splashOverOtherActivitiesClosesWithoutAnotherMainMenu() {
        // With this argument the splash finishes at once without its first fragment. Even after
        // being paused and letting the clock run 4, it must start nothing.
        ActivityController<SplashActivity> controller = AppLauncher.startSplash(2);
        SplashActivity splash = controller.get();
        assertTrue(splash.isFinishing());
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("1stFragment"));
        controller.pause();
        AppLauncher.letClockRun(4);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void eachMenuRowOpensItsListAndGrayedRowsWaitForAPrinter() {
        MainActivity main = mainMenu();
        ListView top = main.findViewById(R.id.listView);
        // The sections array is indexed by the same position as the list, so index 0 is the
        // separator and 1–4 match the rows.
        ArrayList<PageItem> sections = main.getIntent().getParcelableArrayListExtra("Array");
        for (int position = 1; position <= 4; position++) {
            top.performItemClick(top.getAdapter().getView(position, null, top), position, position);
            ListMenuActivity list = AppLauncher.next(main, ListMenuActivity.class).get();
            assertEquals(main.getString(sections.get(position).getTitleId()), list.getTitle().toString());
            List<String> expected = new ArrayList<>();
            for (PageItem item : list.getIntent().<PageItem>getParcelableArrayListExtra("Array")) {
                String title = main.getString(item.getTitleId());
                // A PageItem with no activity class is a separator and is expected in brackets.
                expected.add(item.getActivityClass() == null ? "[" + title + "]" : title);
            }
            assertEquals(expected, rows(list));
            // Guards against two equally empty lists passing the comparison above.
            assertTrue(expected.size() > 4);
        }

        // Operation check › Printer status is grayed without a registered printer.
        Intent operationCheck = new Intent(main, ListMenuActivity.class).putExtras(sections.get(2).getArguments());
        ListMenuActivity list = Robolectric.buildActivity(ListMenuActivity.class, operationCheck).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // Row 4 is Printer status, which must start nothing while no printer is saved.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        assertNull(shadowOf(list).getNextStartedActivity());

        new PrinterInfo(list).save(InterfaceType.LAN, "TCP:127.0.0.1", "mC-Print3", "00:11:62:00:00:01");
        // A new activity is built after saving, so that its list is made with the printer
        // registered.
        list = Robolectric.buildActivity(ListMenuActivity.class, operationCheck).setup().get();
        rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        assertEquals(PrinterStatusActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsTheRegisteredPrinter() {
        Context context = RuntimeEnvironment.getApplication();
        // The printer is saved before the splash runs, so MainActivity's banner shows it on first
        // display.
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:127.0.0.1", "MCP31L (STR-001)", "00:11:62:00:00:01");
        MainActivity main = mainMenu();
        View banner = main.findViewById(R.id.container);
        List<String> texts = new ArrayList<>();
        AppLauncher.collectTexts(banner, texts);
        // The collected texts are the failure message, so a mismatch shows everything the banner
        // held.
        assertTrue(texts.toString(), texts.contains("00:11:62:00:00:01"));
        assertTrue(texts.toString(), texts.contains("MCP31L (STR-001)"));
    }
}
