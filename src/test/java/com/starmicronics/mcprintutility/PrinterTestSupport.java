/*
 * Base class for Robolectric tests that drive the app against a StandInPrinter. JUnit starts a
 * printer before each test and stops it afterwards, and subclasses reach it through the printer
 * field. The two shadow classes reach that printer through their own static fields, which
 * bondedStandIns and attachedUsbStandIn set. Those helpers must therefore run before the app opens
 * a socket or transfers over USB, and the test must install the matching shadow with @Config. The
 * await method keeps running the main looper, so callbacks that background work posts are
 * delivered while a test polls for a result.
 */
package com.starmicronics.mcprintutility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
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
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import printer.StandInPrinter;

/** Starts the stand-in printer on 127.0.0.1 around each test, and runs the main looper while waiting. */
public abstract class PrinterTestSupport {
    /**
     * A new printer is assigned for each test, and the setup helpers copy this reference into the
     * shadows' static fields.
     */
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
        // The TCP port name matches the loopback address that startPrinter listens on.
        return new PrintSettingInfo("TCP:127.0.0.1", "", 10000, RuntimeEnvironment.getApplication());
    }

    /**
     * The host's part of a Bluetooth printer (a test's shadow of BluetoothDevice): each serial-port
     * link the app opens to a bonded device is joined to the stand-in printer.
     */
    @Implements(BluetoothDevice.class)
    public static class BluetoothLink extends ShadowBluetoothDevice {
        /**
         * This field is static because Robolectric creates shadow instances itself, so
         * bondedStandIns must set it before the app creates any socket.
         */
        static StandInPrinter printer;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Any other UUID fails as an absent service, so the app's connect path sees an
            // IOException.
            if (!uuid.equals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) {
                throw new IOException("no such service");
            }
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            // Joins the socket's shadow streams to the printer, so the printer reads what the app
            // writes and the app's input stream receives what the printer answers.
            printer.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }
    }

    /** The adapter on, with the stand-in bonded under each address (named "mC-Print3 " and the address's last byte). */
    protected void bondedStandIns(String... macs) {
        BluetoothLink.printer = printer;
        // Grants the permissions up front so the search code finds them held; a test can still
        // deny one afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Set<BluetoothDevice> bonded = new java.util.HashSet<>();
        for (String mac : macs) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            // substring(15) keeps the last two hex digits of a colon-separated address; for
            // example, 00:11:62:19:71:00 gives "mC-Print3 00".
            shadowOf(device).setName("mC-Print3 " + mac.substring(15));
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The bonded set replaces any earlier one, so calling this with no addresses leaves the
        // adapter on with nothing bonded.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
    }

    /**
     * The host's part of a USB printer (a test's shadow of UsbDeviceConnection): each connection
     * the app opens is joined to the stand-in printer. Bulk OUT transfers feed it; a bulk IN
     * transfer returns at once what it has sent so far, nothing when it has sent nothing, as a
     * printer answers an IN transfer with an empty packet, so it never waits out the timeout.
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbCable extends ShadowUsbDeviceConnection {
        static StandInPrinter printer;
        /**
         * Both pipes are created by the first transfer and reused by later ones on the same
         * connection; toPrinter carries OUT data and fromPrinter carries IN data.
         */
        private Pipe.SinkChannel toPrinter;
        private Pipe.SourceChannel fromPrinter;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            try {
                // The first transfer in either direction builds both pipes and hands their other
                // ends to the printer, so serveUsb runs only once per connection.
                if (toPrinter == null) {
                    Pipe out = Pipe.open(), in = Pipe.open();
                    toPrinter = out.sink();
                    fromPrinter = in.source();
                    // The read end is non-blocking, so an IN read returns whatever is queued
                    // instead of waiting for the printer.
                    fromPrinter.configureBlocking(false);
                    printer.serveUsb(Channels.newInputStream(out.source()), Channels.newOutputStream(in.sink()));
                }
                ByteBuffer data = ByteBuffer.wrap(buffer, offset, length);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    // The read returns 0 when nothing is queued and -1 once the printer closes its
                    // end; Math.max turns both into a zero-length transfer.
                    return Math.max(fromPrinter.read(data), 0);
                }
                // A single write may take only part of the buffer, so the loop repeats until all
                // of it is in the pipe.
                while (data.hasRemaining()) {
                    toPrinter.write(data);
                }
                return length;
            } catch (IOException e) {
                // Returns -1, the value the app receives as a failed transfer.
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset starts at 0, so both forms share one pipe setup.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected void close() throws IOException {
            // A connection that never transferred has no pipes to close.
            if (toPrinter != null) {
                toPrinter.close();
                fromPrinter.close();
            }
        }
    }

    /**
     * The stand-in attached over USB as a printer-class device (vendor 0x0519, product 0x0047,
     * interface class 7 with a bulk IN and a bulk OUT endpoint) with the given serial, permitted.
     */
    protected void attachedUsbStandIn(String serial) {
        attachedUsbStandIn(serial, "mC-Print3");
    }

    /** As above, under the given product name; null for a device that gives none. */
    protected void attachedUsbStandIn(String serial, String productName) {
        // Sets the printer before the device becomes visible, so any cable the app opens
        // afterwards finds it.
        UsbCable.printer = printer;
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Address 0x81 has the direction bit set and 0x01 does not, which gives the IN and OUT
        // endpoints that UsbCable tells apart by direction.
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // The serial goes both into the descriptor and into the reader stub, which returns it
        // whatever package asks.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0519, 0x0047, 0, 0, 0, "Star", productName, "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        // Passing true grants the app permission for the device, so no permission dialog is
        // needed.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    protected static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time checked after each failed poll, so even a zero timeout
        // evaluates the condition once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling delivers the tasks posted to the main thread, and the sleep gives background
            // threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
