package com.starmicronics.mcprintutility;

import static com.starmicronics.mcprintutility.RegistrationTest.answer;
import static com.starmicronics.mcprintutility.RegistrationTest.assertBanner;
import static com.starmicronics.mcprintutility.RegistrationTest.banner;
import static com.starmicronics.mcprintutility.RegistrationTest.idle;
import static com.starmicronics.mcprintutility.RegistrationTest.initialSettings;
import static com.starmicronics.mcprintutility.RegistrationTest.searchPage;
import static com.starmicronics.mcprintutility.RegistrationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.RegisteredPrinterInfoFragment;
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The jobs whose search broadcasts on the LAN (search over LAN, search from the banner, MAC address
 * filter), against the stand-in that stubs/netns-lan.sh starts at 198.18.0.1 in a network namespace
 * of its own. Runs only through that script (its name keeps it out of a plain `mvn test`):
 * stubs/netns-lan.sh mvn -B -o test -Dtest=LanSearchInNamespace -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchInNamespace {
    /**
     * The address and MAC the found printer must report; the confirmation text and banner are both
     * built from them.
     */
    private static final String PRINTER = "198.18.0.1", MAC = "02:00:00:00:00:01";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Fails, before anything broadcasts, unless every address here is the script's. */
    @Before
    public void onlyInsideTheScriptsNamespace() throws Exception {
        RegistrationTest.freshLocalBroadcasts();
        boolean veth = false;
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                boolean ours = address instanceof Inet4Address && (address.getAddress()[0] & 0xff) == 198 && (address.getAddress()[1] & 0xfe) == 18;
                // Any other address, IPv6 global ones included, fails here before a test body can
                // broadcast.
                assertTrue("run through stubs/netns-lan.sh, not beside " + address, ours || address.isLoopbackAddress() || address.isLinkLocalAddress());
                veth |= ours;
            }
        }
        // Having only loopback and link-local addresses is not enough: at least one matching IPv4
        // address must have been seen.
        assertTrue("run through stubs/netns-lan.sh", veth);
    }

    @Test
    public void lanSearchFindsTheStandInAndRegistersIt() throws Exception {
        ActivityController<ListMenuActivity> list = initialSettings();
        tap(list.get(), RegistrationTest.SETTING_BY_SEARCH);
        PageControlActivity wizard = AppLauncher.next(list.get(), PageControlActivity.class).get();
        // The search page is opened with the LAN radio button, so only the LAN search runs.
        PrinterSearchFragment search = searchPage(wizard, R.id.lanRadioButton);

        // One printer found: registered without a tap, after the confirmation.
        answer(wizard, R.string.PrinterSettingFragmentConfirmDialog, PRINTER + "\n  (" + MAC + ")", true, AlertDialog.BUTTON_POSITIVE);
        // Exactly one row is expected; a second responder on the namespace would break this count.
        ListView rows = search.getView().findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        TextView model = rows.getAdapter().getView(0, null, rows).findViewById(R.id.subPrinterInfoTextView);
        assertEquals("MCP3", model.getText().toString());

        // Registration is saved after the dialog is answered, so the saved interface type is
        // polled for up to 30000 ms before the other fields are read.
        PrinterTestSupport.await(() -> new PrinterInfo(context).getType() == InterfaceType.LAN, 30000);
        assertEquals("TCP:" + PRINTER, new PrinterInfo(context).getPortName());
        assertEquals("mC-Print3", new PrinterInfo(context).getFirmwareName());
        assertBanner(list, List.of(context.getString(R.string.RegisteredPrinterLAN), PRINTER, MAC));
    }

    @Test
    public void bannerTapSearchesEveryInterfaceRegistersAndReturnsToItsCaller() throws Exception {
        // Tapping the banner searches every interface, so the Bluetooth permissions are granted
        // and the shadow adapter is enabled before MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the container of a RegisteredPrinterInfoFragment is clicked; if no such fragment
        // exists, nothing is clicked and the next line finds no PrinterSelectActivity.
        for (android.support.v4.app.Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RegisteredPrinterInfoFragment) {
                fragment.getView().findViewById(R.id.container).performClick();
            }
        }
        PrinterSelectActivity select = AppLauncher.next(main.get(), PrinterSelectActivity.class).get();
        idle();
        // The radio ends its scan.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // Confirming the single found printer both registers it and ends the select activity,
        // which the next line waits for.
        answer(select, R.string.PrinterSettingFragmentConfirmDialog, PRINTER + "\n  (" + MAC + ")", true, AlertDialog.BUTTON_POSITIVE);
        PrinterTestSupport.await(select::isFinishing, 30000);
        // The caller gets RESULT_OK, not just a finished activity.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("TCP:" + PRINTER, new PrinterInfo(context).getPortName());
        // Pausing and resuming MainActivity, then idling the looper, lets the banner show the
        // newly saved printer before it is read.
        main.pause().resume();
        idle();
        assertEquals(List.of(context.getString(R.string.RegisteredPrinterLAN), PRINTER, MAC), banner(main.get()));
    }

    @Test
    public void macAddressFilterListsOnlyTheRegisteredPrinter() throws Exception {
        // The first pattern cannot match the found MAC and must end in the not-found message; the
        // second is the found MAC anchored with "^" and must end in the one-found message.
        String[][] cases = {{"^00:11:62:00:00:01", "PrinterSearch_PrinterNotFound"}, {"^" + MAC, "PrinterSearch_PrinterFoundOne"}};
        for (String[] c : cases) {
            // As NetworkConfigurationFragment opens it for request 512
            Intent intent = new Intent(context, PrinterSelectActivity.class)
                    .putExtra(PrinterSearchFragment.BundleKey.LAN.getKey(), true)
                    .putExtra(PrinterSearchFragment.BundleKey.MAC_ADDRESS_FILTER_PATTERN.getKey(), c[0]);
            // The intent carries the same extras as the real caller, so the filter is applied from
            // creation.
            PrinterSelectActivity select = Robolectric.buildActivity(PrinterSelectActivity.class, intent).setup().get();
            TextView message = select.findViewById(R.id.textView);
            // Resource names are resolved at run time; a misspelt name gives id 0, and getString
            // then throws instead of comparing.
            String expected = context.getString(context.getResources().getIdentifier(c[1], "string", context.getPackageName()));
            // Only the end of the text is compared, so whatever the view shows before the message
            // does not matter.
            PrinterTestSupport.await(() -> message.getText().toString().endsWith(expected), 20000);
        }
    }
}
