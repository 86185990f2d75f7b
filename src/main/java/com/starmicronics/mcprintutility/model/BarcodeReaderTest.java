package com.starmicronics.mcprintutility.model;

import android.content.Context;

import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;

import kotlin.NoWhenBranchMatchedException;

public final class BarcodeReaderTest {

    private Listener listener;
    private StarIoExtManager extManager;
    private boolean isConnected;
    /**
     * Success and AlreadyConnected both count as connected; a null result leaves isConnected
     * unchanged.
     */
    private final IConnectionCallback connectionCallback = new IConnectionCallback() {
        @Override
        public void onDisconnected() {
            isConnected = false;
        }

        @Override
        public void onConnected(IConnectionCallback.ConnectResult result) {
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
    private final com.starmicronics.b.f extManagerListener = new com.starmicronics.b.f() {
        @Override
        public void a() {
            // The listener is read per event, so it can be swapped or set to null at any time;
            // with null the event is dropped.
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderImpossible();
            }
        }

        @Override
        public void a(String status) {
        }

        @Override
        public void a(byte[] data) {
            Listener current = getListener();
            if (current != null) {
                // Null data becomes an empty array, so listeners never receive null.
                current.onBarcodeDataReceive(data == null ? new byte[0] : data);
            }
        }

        @Override
        public void b() {
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderConnect();
            }
        }

        @Override
        public void c() {
            Listener current = getListener();
            if (current != null) {
                current.onBarcodeReaderDisconnect();
            }
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {
        }

        @Override
        public void f() {
        }

        @Override
        public void g() {
        }

        @Override
        public void h() {
        }

        @Override
        public void i() {
        }

        @Override
        public void j() {
        }

        @Override
        public void k() {
        }

        @Override
        public void l() {
        }

        @Override
        public void m() {
        }

        @Override
        public void n() {
        }

        @Override
        public void o() {
        }

        @Override
        public void p() {
        }
    };

    public final Listener getListener() {
        return this.listener;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void connect(Context context, PrintSettingInfo info, final BarcodeReaderTest.ConnectionListener listener) {
        // Each call builds a new manager in barcode-reader-only mode and replaces the field, so
        // disconnect acts on the latest one only.
        this.extManager = new StarIoExtManager(StarIoExtManager.f.OnlyBarcodeReader, info.getPortName(), info.getPortSettings(), info.getTimeout(), context);
        StarIoExtManager manager = this.extManager;

        if (manager != null) {
            manager.a(this.extManagerListener);
        }

        manager = this.extManager;
        if (manager != null) {
            manager.a((IConnectionCallback)(new IConnectionCallback() {
                @Override
                public void onDisconnected() {
                }

                @Override
                public void onConnected(IConnectionCallback.ConnectResult result) {
                    // The listener hears true for Success or AlreadyConnected and false for
                    // Failure or a null result; any other result throws.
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

                    // Called once per onConnected callback, with the listener passed to this
                    // connect call.
                    listener.onResult(connected);
                }
            }));
        }

    }

    /**
     * If connect was never called there is no manager and the listener is never called.
     */
    public final void disconnect(final BarcodeReaderTest.ConnectionListener listener) {
        StarIoExtManager manager = this.extManager;
        if (manager != null) {
            manager.b((IConnectionCallback)(new IConnectionCallback() {

                @Override
                public void onDisconnected() {
                    // Disconnect only ever reports true; nothing reports a failed disconnect.
                    listener.onResult(true);
                }

                @Override
                public void onConnected(IConnectionCallback.ConnectResult result) {
                }
            }));
        }

    }

    /**
     * Implemented by the caller of setListener; no method receives null.
     */
    public interface Listener  {
        void onBarcodeDataReceive( byte[] data);

        void onBarcodeReaderConnect();

        void onBarcodeReaderDisconnect();

        void onBarcodeReaderImpossible();
    }

    /**
     * True means connected after connect and is the only value sent after disconnect.
     */
    public interface ConnectionListener  {
        void onResult(boolean result);
    }
}
