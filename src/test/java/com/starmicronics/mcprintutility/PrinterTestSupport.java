package com.starmicronics.mcprintutility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import printer.StandInPrinter;

/** Starts the stand-in printer on 127.0.0.1 around each test, and runs the main looper while waiting. */
public abstract class PrinterTestSupport {
    protected StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start("127.0.0.1");
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    protected static PrintSettingInfo lanPrinter() {
        return new PrintSettingInfo("TCP:127.0.0.1", "", 10000, RuntimeEnvironment.getApplication());
    }

    /**
     * The host's part of a Bluetooth printer (a test's shadow of BluetoothDevice): each serial-port
     * link the app opens to a bonded device is joined to the stand-in printer.
     */
    @Implements(BluetoothDevice.class)
    public static class BluetoothLink extends ShadowBluetoothDevice {
        static StandInPrinter printer;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (!uuid.equals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) {
                throw new IOException("no such service");
            }
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            printer.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }
    }

    /** The adapter on, with the stand-in bonded under each address (named "mC-Print3 " and the address's last byte). */
    protected void bondedStandIns(String... macs) {
        BluetoothLink.printer = printer;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Set<BluetoothDevice> bonded = new java.util.HashSet<>();
        for (String mac : macs) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            shadowOf(device).setName("mC-Print3 " + mac.substring(15));
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    protected static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
