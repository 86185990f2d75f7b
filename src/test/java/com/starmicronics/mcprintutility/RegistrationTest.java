package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Printer registration (QR code, search over Bluetooth and USB, link, USB printer attached) against
 * the stand-in printer on 127.0.0.1. No test here searches LAN: that search broadcasts, see
 * LanSearchInNamespace.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends PrinterTestSupport {
    static final int SETTING_BY_CAMERA = 1, SETTING_BY_SEARCH = 2;
    // The stand-in's MAC address, as a registration link carries it
    private static final String LINK = "jp.star-m.mcp3://LAN?ip=127.0.0.1&mac=020000000001";
    private static final String BT_MAC = "00:11:62:19:71:00";

    private final Context context = RuntimeEnvironment.getApplication();

    // ---- steps shared with LanSearchInNamespace ----

    /**
     * LocalBroadcastManager keeps its instance in a static field, which outlives a test in the
     * sandbox: the receivers of earlier tests' screens would get this test's broadcasts.
     */
    static void freshLocalBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Before
    public void noReceiversOfEarlierTests() {
        freshLocalBroadcasts();
    }

    /** The Initial settings list, opened from the main menu. */
    static ActivityController<ListMenuActivity> initialSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, 1);
        return AppLauncher.next(main, ListMenuActivity.class);
    }

    static void tap(Activity activity, int position) {
        ListView rows = activity.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Setting by search: picks the model and the interface, then goes to the search page. */
    static PrinterSearchFragment searchPage(PageControlActivity wizard, int interfaceButton) {
        wizard.findViewById(R.id.mcp3RadioButton).performClick();
        wizard.findViewById(R.id.nextButton).performClick();
        idle();
        ((RadioButton) wizard.findViewById(interfaceButton)).setChecked(true);
        idle();
        wizard.findViewById(R.id.nextButton).performClick();
        idle();
        Fragment tutorial = wizard.getSupportFragmentManager().findFragmentByTag("PageControlActivity");
        for (Fragment page : tutorial.getChildFragmentManager().getFragments()) {
            if (page instanceof PrinterSearchFragment) {
                return (PrinterSearchFragment) page;
            }
        }
        throw new AssertionError("no search page");
    }

    /** The dialog shown under the tag (its dialog id's string) anywhere in the activity. */
    static AlertDialog dialog(FragmentActivity activity, int dialogId) {
        DialogFragment fragment = find(activity.getSupportFragmentManager(), activity.getString(dialogId));
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? (AlertDialog) fragment.getDialog() : null;
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())) {
                return (DialogFragment) fragment;
            }
            DialogFragment found = fragment.isAdded() ? find(fragment.getChildFragmentManager(), tag) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the dialog, checks its message and buttons, and answers it. */
    static void answer(FragmentActivity activity, int dialogId, String message, boolean withNo, int button) throws InterruptedException {
        await(() -> dialog(activity, dialogId) != null, 30000);
        AlertDialog dialog = dialog(activity, dialogId);
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(message));
        assertEquals(withNo, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The texts of the registered-printer banner. */
    static List<String> banner(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.InterfaceTypeTextView, R.id.PrinterInfoTextView, R.id.MacAddressTextView}) {
            texts.add(((TextView) activity.findViewById(R.id.container).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Back on the list: the banner shows the printer just registered. */
    static void assertBanner(ActivityController<ListMenuActivity> list, List<String> expected) {
        list.pause().resume();
        idle();
        assertEquals(expected, banner(list.get()));
    }

    private String sent() {
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    // ---- the jobs ----

    @Test
    public void scannedQrCodeRegistersTheStandIn() throws Exception {
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_CAMERA);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        wizard.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        ShadowActivity.IntentForResult scan = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(wizard).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", LINK));
        answer(wizard, R.string.PrinterSettingFragmentConfirmDialog, "127.0.0.1\n  (02:00:00:00:00:01)", true, AlertDialog.BUTTON_POSITIVE);

        await(() -> new PrinterInfo(context).getType() == InterfaceType.LAN, 30000);
        assertEquals("TCP:127.0.0.1", new PrinterInfo(context).getPortName());
        assertEquals("mC-Print3", new PrinterInfo(context).getFirmwareName());
        assertTrue(sent().contains("\u001b#*\n\u0000"));
        assertBanner(list, List.of(context.getString(R.string.RegisteredPrinterLAN), "127.0.0.1", "02:00:00:00:00:01"));
    }

    @Test
    public void linkRegistersTheStandInThenOpensTheMainMenu() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        QRCodeSettingActivity link = Robolectric.buildActivity(QRCodeSettingActivity.class, view).setup().get();
        idle();
        answer(link, R.string.PrinterSettingFragmentConfirmDialog, "127.0.0.1", true, AlertDialog.BUTTON_POSITIVE);

        await(() -> ShadowToast.getLatestToast() != null, 30000);
        assertEquals(context.getString(R.string.PrinterRegister_SettingComplete), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
        assertTrue(sent().contains("\u001b#*\n\u0000"));
        MainActivity main = AppLauncher.next(link, MainActivity.class).get();
        assertEquals(List.of(context.getString(R.string.RegisteredPrinterLAN), "127.0.0.1", "02:00:00:00:00:01"), banner(main));
    }

    @Test
    public void linkWithAnInvalidAddressOrInterfaceGetsAnOkOnlyDialogAndRegistersNothing() throws Exception {
        bondedStandIns();
        String[][] cases = {
                {"jp.star-m.mcp2://BT?mac=0011", "PrinterRegister_InvalidBTAddr"},
                {"jp.star-m.mcp3://USB?dev=1", "PrinterRegister_InvalidIF"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            QRCodeSettingActivity link = Robolectric.buildActivity(QRCodeSettingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(c[0]))).setup().get();
            idle();
            int message = context.getResources().getIdentifier(c[1], "string", context.getPackageName());
            answer(link, R.string.PrinterSettingFragmentInvalidQRDialog, context.getString(message), false, AlertDialog.BUTTON_POSITIVE);
            await(() -> ShadowToast.getLatestToast() != null, 5000);
            assertEquals(context.getString(R.string.PrinterRegister_SettingCancel), ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(InterfaceType.UNDEFINED, new PrinterInfo(context).getType());
        assertEquals(0, printer.received().length);
    }

    @Test
    @Config(shadows = BluetoothLink.class)
    public void bluetoothSearchListsTheBondedPrintersAndATapRegistersOneOverItsLink() throws Exception {
        bondedStandIns(BT_MAC, "00:11:62:19:71:01");
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_SEARCH);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        PrinterSearchFragment search = searchPage(wizard, R.id.bluetoothRadioButton);
        // The radio ends its scan.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TextView message = search.getView().findViewById(R.id.textView);
        await(() -> message.getText().toString().equals("2 " + context.getString(R.string.PrinterSearch_PrinterFound)), 10000);

        ListView rows = search.getView().findViewById(R.id.listView);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView address = rows.getAdapter().getView(i, null, rows).findViewById(R.id.addressTextView);
            row = address.getText().toString().equals(BT_MAC) ? i : row;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
        answer(wizard, R.string.PrinterSettingFragmentConfirmDialog, "mC-Print3 00\n  (" + BT_MAC + ")", true, AlertDialog.BUTTON_POSITIVE);

        await(() -> new PrinterInfo(context).getType() == InterfaceType.BLUETOOTH, 30000);
        assertEquals("BT:" + BT_MAC, new PrinterInfo(context).getPortName());
        assertEquals("mC-Print3", new PrinterInfo(context).getFirmwareName());
        assertTrue(sent().contains("\u001b#*\n\u0000"));
    }

    /** A radio that refuses to scan. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingRadio extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startDiscovery() {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingRadio.class)
    public void bluetoothSearchEndsWithTheBondedPrintersWhenTheRadioRefusesToScan() throws Exception {
        bondedStandIns(BT_MAC, "00:11:62:19:71:01");
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_SEARCH);
        PrinterSearchFragment search = searchPage(AppLauncher.next(list.get(), PageControlActivity.class).get(), R.id.bluetoothRadioButton);
        TextView message = search.getView().findViewById(R.id.textView);
        await(() -> message.getText().toString().equals("2 " + context.getString(R.string.PrinterSearch_PrinterFound)), 10000);
    }

    @Test
    public void bluetoothSearchWhosePermissionRequestIsInterruptedShowsTheLocationError() throws Exception {
        bondedStandIns(BT_MAC);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_SEARCH);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        PrinterSearchFragment search = searchPage(wizard, R.id.bluetoothRadioButton);
        wizard.onRequestPermissionsResult(shadowOf(wizard).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle();
        assertEquals(context.getString(R.string.PrinterSearch_ErrorBTLocation), ((TextView) search.getView().findViewById(R.id.textView)).getText().toString());
        assertTrue(search.getView().findViewById(R.id.rediscoveryButton).isEnabled());
    }

    @Test
    @Config(shadows = UsbCable.class)
    public void usbSearchListsTheAttachedPrinterAndYesRegistersItOverItsCable() throws Exception {
        printer.firmware("mC-Print2", "1.0");
        attachedUsbStandIn("SN0001");
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_SEARCH);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        PrinterSearchFragment search = searchPage(wizard, R.id.usbRadioButton);
        answer(wizard, R.string.PrinterSettingFragmentConfirmDialog, "SN:SN0001\n  (USB)", true, AlertDialog.BUTTON_POSITIVE);
        ListView rows = search.getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());

        await(() -> new PrinterInfo(context).getType() == InterfaceType.USB, 30000);
        assertEquals("USB:SN:SN0001", new PrinterInfo(context).getPortName());
        assertEquals("mC-Print2", new PrinterInfo(context).getFirmwareName());
        assertTrue(sent().contains("\u001b#*\n\u0000"));
        assertBanner(list, List.of(context.getString(R.string.RegisteredPrinterUSB), "SN:SN0001", ""));
    }

    @Test
    public void searchThatFindsNothingOrFailsEndsAndCanBeRepeated() throws Exception {
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), SETTING_BY_SEARCH);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        PrinterSearchFragment search = searchPage(wizard, R.id.usbRadioButton);
        TextView message = search.getView().findViewById(R.id.textView);
        await(() -> message.getText().toString().equals(context.getString(R.string.PrinterSearch_PrinterNotFound)), 10000);
        View again = search.getView().findViewById(R.id.rediscoveryButton);
        assertTrue(again.isEnabled());
        assertNull(dialog(wizard, R.string.PrinterSettingFragmentConfirmDialog));

        // A USB device that gives no product name ends the StarIO search with an error.
        attachedUsbStandIn("SN0001", null);
        again.performClick();
        assertFalse(again.isEnabled());
        await(again::isEnabled, 10000);
        assertNotEquals(context.getString(R.string.PrinterSearch_InSearching), message.getText().toString());
    }

    @Test
    public void attachedUsbPrinterBringsTheMainMenuForward() {
        String[] taskRoots = {UsbAttachedActivity.class.getName(), MainActivity.class.getName()};
        for (String root : taskRoots) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = new Intent().setClassName(context, root);
            ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
            shadowOf(appTask).setTaskInfo(task);
            shadowOf(context.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(appTask));

            Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClassName(context, UsbAttachedActivity.class.getName());
            UsbAttachedActivity activity = Robolectric.buildActivity(UsbAttachedActivity.class, attached).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertTrue(activity.isFinishing());
            if (root.equals(MainActivity.class.getName())) {
                // Not its task's root: it only closes.
                assertNull(next);
                continue;
            }
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            int flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
            assertEquals(flags, next.getFlags() & flags);
        }
    }
}
