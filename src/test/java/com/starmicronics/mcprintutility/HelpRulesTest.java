/*
 * Checks the rules of the help pager, the FAQ menu and the trouble hints in Robolectric, reusing
 * HelpTest's static helpers to open screens, tap list rows, pick a model in the dialog and read
 * the image a pager page shows. The help model saved through PrinterInfo is the shared state that
 * the page rules depend on, so each expectPages call must come after the matching saveHelpModel.
 * Pager tests start HelpPagerActivity directly with a Help extra. The FAQ test starts from the
 * main menu. The hint test builds HintSelectActivity with an Interface extra and reads back the
 * intents its buttons start.
 */
package com.starmicronics.mcprintutility;

import static com.starmicronics.mcprintutility.HelpTest.ASSET;
import static com.starmicronics.mcprintutility.HelpTest.asset;
import static com.starmicronics.mcprintutility.HelpTest.mainMenu;
import static com.starmicronics.mcprintutility.HelpTest.open;
import static com.starmicronics.mcprintutility.HelpTest.pickModel;
import static com.starmicronics.mcprintutility.HelpTest.shownPage;
import static com.starmicronics.mcprintutility.HelpTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import com.starmicronics.mcprintutility.HelpPagerActivity.Help;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of help and FAQ: which pages each help type shows for each model, paging, addresses, hints. */
@RunWith(RobolectricTestRunner.class)
public class HelpRulesTest {

