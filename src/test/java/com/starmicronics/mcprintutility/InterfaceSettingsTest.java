/*
 * Drives the Bluetooth, network and USB serial number screens and the All Receipts row of Settings
 * against the printer of PrinterTestSupport. It checks both what the screens show after reading
 * and what the printer holds after writing. registerPrinter saves a LAN printer and a firmware
 * name through PrinterInfo before each test, and the screens use that printer. Screens are opened
 * from the Settings list as from the menu. Confirm dialogs are found by their string tag among the
 * child fragments of the screen's host fragment. Background reads and writes are waited on with
 * await before anything is asserted.
 */
package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.starmicronics.mcprintutility.command.UsbSerialNumberCommand;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;
import com.starmicronics.mcprintutility.model.UsbSerialNumberSetting;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The interface settings under Settings (Bluetooth, network, USB serial number, All Receipts), against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceSettingsTest extends PrinterTestSupport {
    /**
     * The MAC saved with the registered printer. The LAN reselection filter is expected to be
     * built from it.
     */
    private static final String MAC = "00:11:62:00:00:01";
    // Rows of Settings (MainActivity.createBundle)
    private static final int BLUETOOTH_ROW = 4;
    /**
     * Positions in the Settings list. They must follow the order of the rows, so a row added above
     * them shifts these numbers.
     */
    private static final int NETWORK_ROW = 5;
    private static final int USB_ROW = 6;
    /**
     * All Receipts sits at position 12 of the same list.
     */
    private static final int ALL_RECEIPTS_ROW = 12;

    private Context context;

    @Before
    public void registerPrinter() {
        context = RuntimeEnvironment.getApplication();
        // A LAN printer at the loopback host is saved as the selected printer for every test, so
        // screens that connect reach the printer of PrinterTestSupport.
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:127.0.0.1", "mC-Print3 (STR-001)", MAC);
        new PrinterInfo(context).saveFirmwareName("mC-Print3");
        printer.resetMillis(200, 300);
    }

    // ---- the menu and the screens ----

    private static ListMenuActivity settingsList() {
        // The Settings list is built from the fourth section, index 3, of the main menu's Array
        // extra. That section's arguments become the extras of a new ListMenuActivity, as the menu
        // would pass them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<PageItem> sections = main.getIntent().getParcelableArrayListExtra("Array");
        Intent settings = new Intent(main, ListMenuActivity.class).putExtras(sections.get(3).getArguments());
        return Robolectric.buildActivity(ListMenuActivity.class, settings).setup().get();
    }

    private static void click(ListMenuActivity list, int row) {
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Idling runs the activity start or dialog that the row click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings › the given row, as the user does from the menu. */
    private static Activity openSettingsRow(int row, Class<? extends Activity> expected) {
        ListMenuActivity list = settingsList();
        click(list, row);
        return AppLauncher.next(list, expected).get();
    }

    private static Fragment screen(Activity activity) {
        // The screen's content fragment is tagged FragmentHostActivity, and its dialogs are its
        // children.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentHostActivity");
    }

    private static AlertDialogFragment dialog(Activity activity, int id) {
        Fragment screen = screen(activity);
        // Dialogs are tagged with the text of their string id, so the id is turned into text
        // before the lookup. Null means the dialog is not shown.
        return (AlertDialogFragment) screen.getChildFragmentManager().findFragmentByTag(screen.getString(id));
    }

    private static void clickPositive(Activity activity, int id) {
        // Idling first attaches a dialog shown by the last click before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment dialog = dialog(activity, id);
        assertNotNull("dialog " + activity.getString(id), dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling afterwards lets the positive button's work start before the caller waits on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    private static String address(Activity a, String field) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // The four octet fields are looked up by name, networkConfiguration<field>EditText1 to
            // 4, because their ids are built from the field name.
            int id = a.getResources().getIdentifier("networkConfiguration" + field + "EditText" + i, "id", a.getPackageName());
            // Octets are joined with dots. For example, fields 192, 168, 1 and 20 give
            // 192.168.1.20.
            text.append(i > 1 ? "." : "").append(text(a, id));
        }
        return text.toString();
    }

    private static String toast() {
        // Returns the text of the latest toast, so each check sees only the most recent message.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- Bluetooth settings ----

    @Test
    public void bluetoothSettingsAreReadChangedAndWrittenThenReadAgain() throws Exception {
        // The arguments are taken, as the assertions below read them, as device name, port name,
        // pairing allowed and auto connection.
        printer.bluetooth("mC-Print3", "Counter", true, false);
        Activity activity = openSettingsRow(BLUETOOTH_ROW, BluetoothSettingActivity.class);
        // The screen reads in the background. Waiting for the name shows that the read has filled
        // the fields.
        await(() -> text(activity, R.id.newDeviceName).equals("mC-Print3"), 10000);
        assertEquals("Counter", text(activity, R.id.newIOSPortName));
        assertTrue(checked(activity, R.id.pairingPermissionEnableSwitch));
        assertFalse(checked(activity, R.id.autoConnectionEnableSwitch));

        type(activity, R.id.newDeviceName, "Kitchen-2");
        ((Switch) activity.findViewById(R.id.pairingPermissionEnableSwitch)).setChecked(false);
        ((Switch) activity.findViewById(R.id.autoConnectionEnableSwitch)).setChecked(true);
        // Apply only asks for confirmation. The settings are sent when the positive button of that
        // dialog is pressed.
        activity.findViewById(R.id.bluetoothApplyButton).performClick();
        clickPositive(activity, R.string.BluetoothSettingDialogApplyTag);
        // The success dialog marks the end of the write. The limit is longer than for the reads.
        await(() -> dialog(activity, R.string.CommonSuccessDialog) != null, 20000);
        // The printer's values come in order: name, port name, pairing, auto connection. The port
        // name stays Counter because it was not edited.
        assertEquals(List.of("Kitchen-2", "Counter", false, true), printer.bluetooth());
        // Each write is expected to end in a hard reset of the printer.
        assertTrue(printer.events().contains("hard reset"));

        // A second read shows what was written.
        Activity again = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        // A new activity, built without the menu, reads from the printer again, so its fields show
        // what was actually stored.
        await(() -> text(again, R.id.newDeviceName).equals("Kitchen-2"), 10000);
        assertEquals("Counter", text(again, R.id.newIOSPortName));
        assertFalse(checked(again, R.id.pairingPermissionEnableSwitch));
        assertTrue(checked(again, R.id.autoConnectionEnableSwitch));
    }

    // ---- network settings ----

    @Test
    public void networkSettingsAreReadEditedAppliedAndTheLanPrinterIsSelectedAgain() throws Exception {
        // DHCP is off and the address, mask and gateway are preset, so the screen should show them
        // in the octet fields.
        printer.network(false, "192.168.1.20", "255.255.255.0", "192.168.1.1");
        Activity activity = openSettingsRow(NETWORK_ROW, NetworkConfigurationActivity.class);
        await(() -> address(activity, "IpAddress").equals("192.168.1.20"), 10000);
        assertFalse(checked(activity, R.id.networkConfigurationShouldUseDhcpSwitch));
        assertEquals("255.255.255.0", address(activity, "SubnetMask"));
        assertEquals("192.168.1.1", address(activity, "DefaultGateway"));

        // Only the last octets change: 20 becomes 30 for the address, and 1 becomes 254 for the
        // gateway.
        type(activity, R.id.networkConfigurationIpAddressEditText4, "30");
        type(activity, R.id.networkConfigurationDefaultGatewayEditText4, "254");
        activity.findViewById(R.id.networkConfigurationApplyButton).performClick();
        clickPositive(activity, R.string.NetworkConfigurationApplyConfirmDialog);
        // Apply ends with a hard reset, which marks that the values have reached the printer.
        await(() -> printer.events().contains("hard reset"), 10000);
        assertFalse(printer.dhcp());
        // The mask was not edited, so it keeps 255.255.255.0.
        assertEquals(List.of("192.168.1.30", "255.255.255.0", "192.168.1.254"), List.of(printer.addresses()));

        // A LAN printer is selected again 10 s later, filtered to its MAC address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s of main-looper time, the screen starts PrinterSelectActivity for LAN. The
        // filter pattern is anchored at the start of the saved MAC.
        Intent reselect = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrinterSelectActivity.class.getName(), reselect.getComponent().getClassName());
        assertTrue(reselect.getBooleanExtra(PrinterSearchFragment.BundleKey.LAN.getKey(), false));
        assertEquals("^" + MAC, reselect.getStringExtra(PrinterSearchFragment.BundleKey.MAC_ADDRESS_FILTER_PATTERN.getKey()));

        // Back from the selection, the screen reads the settings again.
        await(() -> !printer.resetting(), 2000);
        // Clearing a field first means the check below can only pass if the settings are read
        // again after the result arrives.
        type(activity, R.id.networkConfigurationIpAddressEditText4, "");
        // Delivers a successful result for the selection intent, as if the user came back from
        // choosing the printer.
        shadowOf(activity).receiveResult(reselect, Activity.RESULT_OK, new Intent());
        await(() -> address(activity, "IpAddress").equals("192.168.1.30"), 10000);
        assertEquals("192.168.1.254", address(activity, "DefaultGateway"));
    }

    @Test
    public void networkInitializeBringsBackTheFactorySettings() throws Exception {
        Activity activity = openSettingsRow(NETWORK_ROW, NetworkConfigurationActivity.class);
        // With no network preset, the printer reports DHCP and the loopback address, and DHCP
        // disables the address fields.
        await(() -> address(activity, "IpAddress").equals("127.0.0.1"), 10000);
        assertTrue(checked(activity, R.id.networkConfigurationShouldUseDhcpSwitch));
        assertFalse(activity.findViewById(R.id.networkConfigurationIpAddressEditText1).isEnabled());
        // The printer is changed after the read, so the initialize has values to undo.
        printer.network(false, "192.168.1.20", "255.255.0.0", "192.168.1.1");

        activity.findViewById(R.id.networkConfigurationInitializeButton).performClick();
        clickPositive(activity, R.string.NetworkConfigurationInitializeConfirmDialog);
        await(() -> printer.events().contains("hard reset"), 10000);
        // Initialize is expected to restore DHCP and the factory addresses, then reset the
        // printer.
        assertTrue(printer.events().contains("network set to factory values"));
        assertTrue(printer.dhcp());
        assertEquals(List.of("127.0.0.1", "255.255.255.0", "0.0.0.0"), List.of(printer.addresses()));
        // As after Apply, 10 s later the screen asks for a new LAN printer and tells the user so
        // in a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent reselect = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrinterSelectActivity.class.getName(), reselect.getComponent().getClassName());
        assertEquals(context.getString(R.string.NetworkSetting_SelectNewLanDevice), toast());
    }

    // ---- USB serial number ----

    @Test
    public void usbSerialNumberIsReadEditedInUpperCaseWrittenAndReadAgain() throws Exception {
        Activity activity = openSettingsRow(USB_ROW, UsbSerialNumberSettingActivity.class);
        // The mask button hides once the read ends. It is the wait signal here because there is no
        // number to show.
        await(() -> activity.findViewById(R.id.maskButton).getVisibility() == View.GONE, 10000);
        assertFalse(checked(activity, R.id.serialNumberEnableSwitch));
        assertEquals("", text(activity, R.id.newSerialNumber));

        ((Switch) activity.findViewById(R.id.serialNumberEnableSwitch)).setChecked(true);
        // Typed lower case reads back as upper case, so the field converts input as it is entered.
        type(activity, R.id.newSerialNumber, "abcd1234");
        assertEquals("ABCD1234", text(activity, R.id.newSerialNumber));
        // Eight characters is one of the lengths that enable Apply.
        assertTrue(activity.findViewById(R.id.serialNumberApplyButton).isEnabled());
        activity.findViewById(R.id.serialNumberApplyButton).performClick();
        clickPositive(activity, R.string.UsbSerialNumberDialogApplyTag);
        await(() -> dialog(activity, R.string.CommonSuccessDialog) != null, 20000);
        // The printer stores the upper-case number that the field showed.
        assertEquals("ABCD1234", printer.usbSerial());
        assertTrue(printer.events().contains("hard reset"));

        // Read again: the number also becomes the field's hint.
        await(() -> "ABCD1234".equals(String.valueOf(((EditText) activity.findViewById(R.id.newSerialNumber)).getHint())), 10000);
        // After the write the screen reads again, and the field, its hint and the switch all show
        // the stored number.
        assertEquals("ABCD1234", text(activity, R.id.newSerialNumber));
        assertTrue(checked(activity, R.id.serialNumberEnableSwitch));
    }

    @Test
    public void usbSerialNumberInitializeClearsIt() throws Exception {
        // A 16-character number is preset, so the screen shows the switch on and the full number.
        printer.usbSerial("ABCD1234EFGH5678");
        Activity activity = openSettingsRow(USB_ROW, UsbSerialNumberSettingActivity.class);
        await(() -> text(activity, R.id.newSerialNumber).equals("ABCD1234EFGH5678"), 10000);
        assertTrue(checked(activity, R.id.serialNumberEnableSwitch));

        activity.findViewById(R.id.serialNumberInitializeButton).performClick();
        clickPositive(activity, R.string.UsbSerialNumberDialogInitializeApplyTag);
        await(() -> dialog(activity, R.string.CommonSuccessDialog) != null, 20000);
        assertEquals("", printer.usbSerial());
        // The bytes of the initialize command must appear in what the printer received. ISO-8859-1
        // keeps one char per byte, so the substring search compares bytes.
        String initialize = new String(UsbSerialNumberCommand.INSTANCE.createInitializeUsbSerialNumber(), StandardCharsets.ISO_8859_1);
        assertTrue(new String(printer.received(), StandardCharsets.ISO_8859_1).contains(initialize));
        // After the initialize the screen reads again and shows the switch off and an empty field.
        await(() -> !checked(activity, R.id.serialNumberEnableSwitch) && text(activity, R.id.newSerialNumber).isEmpty(), 10000);
    }

    /** UsbSerialNumberSetting.writeSetting stores the placeholder (no number) when switched off or left empty. */
    @Test
    public void usbSerialNumberWriteStoresThePlaceholderWhenSwitchedOffOrEmpty() throws Exception {
        // Two ways to write no number: the switch off with a number typed, and the switch on with
        // an empty field. Both must leave the printer's serial empty.
        String[][] cases = {{"off", "EFGH5678"}, {"on", ""}};
        for (String[] c : cases) {
            // Each case starts from a set serial, so clearing it can be observed.
            printer.usbSerial("1234ABCD");
            UsbSerialNumberSetting setting = new UsbSerialNumberSetting();
            setting.setSerialNumberEnabled(c[0].equals("on"));
            setting.setNewSerialNumber(c[1]);
            // done[0] is set on success and done[1] on failure. The array lets the anonymous
            // callback write to a local variable.
            boolean[] done = new boolean[2];
            setting.writeSetting(lanPrinter(), new UsbSerialNumberSetting.OperationCallback() {
                @Override
                public void onSuccess() {
                    done[0] = true;
                }

                @Override
                public void onFailure() {
                    done[1] = true;
                }
            });
            // Either callback ends the wait, and the assertions then demand that it was the
            // success one.
            await(() -> done[0] || done[1], 20000);
            assertTrue(Arrays.toString(c), done[0]);
            assertEquals(Arrays.toString(c), "", printer.usbSerial());
        }
    }

    // ---- All Receipts ----

    @Test
    public void allReceiptsOpensThePrinterPageForALanPrinterAndOtherwiseShowsWhy() {
        // The saved printer is on LAN, so the row opens the printer's own page at its host in the
        // browser.
        ListMenuActivity list = settingsList();
        click(list, ALL_RECEIPTS_ROW);
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/html/cloudserv.htm"), browser.getData());
        // No helper fragment under the tag tag remains after the row is handled.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("tag"));

        // Saving a USB printer replaces the selection, and a new list is built so that the row
        // sees it.
        new PrinterInfo(context).save(InterfaceType.USB, "USB:", "mC-Print3 (STR-001)", MAC);
        list = settingsList();
        click(list, ALL_RECEIPTS_ROW);
        // For a non-LAN printer nothing is started. A toast explains that the interface must
        // change.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(context.getString(R.string.ConnectPrinterToCloud_ChangeIF), toast());
        assertNull(list.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    // ---- harmless mistakes: the code's own message, nothing sent ----

    @Test
    public void inputMistakesGetTheirMessageAndNothingIsSent() throws Exception {
        // All three screens are opened directly and waited on, so their reads are done before any
        // mistake is typed.
        Activity network = Robolectric.buildActivity(NetworkConfigurationActivity.class).setup().get();
        await(() -> address(network, "IpAddress").equals("127.0.0.1"), 10000);
        Activity usb = Robolectric.buildActivity(UsbSerialNumberSettingActivity.class).setup().get();
        await(() -> usb.findViewById(R.id.maskButton).getVisibility() == View.GONE, 10000);
        printer.bluetooth("mC-Print3", "Counter", true, false);
        Activity bluetooth = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        await(() -> text(bluetooth, R.id.newDeviceName).equals("mC-Print3"), 10000);
        // Clears what the reads sent, so the final check counts only bytes that the mistakes might
        // have sent.
        printer.clearReceived();

        // An address field out of 0..255 loses the last digit.
        type(network, R.id.networkConfigurationIpAddressEditText1, "256");
        // 256 is past 255, so the field keeps 25 and shows the warning toast.
        assertEquals("25", text(network, R.id.networkConfigurationIpAddressEditText1));
        assertEquals(context.getString(R.string.NetworkSetting_InputValueWarning), toast());

        // A serial number longer than 16 or with a bad character is refused; other lengths than
        // 0, 8 and 16 keep Apply off.
        type(usb, R.id.newSerialNumber, "ABCD1234");
        ((EditText) usb.findViewById(R.id.newSerialNumber)).append("EFGH56789");
        // Appending 9 characters to 8 would make 17, which is over 16, so the whole append is
        // refused and the text stays at 8.
        assertEquals("ABCD1234", text(usb, R.id.newSerialNumber));
        assertEquals(context.getString(R.string.UsbSerialNumberTooLongCautionToast), toast());
        ((EditText) usb.findViewById(R.id.newSerialNumber)).append("-");
        // A hyphen is refused, although the length would only be 9.
        assertEquals("ABCD1234", text(usb, R.id.newSerialNumber));
        assertEquals(context.getString(R.string.UsbSerialNumberInvalidCharCautionToast), toast());
        ((EditText) usb.findViewById(R.id.newSerialNumber)).append("E");
        // Appending E gives 9 characters. That is accepted, but it is not 0, 8 or 16, so Apply is
        // off and the title turns red.
        assertFalse(usb.findViewById(R.id.serialNumberApplyButton).isEnabled());
        assertEquals(context.getResources().getColor(R.color.Red), ((TextView) usb.findViewById(R.id.newSerialNumberTitle)).getCurrentTextColor());

        // A Bluetooth name too long, or empty or with a bad character, is not sent.
        type(bluetooth, R.id.newDeviceName, "ABCDEFGHIJKLMNOPQ");
        // The name has 17 characters. The name check runs on Apply, so the toast appears and no
        // confirm dialog is shown.
        bluetooth.findViewById(R.id.bluetoothApplyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.BluetoothSettingNameTooLongCautionToast), toast());
        assertNull(dialog(bluetooth, R.string.BluetoothSettingDialogApplyTag));
        // The accented letter is outside the accepted characters, even though the length is fine.
        type(bluetooth, R.id.newDeviceName, "Caf\u00e9");
        Thread.sleep(1000); // past the double-tap guard
        bluetooth.findViewById(R.id.bluetoothApplyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.BluetoothSettingInvalidCharCautionToast), toast());
        assertNull(dialog(bluetooth, R.string.BluetoothSettingDialogApplyTag));

        // Waits so that any send that did slip through has time to arrive before checking that the
        // printer received no bytes.
        Thread.sleep(300);
        assertEquals(0, printer.received().length);
    }
}
