/*
 * Tests a barcode reader through a PrinterMonitor opened in barcode-reader-only mode. connect
 * builds the monitor from the port settings, attaches an internal listener that forwards reader
 * events to the Listener set by the caller, and reports the connect outcome as a boolean through a
 * ConnectionListener. disconnect reports true once the monitor signals disconnection. connect must
 * run before disconnect has any effect, while the Listener can be set or changed at any time.
 */
package com.starmicronics.mcprintutility.model;

import android.content.Context;

import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.command.ConnectCallback;
import com.starmicronics.command.MonitorListener;
import com.starmicronics.command.PrinterMonitor;

import kotlin.NoWhenBranchMatchedException;

public final class BarcodeReaderTest {

    /**
     * Receives forwarded barcode reader events; while it is null, those events are dropped.
     */
    private Listener listener;
    /**
     * The monitor created by connect; it is null until then and is replaced by each later connect
     * call.
     */
    private PrinterMonitor extManager;
    private boolean isConnected;
    private final ConnectCallback connectionCallback = new ConnectCallback() {
        @Override
        public void onDisconnected() {
            isConnected = false;
        }

        @Override
        public void onConnectResult(ConnectCallback.ConnectResult result) {
            if (result == null) {
                return;
            }
            switch (result) {
                case AlreadyConnected:
                case Success:
                    isConnected = true;
                    break;
                case Failure:
                    isConnected = false;
                    break;
                default:
                    break;
            }
        }
    };
    // Forwards the barcode reader events of the manager to the listener
    private final MonitorListener extManagerListener = new MonitorListener() {
        @Override
        public void onBarcodeReaderImpossible() {
            // The listener is read at each event, so setListener can swap or clear it between
            // events.
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderImpossible();
            }
        }

        @Override
        public void onUpdated(String status) {
        }

        @Override
        public void onBarcodeDataReceive(byte[] data) {
            Listener current = getListener();
            if (current != null) {
                // A null payload is passed on as an empty array, so listeners never receive null
                // data.
                current.onBarcodeDataReceive(data == null ? new byte[0] : data);
            }
        }

        @Override
        public void onBarcodeReaderConnect() {
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderConnect();
            }
        }

        @Override
        public void onBarcodeReaderDisconnect() {
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderDisconnect();
            }
        }

        // Printer, paper, cover, cash drawer and accessory events are ignored; only barcode reader
        // events are forwarded.
        @Override
        public void onPrinterImpossible() {
        }

        @Override
        public void onPrinterOnline() {
        }

        @Override
        public void onPrinterOffline() {
        }

        @Override
        public void onPaperReady() {
        }

        @Override
        public void onPaperNearEmpty() {
        }

        @Override
        public void onPaperEmpty() {
        }

        @Override
        public void onCoverOpen() {
        }

        @Override
        public void onCoverClose() {
        }

        @Override
        public void onCashDrawerOpen() {
        }

        @Override
        public void onCashDrawerClose() {
        }

        @Override
        public void onAccessoryConnectSuccess() {
        }

        @Override
        public void onAccessoryConnectFailure() {
        }

        @Override
        public void onAccessoryDisconnect() {
        }
    };

    public final Listener getListener() {
        return this.listener;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void connect(Context context, PrintSettingInfo info, final BarcodeReaderTest.ConnectionListener listener) {
        // info must be non-null, since its port name, settings and timeout configure the monitor.
        // Each call builds a new monitor and drops the reference to any previous one.
        this.extManager = new PrinterMonitor(PrinterMonitor.ModeOption.OnlyBarcodeReader, info.getPortName(), info.getPortSettings(), info.getTimeout(), context);
        PrinterMonitor manager = this.extManager;

        if (manager != null) {
            // The forwarding listener is attached before connecting, so reader events raised once
            // the connection is up reach it.
            manager.setListener(this.extManagerListener);
        }

        manager = this.extManager;
        if (manager != null) {
            manager.connect(new ConnectCallback() {
                @Override
                public void onDisconnected() {
                }

                @Override
                public void onConnectResult(ConnectCallback.ConnectResult result) {
                    // Success and AlreadyConnected both count as connected. Failure or a null
                    // result reports false, and any other result constant throws
                    // NoWhenBranchMatchedException.
                    boolean connected;
                    if (result != null) {
                        switch(result) {
                            case Success:
                            case AlreadyConnected:
                                connected = true;
                                break;
                            case Failure:
                                connected = false;
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        connected = false;
                    }

                    // The caller gets one boolean per connect result; disconnection events on this
                    // callback are ignored.
                    listener.onResult(connected);
                }
            });
        }

    }

    public final void disconnect(final BarcodeReaderTest.ConnectionListener listener) {
        PrinterMonitor manager = this.extManager;
        // Without a prior connect there is no monitor, and the listener is never called.
        if (manager != null) {
            manager.disconnect(new ConnectCallback() {

                @Override
                public void onDisconnected() {
                    // True is reported only when the monitor signals disconnection; connect
                    // results that arrive on this callback are ignored.
                    listener.onResult(true);
                }

                @Override
                public void onConnectResult(ConnectCallback.ConnectResult result) {
                }
            });
        }

    }

    /**
     * Implemented by the caller to receive barcode data and reader connection changes forwarded
     * from the monitor.
     */
    public interface Listener  {
        void onBarcodeDataReceive( byte[] data);

        void onBarcodeReaderConnect();

        void onBarcodeReaderDisconnect();

        void onBarcodeReaderImpossible();
    }

    /**
     * Receives the outcome of connect, true when connected, and of disconnect, which only ever
     * reports true.
     */
    public interface ConnectionListener  {
        void onResult(boolean result);
    }
}
