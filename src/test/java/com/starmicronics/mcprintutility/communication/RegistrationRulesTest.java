/*
 * Checks the three ways a printer becomes known: UriSettingDataAnalysis reading a registration
 * link, PortInfoAnalyser splitting a port name, and PrinterDiscovery's filters. It also runs a
 * bonded-device search and a BluetoothSetup scan on Robolectric's shadow Bluetooth adapter. Those
 * last two tests drive callbacks by idling the main looper, so anything posted there runs only
 * while the test idles it.
 */
package com.starmicronics.mcprintutility.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.starmicronics.bluetoothsetup.BluetoothSetup;
import com.starmicronics.stario.PortInfo;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules printer registration rests on: links, port names, and the search's filters. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    /**
     * The accept or reject result is asserted here with the link as the message, so a wrong
     * verdict names the link that caused it.
     */
    private static UriSettingDataAnalysis parsed(String link, boolean accepted) {
        UriSettingDataAnalysis analysis = new UriSettingDataAnalysis();
        assertEquals(link, accepted, analysis.parse(link));
        return analysis;
    }

    @Test
    public void registrationLinkGivesInterfaceAddressAndMac() {
        UriSettingDataAnalysis lan = parsed("jp.star-m.mcp3://LAN?dev=mC-Print3&ip=192.168.0.5&mac=0011620a0b0c", true);
        assertEquals(InterfaceType.LAN, lan.getType());
        assertEquals("192.168.0.5", lan.getPrinterInfo()); // ip wins over dev
        // The twelve hex digits come back as colon-separated upper-case pairs.
        assertEquals("00:11:62:0A:0B:0C", lan.getMacAddress());

        // Scheme and interface in any case; '+' is a space.
        UriSettingDataAnalysis bt = parsed("JP.STAR-M.MCP2://bt?mac=001162aabbcc&dev=My+Printer", true);
        assertEquals(InterfaceType.BLUETOOTH, bt.getType());
        assertEquals("My Printer", bt.getPrinterInfo());
        assertEquals("00:11:62:AA:BB:CC", bt.getMacAddress());

        // An empty or one-character mac gives no address.
        for (String mac : new String[]{"", "a"}) {
            // The link is still accepted; only the MAC address is left empty.
            assertEquals("", parsed("jp.star-m.mcp3://LAN?ip=192.168.0.5&mac=" + mac, true).getMacAddress());
        }

        // Another scheme or interface: nothing is taken.
        for (String link : new String[]{"http://LAN?ip=192.168.0.5", "jp.star-m.mcp4://LAN?ip=192.168.0.5", "jp.star-m.mcp3://USB?dev=1"}) {
            // After a rejection, the getters return UNDEFINED and empty strings, not null.
            UriSettingDataAnalysis rejected = parsed(link, false);
            assertEquals(InterfaceType.UNDEFINED, rejected.getType());
            assertEquals("", rejected.getPrinterInfo());
            assertEquals("", rejected.getMacAddress());
        }
    }

    @Test
    public void portNamePrefixGivesTheInterface() {
        String[][] cases = {
                {"TCP:192.168.0.5", "LAN", "192.168.0.5"},
                {"BT:mC-Print3", "BLUETOOTH", "mC-Print3"},
                {"USB:SN:0001", "USB", "SN:0001"},
                {"WLAN:192.168.0.5", "UNDEFINED", "192.168.0.5"}};
        for (String[] c : cases) {
            PortInfoAnalyser analyser = new PortInfoAnalyser(new PortInfo(c[0], "00:11:62:00:00:01", "MCP31L", ""));
            assertEquals(c[0], InterfaceType.valueOf(c[1]), analyser.getType());
            assertEquals(c[2], analyser.getPortName());
            assertEquals("MCP31L", analyser.getPrinterInfo());
            assertEquals("00:11:62:00:00:01", analyser.getMacAddr());
        }
        try {
            // A port name with no prefix throws. fail() throws an AssertionError, which the catch
            // of Exception does not swallow.
            new PortInfoAnalyser(new PortInfo("192.168.0.5", "", "", ""));
            fail("a port name without prefix");
        } catch (Exception e) {
            assertEquals("Port FormatError", e.getMessage());
        }
    }

    @Test
    public void searchKeepsMcPrintModelsOnLanAndStarAddressesOnBluetooth() throws Exception {
        // filteredDevice is private, so it is reached through reflection; a non-null result means
        // the device is kept.
        Method filter = PrinterDiscovery.class.getDeclaredMethod("filteredDevice", PortInfo.class);
        filter.setAccessible(true);
        PrinterDiscovery discovery = new PrinterDiscovery();
        // The LAN filter keeps both MCP31L and mcp20, so letter case does not matter, while
        // TSP143IIILAN and mC-Print3 are dropped.
        String[][] lan = {{"MCP31L", "true"}, {"mcp20", "true"}, {"TSP143IIILAN", "false"}, {"mC-Print3", "false"}};
        for (String[] c : lan) {
            Object kept = filter.invoke(discovery, new PortInfo("TCP:192.168.0.5", "02:00:00:00:00:01", c[0], ""));
            assertEquals(c[0], Boolean.parseBoolean(c[1]), kept != null);
        }
        // USB is not filtered.
        assertTrue(filter.invoke(discovery, new PortInfo("USB:SN:0001", "", "TSP100", "")) != null);

        // Bluetooth: the edges of the address ranges, and the whitelist.
        String[] kept = {"00:11:62:00:06:40", "00:11:62:00:06:FF", "00:11:62:00:08:00", "00:11:62:19:71:00", "00:11:62:23:61:FF", "00:11:62:17:3A:1C", "00:11:62:17:3a:e5"};
        String[] dropped = {"00:11:62:00:06:3F", "00:11:62:00:07:00", "00:11:62:21:00:00", "00:11:62:23:62:00", "00:11:62:17:3A:1D", "00:11:63:00:06:40", "not an address"};
        for (String mac : kept) {
            assertTrue(mac, discovery.filteredBluetoothDevice(mac));
        }
        for (String mac : dropped) {
            assertFalse(mac, discovery.filteredBluetoothDevice(mac));
        }

        // The Bluetooth search lists the bonded devices the filter keeps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        // Of the three bonded devices, 21:00:00 lies outside the kept ranges, so only two should
        // be found.
        for (String mac : new String[]{"00:11:62:19:71:00", "00:11:62:21:00:00", "00:11:62:17:3A:1C"}) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName("printer " + mac);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        discovery.setInterfaceBluetooth(true);
        List<String> found = new ArrayList<>();
        boolean[] done = {false};
        discovery.startDiscovery(RuntimeEnvironment.getApplication()).subscribe(
                analyser -> found.add(analyser.getType() + " " + analyser.getMacAddr()), e -> fail(e.toString()), () -> done[0] = true);
        // The looper is idled for up to 10 seconds until completion. If the search never
        // completes, the list comparison below fails.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sorting removes the dependence on the HashSet's iteration order.
        found.sort(null);
        assertEquals(List.of("BLUETOOTH 00:11:62:17:3A:1C", "BLUETOOTH 00:11:62:19:71:00"), found);
    }

    @Test
    public void bluetoothScanNeedsTheLocationPermissionAndEndsWithItsOwnRun() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<String> events = new ArrayList<>();
        BluetoothSetup.OnDiscoveryListener listener = new BluetoothSetup.OnDiscoveryListener() {
            @Override
            public void onDiscovered(BluetoothDevice device) {
                events.add(device.getAddress());
            }

            @Override
            public void onDiscoverFinished() {
                events.add("finished");
            }
        };
        BluetoothSetup setup = new BluetoothSetup();
        // Without ACCESS_COARSE_LOCATION, startDiscovery returns false and the adapter does not
        // start scanning.
        assertFalse(setup.startDiscovery(context, listener));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // A scan already running (another app's) is ended; its end does not end this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The adapter scan started here plays the part of one that was already running before
        // BluetoothSetup starts its own.
        assertTrue(BluetoothAdapter.getDefaultAdapter().startDiscovery());
        assertTrue(setup.startDiscovery(context, listener));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:62:19:71:09");
        shadowOf(device).setName("mC-Print3 09");
        // The FINISHED sent before STARTED belongs to the earlier scan. The listener must report
        // only the found device and a single finished, which comes from the final FINISHED.
        for (Intent broadcast : new Intent[]{new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED), new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED),
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device), new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)}) {
            context.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("00:11:62:19:71:09", "finished"), events);
        assertFalse(setup.isDiscovery());
    }
}