    /**
     * Starts a fresh pager for one Help value, passed as the DESCRIPTION extra. setup() takes the
     * activity through create, start and resume, so its views and the fragment tagged TestTag
     * exist before callers look them up.
     */
    private static HelpPagerActivity pager(Help help) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpPagerActivity.class)
                .putExtra(HelpPagerActivity.BundleKey.DESCRIPTION.getKey(), help);
        return Robolectric.buildActivity(HelpPagerActivity.class, intent).setup().get();
    }

    /** Pages through with the next button and returns the image of each page. */
    private static List<String> pages(Help help) throws Exception {
        // Each call builds a new activity, so the page list reflects whatever help model
        // PrinterInfo holds at that moment, not the one from an earlier call.
        HelpPagerActivity pager = pager(help);
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        List<String> shown = new ArrayList<>();
        // The loop is bounded by the adapter's count, so a help type with no pages returns an
        // empty list without a single click. The final click lands on the last page and is never
        // checked here.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // Next is clicked without settling, yet the current item must still advance by exactly
            // one per click. This catches a button that skips a page or stays put.
            assertEquals(i, viewPager.getCurrentItem());
            shown.add(shownPage(pager));
            // Each shown path must name a real asset whose bytes start with the PNG file
            // signature. A misspelled page name fails here, with the path as the message.
            assertTrue(shown.get(i), asset(pager, shown.get(i)).startsWith("\u0089PNG"));
            pager.findViewById(R.id.nextButton).performClick();
        }
        return shown;
    }

    /**
     * Builds expected asset paths numbered from 1. For example, numbered("mcp2_2_power_on_", 3)
     * gives help/mcp2_2_power_on_1.png, then _2.png and _3.png.
     */
    private static List<String> numbered(String prefix, int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add("help/" + prefix + i + ".png");
        }
        return list;
    }

    /**
     * The message joins the model and the help type, so a failure inside the loops says which pair
     * broke.
     */
    private static void expectPages(String model, Help help, List<String> expected) throws Exception {
        assertEquals(model + " " + help, expected, pages(help));
    }

    @Test
    public void eachHelpTypeShowsItsPagesForTheSavedModelAndSkipsPagesOfTheOther() throws Exception {
        // PrinterInfo writes the model that each new pager reads. One instance serves both rounds
        // of the loop and the checks after it.
        PrinterInfo info = new PrinterInfo(RuntimeEnvironment.getApplication());
        for (String model : new String[]{"MCP2", "MCP3"}) {
            info.saveHelpModel(model);
            // The lower-cased model is the file-name prefix, so MCP2 expects mcp2_ pages and MCP3
            // expects mcp3_ pages.
            String m = model.toLowerCase();
            // Paper setting is the only type here whose page count differs by model: 3 pages for
            // MCP2, 5 for MCP3.
            expectPages(model, Help.SET_PAPER, numbered(m + "_paperRollSet_", model.equals("MCP2") ? 3 : 5));
            expectPages(model, Help.TURN_ON, numbered(m + "_2_power_on_", 3));
            // The rear cover step exists only for MCP3. For MCP2 the adapter reports zero pages,
            // and pages() returns an empty list.
            expectPages(model, Help.CLOSE_REAR_COVER, model.equals("MCP2")
                    ? Collections.<String>emptyList() : Collections.singletonList("help/mcp3_rear_cover_set.png"));
            expectPages(model, Help.CONNECT_LAN_CABLE, numbered(m + "_3_b_android_lan_", 2));
            expectPages(model, Help.CONNECT_USB_CABLE, numbered(m + "_3_b_android_usb_", 3));
            expectPages(model, Help.CONNECT_BLUETOOTH, numbered(m + "_3_b_android_bluetooth_", 4));
            expectPages(model, Help.SELF_PRINT, numbered(m + "_test_print_", 4));
            expectPages(model, Help.INITIALIZE_IF, numbered(m + "_initialize_", 4));
        }
        // The hint types and SELF_PRINT_WITH_INTERFACE_INFO have no pages of their own: power-on pages.
        info.saveHelpModel("MCP2");
        // Only MCP2 is saved at this point, so each of these types is expected to show exactly the
        // three mcp2 power-on pages.
        for (Help other : new Help[]{Help.NO_DISCOVERY_BLUETOOTH, Help.NO_DISCOVERY_LAN, Help.NO_DISCOVERY_USB,
                Help.HOW_TO_CHOOSE_PRINTER, Help.SELF_PRINT_WITH_INTERFACE_INFO}) {
            expectPages("MCP2", other, numbered("mcp2_2_power_on_", 3));
        }
        // Any saved value but MCP2, or none, means MCP3.
        info.saveHelpModel("other");
        // A saved value of "other" gives the five MCP3 paper pages, which the MCP2 count of 3
        // would not match.
        expectPages("other", Help.SET_PAPER, numbered("mcp3_paperRollSet_", 5));
    }

    @Test
    public void pagerButtonsBackKeyAndTitles() {
        // INITIALIZE_IF has four pages. That is enough to step forward twice and then back twice
        // before reaching the first page.
        HelpPagerActivity pager = pager(Help.INITIALIZE_IF);
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        Button next = pager.findViewById(R.id.nextButton);
        // The pager's title comes from the help type, so the initialize pages carry the
        // initialize-setting title.
        assertEquals(pager.getString(R.string.MenuInitialSetting_HowToInitCommSetting), pager.getTitle().toString());
        assertEquals(pager.getString(R.string.Common_Next), next.getText().toString());
        // HelpTest.tap settles the scroll after each click, so getCurrentItem reports the finished
        // move.
        HelpTest.tap(pager, R.id.nextButton);
        HelpTest.tap(pager, R.id.nextButton);
        assertEquals(2, viewPager.getCurrentItem());
        // Releasing the back key goes back one page.
        View root = pager.getSupportFragmentManager().findFragmentByTag("TestTag").getView();
        // The key goes to the view of the fragment tagged TestTag rather than to the activity.
        // Only ACTION_UP is sent, so the handler must react on release.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, viewPager.getCurrentItem());
        HelpTest.tap(pager, R.id.prevButton);
        assertEquals(0, viewPager.getCurrentItem());
        // The screen is still open on page 0, so only the next Prev should finish it.
        assertFalse(pager.isFinishing());
        // Prev on the first page closes the screen.
        HelpTest.tap(pager, R.id.prevButton);
        assertTrue(pager.isFinishing());

        // Next on the last page closes the screen; the last page's button reads Finish.
        pager = pager(Help.CONNECT_LAN_CABLE);
        // CONNECT_LAN_CABLE has two pages. One Next reaches the last page, where the label
        // switches to Finish and a further Next closes the screen.
        next = pager.findViewById(R.id.nextButton);
        HelpTest.tap(pager, R.id.nextButton);
        assertEquals(pager.getString(R.string.Common_Finish), next.getText().toString());
        assertFalse(pager.isFinishing());
        HelpTest.tap(pager, R.id.nextButton);
        assertTrue(pager.isFinishing());

        // Back on the first page closes the screen.
        pager = pager(Help.TURN_ON);
        // TURN_ON starts on page 0, so a back release here closes the screen instead of paging.
        pager.getSupportFragmentManager().findFragmentByTag("TestTag").getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void faqRowsOpenTheAddressOrSheetOfThePickedModel() throws Exception {
        // Opens FAQ & other from the main menu. Every row checked below, except the safety sheet,
        // first asks for a model through pickModel.
        ListMenuActivity faq = open(mainMenu(), R.string.MenuFaqOther, ListMenuActivity.class);
        int[] rows = {R.string.MenuFaqOther_OnlineManual, R.string.MenuFaqOther_LedPattern, R.string.MenuFaqOther_FAQ, R.string.MenuFaqOther_ProductWebSite};
        String[] paths = {"manual", "led_pattern", "faq", "product"};
        // Four rows times two models are checked. Dialog row 0 is MCP2 and row 1 is MCP3, so model
        // + 2 gives the number in the page name; for example, model 1 with the FAQ row expects
        // faq/mcp3.html.
        for (int i = 0; i < rows.length; i++) {
            for (int model = 0; model < 2; model++) {
                pickModel(faq, rows[i], model);
                // getNextStartedActivity removes the intent it returns, so each pass sees only the
                // browser intent its own pick started.
                Intent browser = shadowOf(faq).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals(Uri.parse("http://127.0.0.1:8080/" + paths[i] + "/mcp" + (model + 2) + ".html"), browser.getData());
            }
        }
        // The setup sheet opens the in-app web view instead of the browser. Model row 1 selects
        // the MCP3 sheet image.
        pickModel(faq, R.string.MenuFaqOther_SetupSheet, 1);
        HelpWebViewActivity sheet = AppLauncher.next(faq, HelpWebViewActivity.class).get();
        assertEquals(ASSET + "sheet/setup_sheet_mcp3.png", shadowOf(HelpTest.webView(sheet)).getLastLoadedUrl());

        // The safety sheet asks no model.
        tapRow(faq, R.string.MenuFaqOther_SafetySheet);
        // The safety sheet row opens the web view straight away with one image for both models,
        // and no dialog is shown.
        sheet = AppLauncher.next(faq, HelpWebViewActivity.class).get();
        assertEquals(sheet.getString(R.string.MenuFaqOther_SafetySheet), sheet.getTitle().toString());
        assertEquals(ASSET + "sheet/safety_sheet.png", shadowOf(HelpTest.webView(sheet)).getLastLoadedUrl());
        // Overview mode is expected, so the web view zooms out to show the sheet image at the
        // width of the screen.
        assertTrue(HelpTest.webView(sheet).getSettings().getLoadWithOverviewMode());
        assertTrue(asset(sheet, "sheet/safety_sheet.png").startsWith("\u0089PNG"));

        // Cancelling the model dialog opens nothing and removes the dialog's fragment.
        tapRow(faq, R.string.MenuFaqOther_FAQ);
        // The dialog lives in the child fragment manager of the fragment tagged tag. This is the
        // same path pickModel takes to reach it.
        DialogFragment dialog = (DialogFragment) faq.getSupportFragmentManager().findFragmentByTag("tag")
                .getChildFragmentManager().getFragments().get(0);
        dialog.getDialog().cancel();
        // Idling the main looper runs the cancel callback and the fragment removal before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(faq.getSupportFragmentManager().findFragmentByTag("tag"));
        // Null means that cancelling started no activity at all.
        assertNull(shadowOf(faq).getNextStartedActivity());
    }

    @Test
    public void hintButtonsOpenTheNoDiscoveryPageOfTheInterfaceAndThePrinterChoice() {
        // Each case pairs the searched interface with the expected first hint page. ALL falls to
        // the Bluetooth page.
        Object[][] cases = {
                {HintSelectActivity.Interface.BLUETOOTH, Help.NO_DISCOVERY_BLUETOOTH},
                {HintSelectActivity.Interface.ALL, Help.NO_DISCOVERY_BLUETOOTH},
                {HintSelectActivity.Interface.LAN, Help.NO_DISCOVERY_LAN},
                {HintSelectActivity.Interface.USB, Help.NO_DISCOVERY_USB},
        };
        for (Object[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HintSelectActivity.class)
                    .putExtra(HintSelectActivity.BundleKey.Interface.getKey(), (HintSelectActivity.Interface) c[0]);
            HintSelectActivity hints = Robolectric.buildActivity(HintSelectActivity.class, intent).setup().get();
            ListView buttons = hints.findViewById(R.id.listView);
            List<Help> opened = new ArrayList<>();
            List<Integer> titles = new ArrayList<>();
            // Every row the adapter builds is clicked through its button. The test therefore
            // follows the adapter's count, and the list checks below then require exactly two
            // rows.
            for (int i = 0; i < buttons.getAdapter().getCount(); i++) {
                buttons.getAdapter().getView(i, null, buttons).findViewById(R.id.button).performClick();
                // Each click must start one HelpPagerActivity. Its Help extra and title id are
                // collected in row order.
                Intent started = shadowOf(hints).getNextStartedActivity();
                assertEquals(HelpPagerActivity.class.getName(), started.getComponent().getClassName());
                opened.add((Help) started.getSerializableExtra(HelpPagerActivity.BundleKey.DESCRIPTION.getKey()));
                // 0 is the value returned when the intent carries no title id, which the list
                // check below would reject.
                titles.add(started.getIntExtra(BaseActivity.BaseBundle.TitleId.getKey(), 0));
            }
            // The second row opens HOW_TO_CHOOSE_PRINTER whatever interface was searched.
            assertEquals(c[0].toString(), Arrays.asList((Help) c[1], Help.HOW_TO_CHOOSE_PRINTER), opened);
            assertEquals(Arrays.asList(R.string.Tutorial_NotToFindPrinter, R.string.Tutorial_NotToKnowPrinter), titles);
        }
    }
}
