/*
 * Drives the app's peripheral screens end to end under Robolectric: the barcode reader test, the
 * customer display test and the barcode reader settings. Each test saves a LAN printer first, then
 * reaches its screen the way a user would, by tapping a main-menu row and then a row of the list
 * that opens. Through the inherited printer field, tests change what the device reports: scans,
 * whether a reader or display is attached, its reader memory, or whether it answers at all. They
 * then poll the screen or that device until the expected state appears.
 */
package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The peripheral jobs: barcode reader test, customer display test, barcode reader settings. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralsTest extends PrinterTestSupport {
    /**
     * Row positions in the main menu and in the list it opens, passed to tap() as adapter
     * positions; a reordered menu breaks every test.
     */
    private static final int OPERATION_CHECK = 2, SETTINGS = 3;
    private static final int BARCODE_READER = 6, CUSTOMER_DISPLAY = 7, BCR_SETTINGS = 8;
    // Rows of the barcode reader settings (BarcodeReaderSettingInfo keys)
    private static final int SCAN_MODE = 3, REJECT_SAME = 4, GOOD_READ = 6, BEEP_LEVEL = 7, BEEP_TONE = 8,
            CODE128_TYPE = 29, CODE128_CHECKSUM = 30;

    /**
     * The Robolectric application context, used both to save the printer and to resolve the string
     * resources the assertions compare against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerPrinter() {
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:127.0.0.1", "MCP31L (STR-001)", "00:11:62:00:00:01");
        new PrinterInfo(context).saveFirmwareName("mC-Print3");
    }

    /** Opens the screen of a row of a main-menu section, as the user does. */
    private static <T extends Activity> ActivityController<T> open(int section, int row, Class<T> screen) {
        // setup() takes MainActivity through create, start and resume, so its list exists before
        // the first tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, section);
        ListMenuActivity list = AppLauncher.next(main, ListMenuActivity.class).get();
        tap(list, row);
        return AppLauncher.next(list, screen);
    }

    private static void tap(Activity activity, int position) {
        ListView rows = activity.findViewById(R.id.listView);
        // The row view is built fresh from the adapter and its position doubles as the item id.
        // Idling the main looper then runs whatever the click posted, such as the next activity's
        // launch, before AppLauncher.next looks for it.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment screen(Activity activity) {
        // Returns null while the hosted fragment has not been added under that tag.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentHostActivity");
    }

    private DialogFragment dialog(Fragment fragment, int dialogId) {
        // Dialogs are tagged with the text of a string resource. This returns null until one is
        // shown, which is why tests await a non-null result.
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(context.getString(dialogId));
    }

    private static void click(DialogFragment dialog, int button) {
        // button1 is the dialog's positive button and button2 its negative one. The looper is
        // idled so the click's effects, such as finishing the activity, have happened on return.
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits until the stand-in has been sent nothing for 600 ms. */
    private void awaitQuiet() throws InterruptedException {
        // Each probe counts the bytes received, sleeps 600 ms and succeeds only if the count did
        // not grow. An interrupted sleep fails the probe rather than throwing out of the lambda.
        await(() -> {
            int before = printer.received().length;
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                return false;
            }
            return printer.received().length == before;
        }, 5000);
    }

    // ---- barcode reader test ----

    @Test
    public void barcodeReaderTestShowsEachScanAndLeavingDisconnects() throws Exception {
        ActivityController<BarcodeReaderTestActivity> screen = open(OPERATION_CHECK, BARCODE_READER, BarcodeReaderTestActivity.class);
        TextView status = screen.get().findViewById(R.id.statusTextView);
        TextView data = screen.get().findViewById(R.id.dataTextView);
        // The connected message shows only once the screen has reached the reader, so later scans
        // have somewhere to go.
        await(() -> text(status).equals(context.getString(R.string.StarIoExtBarcodeReaderConnectStatusMessage)), 5000);
        assertEquals(Color.BLUE, status.getCurrentTextColor());

        printer.scan("4901234567894");
        // Each scan is appended followed by a newline, so the second scan's expected text holds
        // both codes in order.
        await(() -> text(data).equals("4901234567894\n"), 5000);
        printer.scan("ABC-123");
        await(() -> text(data).equals("4901234567894\nABC-123\n"), 5000);

        // Tearing down the activity must stop its polling. Traffic already in flight is let settle
        // before the buffer is cleared, so only later requests could fail the 600 ms check.
        screen.pause().stop().destroy();
        awaitQuiet();
        printer.clearReceived();
        Thread.sleep(600);
        assertEquals("the reader is no longer polled", 0, printer.received().length);
    }

    @Test
    public void barcodeReaderTestShowsAReaderTakenOffAndAPrinterOutOfReach() throws Exception {
        ActivityController<BarcodeReaderTestActivity> screen = open(OPERATION_CHECK, BARCODE_READER, BarcodeReaderTestActivity.class);
        TextView status = screen.get().findViewById(R.id.statusTextView);
        await(() -> text(status).equals(context.getString(R.string.StarIoExtBarcodeReaderConnectStatusMessage)), 5000);

        printer.readerAttached(false);
        await(() -> text(status).equals(context.getString(R.string.StarIoExtBarcodeReaderDisconnectStatusMessage)), 5000);
        assertEquals(Color.RED, status.getCurrentTextColor());
        // Stopping the printer while connected must move the status from reader-disconnected to
        // printer-impossible.
        printer.stop();
        await(() -> text(status).equals(context.getString(R.string.StarIoExtPrinterImpossible)), 5000);
        screen.pause().stop().destroy();

        // No printer at all when the screen opens
        ActivityController<BarcodeReaderTestActivity> again = open(OPERATION_CHECK, BARCODE_READER, BarcodeReaderTestActivity.class);
        TextView statusAgain = again.get().findViewById(R.id.statusTextView);
        // This wait is three times the usual 5 s, because here the screen starts with no printer
        // answering at all.
        await(() -> text(statusAgain).equals(context.getString(R.string.StarIoExtPrinterImpossible)), 15000);
        again.pause().stop().destroy();
    }

    // ---- customer display test ----

    @Test
    public void customerDisplayTestSendsThePickedTextAndReloadReconnects() throws Exception {
        ActivityController<DisplayTestActivity> screen = open(OPERATION_CHECK, CUSTOMER_DISPLAY, DisplayTestActivity.class);
        Activity activity = screen.get();
        TextView status = activity.findViewById(R.id.statusTextView);
        String connected = context.getString(R.string.StarIoExtDisplayConnectStatusMessage);
        // Each connect sends every selection: the text function starts on its first pattern.
        await(() -> text(status).equals(connected) && printer.display().size() == 1, 5000);
        assertEquals(Color.BLUE, status.getCurrentTextColor());
        assertEquals(List.of("Hello"), printer.display());

        NumberPicker picker = activity.findViewById(R.id.displaySelectPatternPicker);
        assertArrayEquals(new String[]{"Hello", "Welcome", "Thank you"}, picker.getDisplayedValues());
        // setValue alone does not notify the listener, so the change from index 0 to 2 is
        // delivered by hand.
        picker.setValue(2);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
        ListView rows = activity.findViewById(R.id.displayFunctionListView);
        assertEquals("Thank you", text(rows.getAdapter().getView(1, null, rows).findViewById(R.id.valueName)));
        // Advances the main looper's clock 500 ms, running any send the picker change scheduled
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> printer.display().size() == 2, 5000);
        assertEquals("Thank you", printer.display().get(1));

        // The options menu is built into a RoboMenu by hand, then reload is selected through the
        // activity as the toolbar would do it.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem reload = menu.findItem(R.id.reloadIcon);
        assertTrue(reload.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reload);
        await(() -> printer.display().size() == 3 && text(status).equals(connected), 5000);
        // The reconnect resends the current selection, so the third entry repeats the picked text
        // rather than the first pattern.
        assertEquals("the selection is sent again", "Thank you", printer.display().get(2));
        screen.pause().stop().destroy();
    }

    @Test
    public void customerDisplayTestWithoutADisplayOrPrinter() throws Exception {
        // With the display reported absent, the connection still succeeds but the status shows the
        // disconnect message in red.
        printer.displayAttached(false);
        ActivityController<DisplayTestActivity> screen = open(OPERATION_CHECK, CUSTOMER_DISPLAY, DisplayTestActivity.class);
        Activity activity = screen.get();
        TextView status = activity.findViewById(R.id.statusTextView);
        await(() -> text(status).equals(context.getString(R.string.StarIoExtDisplayDisconnectStatusMessage)), 5000);
        assertEquals(Color.RED, status.getCurrentTextColor());

        // A picked value is not sent: the send error shows at once.
        NumberPicker picker = activity.findViewById(R.id.displaySelectPatternPicker);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The send error dialog is expected once the delayed send has run, and the display log
        // stays empty.
        assertNotNull(dialog(screen(activity), R.string.DisplayTestDialogSendDataError));
        assertEquals(List.of(), printer.display());
        screen.pause().stop().destroy();

        // No printer: the connect error offers a retry; Cancel closes the screen.
        printer.stop();
        ActivityController<DisplayTestActivity> again = open(OPERATION_CHECK, CUSTOMER_DISPLAY, DisplayTestActivity.class);
        Fragment fragment = screen(again.get());
        // With the printer stopped before the screen opens, the connect error dialog appears, and
        // the status reads printer-impossible.
        await(() -> dialog(fragment, R.string.DisplayTestDialogConnectError) != null, 15000);
        assertEquals(context.getString(R.string.StarIoExtPrinterImpossible), text(again.get().findViewById(R.id.statusTextView)));
        // The negative button cancels instead of retrying, which must finish the activity.
        click(dialog(fragment, R.string.DisplayTestDialogConnectError), android.R.id.button2);
        assertTrue(again.get().isFinishing());
    }

    // ---- barcode reader settings ----

    /** The rows of the standard ("Normal") or the detail ("Detail") list; the detail list holds every setting. */
    private static ListView settingRows(Activity activity, String list) {
        // Both lists live in child fragments of the hosted fragment, tagged
        // "tagBarcodeReaderSetting" plus the list's name.
        Fragment rows = screen(activity).getChildFragmentManager().findFragmentByTag("tagBarcodeReaderSetting" + list);
        return rows.getView().findViewById(R.id.bcrSettingListView);
    }

    private static View row(ListView rows, int position) {
        // The view comes fresh from the adapter on each call, so switch and value reads reflect
        // the adapter's data at that moment.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static boolean switchOn(ListView rows, int position) {
        return ((Switch) row(rows, position).findViewById(R.id.bcrSettingSwitch)).isChecked();
    }

    private static String value(ListView rows, int position) {
        return text(row(rows, position).findViewById(R.id.bcrSettingValue));
    }

    @Test
    public void barcodeReaderSettingsShowTheReadersAndWriteAChangeBack() throws Exception {
        printer.readerMemory(65, 0x40 | 0x01); // reject same and good-read beep on
        printer.readerMemory(84, 9); // beep level high
        printer.readerMemory(249, 0x40 | 0x08); // Code 128: checksum on, type 3, in one byte
        printer.readerMemory(64, 0); // scan mode and beep tone: no entry has 0, the rows keep their defaults
        ActivityController<BarcodeReaderSettingActivity> screen = open(SETTINGS, BCR_SETTINGS, BarcodeReaderSettingActivity.class);
        ListView rows = settingRows(screen.get(), "Detail");
        // The reject-same switch turning on is taken as the sign that the reader's settings have
        // been read and loaded into the rows.
        await(() -> switchOn(rows, REJECT_SAME), 10000);
        assertTrue(switchOn(rows, GOOD_READ));
        assertEquals(context.getString(R.string.BCRSetting_Setting_Beep_Level_High), value(rows, BEEP_LEVEL));
        assertEquals(context.getString(R.string.BCRSetting_Setting_Code_128_Type_Op3), value(rows, CODE128_TYPE));
        assertTrue(switchOn(rows, CODE128_CHECKSUM));
        assertEquals(context.getString(R.string.BCRSetting_Setting_Scan_Mode_Standard), value(rows, SCAN_MODE));
        assertEquals(context.getString(R.string.BCRSetting_Setting_Beep_Tone_Middle), value(rows, BEEP_TONE));
        // The standard list holds the standard rows alone: 22 of them, beep level its fifth.
        ListView standard = settingRows(screen.get(), "Normal");
        assertEquals(22, standard.getAdapter().getCount());
        assertEquals(context.getString(R.string.BCRSetting_Setting_Beep_Level_High), value(standard, 4));

        // A switch turned off, a picker moved to its third entry, then Apply
        ((Switch) row(rows, GOOD_READ).findViewById(R.id.bcrSettingSwitch)).setChecked(false);
        // Clicking the beep tone row brings up its picker. The picker is looked up in the list's
        // parent view, not in a row.
        rows.performItemClick(row(rows, BEEP_TONE), BEEP_TONE, BEEP_TONE);
        NumberPicker picker = ((View) rows.getParent()).findViewById(R.id.bcrSettingPicker);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
        screen.get().findViewById(R.id.bcrApplyButton).performClick();
        // The success dialog marks the end of the write, so the reader memory is only checked
        // after it.
        await(() -> dialog(screen(screen.get()), R.string.CommonSuccessDialog) != null, 10000);
        // Turning good-read off changes byte 65 from 0x41 to 0x40, and the reject-same bit
        // survives the write.
        assertEquals(0x40, printer.readerMemory(65));
        // The beep tone picked as the third entry must land in memory 86 as this value.
        assertEquals(40, printer.readerMemory(86));
        screen.pause().stop().destroy();

        // A fresh screen reads the settings back from the reader, proving the change was stored
        // and not just shown.
        ListView again = settingRows(open(SETTINGS, BCR_SETTINGS, BarcodeReaderSettingActivity.class).get(), "Detail");
        await(() -> !switchOn(again, GOOD_READ), 10000);
        assertTrue(switchOn(again, REJECT_SAME));
        assertEquals(context.getString(R.string.BCRSetting_Setting_Beep_Tone_High), value(again, BEEP_TONE));
    }

    @Test
    public void barcodeReaderSettingsWithoutAReader() throws Exception {
        printer.readerAttached(false);
        ActivityController<BarcodeReaderSettingActivity> screen = open(SETTINGS, BCR_SETTINGS, BarcodeReaderSettingActivity.class);
        Fragment fragment = screen(screen.get());
        // With no reader attached, opening the screen ends in the read error dialog instead of
        // filled rows.
        await(() -> dialog(fragment, R.string.BarcodeReaderSettingReadErrorTag) != null, 10000);

        // Retry with the reader back reads its settings.
        printer.readerAttached(true);
        printer.readerMemory(84, 1);
        // The positive button retries the read. Since byte 84 is now 1, the beep level row must
        // come back as low.
        click(dialog(fragment, R.string.BarcodeReaderSettingReadErrorTag), android.R.id.button1);
        ListView rows = settingRows(screen.get(), "Detail");
        await(() -> value(rows, BEEP_LEVEL).equals(context.getString(R.string.BCRSetting_Setting_Beep_Level_Low)), 10000);

        // Apply with the reader gone fails.
        printer.readerAttached(false);
        screen.get().findViewById(R.id.bcrApplyButton).performClick();
        await(() -> dialog(fragment, R.string.BarcodeReaderSettingWriteErrorTag) != null, 10000);
        // The failed apply must leave the reader memory untouched, so the byte set before the
        // retry is still there.
        assertEquals(1, printer.readerMemory(84));
    }
}
