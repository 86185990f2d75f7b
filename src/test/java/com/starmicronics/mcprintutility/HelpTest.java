/*
 * Provides the shared helpers used by this class and HelpRulesTest, and tests that the help, FAQ
 * and licence screens open from their menu rows. The helpers walk the app as a user would. tapRow
 * finds a row by its title in the list's Array extra and clicks it. open then uses
 * AppLauncher.next to get the started activity. pickModel goes through the model dialog, and
 * shownPage reads the web view of the current pager page. Every click is followed by idling the
 * main looper, and every pager move by settle, so the assertions see finished fragment
 * transactions and scrolls.
 */
package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import com.starmicronics.mcprintutility.fragment.help.ModelSelectDialogFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help, FAQ and licences, each from its menu row. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Prefix of the asset URLs loaded into web views. shownPage strips it to get a path that
     * asset() can open.
     */
    static final String ASSET = "file:///android_asset/";

    /**
     * A fully set-up main menu, the starting point for every walk through the menus.
     */
    static MainActivity mainMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the row of the list screen whose title is titleId. */
    static void tapRow(ListMenuActivity list, int titleId) {
        // The rows come from the PageItem list in the launching intent under the key Array. The
        // click relies on the list index matching the ListView position.
        ArrayList<PageItem> items = list.getIntent().getParcelableArrayListExtra("Array");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitleId() == titleId) {
                ListView rows = list.findViewById(R.id.listView);
                // Clicking a view built by the adapter for that position goes through the list's
                // item-click listener, as a tap would. The position and the id are both i.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                // Idling lets the work posted by the click, such as starting an activity or
                // showing a dialog, finish before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A title with no row fails with the row's text rather than an index error.
        throw new AssertionError("no row " + list.getString(titleId));
    }

    /**
     * Taps a row and returns the activity that the row started, obtained through AppLauncher.next
     * from the list.
     */
    static <T extends Activity> T open(ListMenuActivity list, int titleId, Class<T> cls) {
        tapRow(list, titleId);
        return AppLauncher.next(list, cls).get();
    }

    /** Picks a row of the model dialog that the row titleId of FAQ & other opens. */
    static void pickModel(ListMenuActivity faq, int titleId, int modelRow) {
        // The model dialog is the first child fragment of the ModelSelectDialogFragment found on
        // the activity under the tag tag.
        tapRow(faq, titleId);
        Fragment select = faq.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(select instanceof ModelSelectDialogFragment);
        Dialog dialog = ((DialogFragment) select.getChildFragmentManager().getFragments().get(0)).getDialog();
        // The dialog must already be on screen after the idle in tapRow, or the item click below
        // would reach nothing.
        assertTrue(dialog.isShowing());
        ListView models = dialog.findViewById(android.R.id.list);
        // The first two dialog rows must read MCP2 and then MCP3, so modelRow 0 means MCP2 and
        // modelRow 1 means MCP3 for every caller.
        assertEquals(Arrays.asList(faq.getString(R.string.Common_MCP2), faq.getString(R.string.Label_MCP3)),
                Arrays.asList(models.getAdapter().getItem(0), models.getAdapter().getItem(1)));
        // The item click and the idle after it let the chosen row start its browser or web view
        // before the caller looks.
        models.performItemClick(models.getAdapter().getView(modelRow, null, models), modelRow, modelRow);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The asset image shown on the current page of a help pager. */
    static String shownPage(HelpPagerActivity pager) {
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        Fragment control = pager.getSupportFragmentManager().findFragmentByTag("TestTag");
        // Pages added by a support FragmentPagerAdapter are tagged android:switcher:<pager
        // id>:<position>. This tag finds the current page's fragment inside the control fragment
        // tagged TestTag.
        Fragment page = control.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        // The page's web view is expected to have loaded an asset URL, and its last loaded URL
        // names the image.
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ASSET));
        // Returns a path relative to the assets folder, for example help/mcp2_paperRollSet_1.png,
        // ready for asset().
        return url.substring(ASSET.length());
    }

    static String asset(Activity activity, String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            // ISO-8859-1 maps each byte to one char. Binary files therefore keep their exact
            // leading bytes for the signature check, and text files stay searchable with contains.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Drags the pager one page width to the left with the finger, as a swipe. */
    static void swipeLeft(ViewPager viewPager) {
        // All events share the down time t. The gesture is laid out in time from t so that the
        // pager can work out a velocity from it.
        long t = SystemClock.uptimeMillis();
        float y = viewPager.getHeight() / 2f;
        // The drag starts at 90% of the width and moves left in 8 steps of 10% each, ending at
        // 10%. That is a drag of 80% of the page over 90 ms, which is expected to turn one page
        // forward.
        float x = viewPager.getWidth() * 0.9f;
        viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            x -= viewPager.getWidth() * 0.1f;
            // Each move is 10 ms after the previous one, so the up event at t + 90 comes 10 ms
            // after the last move.
            viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y, 0));
        settle(viewPager);
    }

    /** Lets the pager's page scroll run to its end, as the frames of a screen would. */
    static void settle(ViewPager viewPager) {
        // Advancing the clock by 700 ms covers the scroll animation. The two computeScroll calls
        // take the place of the drawing frames, letting the pager finish its scroll and settle on
        // the new current item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        viewPager.computeScroll();
        viewPager.computeScroll();
    }

    /** Taps a pager button and lets the page scroll end. */
    static void tap(Activity pager, int buttonId) {
        // Without the settle that follows, getCurrentItem and shownPage could still show the page
        // the scroll started from.
        pager.findViewById(buttonId).performClick();
        settle(pager.findViewById(R.id.viewPager));
    }

    @Test
    public void setupManualPagesThroughTheImagesOfTheModelPickedInTheWizard() throws Exception {
        MainActivity main = mainMenu();
        ListMenuActivity initial = open(main, R.string.MenuInitialSettings, ListMenuActivity.class);

        // Setting by search, page 1: pick mC-Print2.
        PageControlActivity wizard = open(initial, R.string.MenuInitialSetting_SettingBySearch, PageControlActivity.class);
        // Picking mC-Print2 on the wizard's first page saves it as the help model that the manual
        // screens use later. The wizard is then closed, since only that choice is needed.
        wizard.findViewById(R.id.mcp2RadioButton).performClick();
        wizard.finish();

        ListMenuActivity manual = open(initial, R.string.MenuInitialSetting_SetupManual, ListMenuActivity.class);
        // Both menu levels are walked through open, so the pager receives the same extras the menu
        // would pass.
        HelpPagerActivity pager = open(manual, R.string.HelpPager_SetPaper, HelpPagerActivity.class);
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(pager.getString(R.string.HelpPager_SetPaper), pager.getTitle().toString());
        // Three pages is the MCP2 count for paper setting, which shows that the wizard's choice
        // reached the pager.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals("help/mcp2_paperRollSet_1.png", shownPage(pager));
        assertTrue(asset(pager, shownPage(pager)).startsWith("\u0089PNG"));

        tap(pager, R.id.nextButton);
        assertEquals("help/mcp2_paperRollSet_2.png", shownPage(pager));
        // A finger swipe moves one page, just as Next does, reaching the last page, where the
        // button reads Finish.
        swipeLeft(viewPager);
        assertEquals("help/mcp2_paperRollSet_3.png", shownPage(pager));
        assertEquals(pager.getString(R.string.Common_Finish), ((Button) pager.findViewById(R.id.nextButton)).getText().toString());
        // Going back from the last page restores the Next label.
        tap(pager, R.id.prevButton);
        assertEquals("help/mcp2_paperRollSet_2.png", shownPage(pager));
        assertEquals(pager.getString(R.string.Common_Next), ((Button) pager.findViewById(R.id.nextButton)).getText().toString());

        // The wizard's help button (Setting by camera, page 1) opens how to test print for the same model.
        PageControlActivity camera = open(initial, R.string.MenuInitialSetting_SettingByCamera, PageControlActivity.class);
        // The help button on the camera wizard opens the test print pages, and the model is still
        // the one picked above.
        camera.findViewById(R.id.helpButton).performClick();
        HelpPagerActivity testPrint = AppLauncher.next(camera, HelpPagerActivity.class).get();
        assertEquals(4, ((ViewPager) testPrint.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("help/mcp2_test_print_1.png", shownPage(testPrint));
    }

    @Test
    public void searchHelpOpensTheHintsForTheInterfaceSearched() {
        // Only the USB search flag is set, so the first hint should lead to the USB no-discovery
        // page.
        Intent select = new Intent(mainMenu(), PrinterSelectActivity.class)
                .putExtra(PrinterSearchFragment.BundleKey.USB.getKey(), true);
        PrinterSelectActivity search = Robolectric.buildActivity(PrinterSelectActivity.class, select).setup().get();
        search.findViewById(R.id.helpButton).performClick();
        HintSelectActivity hints = AppLauncher.next(search, HintSelectActivity.class).get();
        assertEquals(hints.getString(R.string.Tutorial_WhenInTrouble), hints.getTitle().toString());

        ListView buttons = hints.findViewById(R.id.listView);
        // Two buttons are expected: one for a printer that is not found, and one for which printer
        // to choose.
        assertEquals(2, buttons.getAdapter().getCount());
        Button notFound = buttons.getAdapter().getView(0, null, buttons).findViewById(R.id.button);
        Button whichOne = buttons.getAdapter().getView(1, null, buttons).findViewById(R.id.button);
        assertEquals(hints.getString(R.string.Tutorial_NotToFindPrinter), notFound.getText().toString());
        assertEquals(hints.getString(R.string.Tutorial_NotToKnowPrinter), whichOne.getText().toString());

        notFound.performClick();
        HelpPagerActivity pager = AppLauncher.next(hints, HelpPagerActivity.class).get();
        // The extra is read here by its plain key name, DESCRIPTION.
        assertEquals(HelpPagerActivity.Help.NO_DISCOVERY_USB, pager.getIntent().getSerializableExtra("DESCRIPTION"));
        assertNotNull(shownPage(pager));
        // The same button views are clicked again after the first pager is open, and each click
        // starts a new pager.
        whichOne.performClick();
        pager = AppLauncher.next(hints, HelpPagerActivity.class).get();
        assertEquals(HelpPagerActivity.Help.HOW_TO_CHOOSE_PRINTER, pager.getIntent().getSerializableExtra("DESCRIPTION"));
        assertNotNull(shownPage(pager));
    }

    @Test
    public void onlineManualOpensTheBrowserOnThePickedModelsAddress() {
        ListMenuActivity faq = open(mainMenu(), R.string.MenuFaqOther, ListMenuActivity.class);
        // Model row 1 is MCP3, so the browser is expected on the MCP3 manual page.
        pickModel(faq, R.string.MenuFaqOther_OnlineManual, 1);
        Intent browser = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8080/manual/mcp3.html"), browser.getData());
        // The helper fragments are gone once the browser is asked.
        assertNull(faq.getSupportFragmentManager().findFragmentByTag("tag"));
        assertNull(faq.getSupportFragmentManager().findFragmentByTag("HelpHandlerFragment"));
        assertNull(faq.getSupportFragmentManager().findFragmentByTag("HelpExternalBrowserFragment"));
    }

    @Test
    public void setupSheetShowsThePickedModelsSheetImage() throws Exception {
        ListMenuActivity faq = open(mainMenu(), R.string.MenuFaqOther, ListMenuActivity.class);
        // Model row 0 is MCP2, so the web view should load the MCP2 setup sheet.
        pickModel(faq, R.string.MenuFaqOther_SetupSheet, 0);
        HelpWebViewActivity sheet = AppLauncher.next(faq, HelpWebViewActivity.class).get();
        assertEquals(sheet.getString(R.string.MenuFaqOther_SetupSheet), sheet.getTitle().toString());
        assertEquals(ASSET + "sheet/setup_sheet_mcp2.png", shadowOf(webView(sheet)).getLastLoadedUrl());
        // Overview mode is expected, so the sheet image is zoomed out to the width of the screen.
        assertTrue(webView(sheet).getSettings().getLoadWithOverviewMode());
        assertTrue(asset(sheet, "sheet/setup_sheet_mcp2.png").startsWith("\u0089PNG"));
    }

    @Test
    public void licenseShowsTheLicencesOfTheShippedLibraries() throws Exception {
        ListMenuActivity faq = open(mainMenu(), R.string.MenuFaqOther, ListMenuActivity.class);
        // The licence row needs no model and opens LicenseActivity directly.
        LicenseActivity license = open(faq, R.string.MenuFaqOther_License, LicenseActivity.class);
        assertEquals(license.getString(R.string.MenuFaqOther_License), license.getTitle().toString());
        assertEquals(ASSET + "licenses.html", shadowOf(webView(license)).getLastLoadedUrl());
        String page = asset(license, "licenses.html");
        // Each listed library name must appear somewhere in the licences page. Dropping one from
        // the page fails with that library's name.
        List<String> libraries = Arrays.asList("Android Support Library", "ConstraintLayout", "RxJava", "RxAndroid",
                "kotlinx-coroutines", "Kotlin Standard Library", "Kotlin Reflect", "App Center", "ZXing core", "ZXing Android Embedded");
        for (String library : libraries) {
            assertTrue(library, page.contains(library));
        }
        // Both licence texts must be present, since the listed libraries are shipped under one or
        // the other.
        assertTrue(page.contains("Apache License 2.0"));
        assertTrue(page.contains("MIT License"));
    }
}
