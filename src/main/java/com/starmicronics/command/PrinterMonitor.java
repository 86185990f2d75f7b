/*
 * Watches one printer port in the background and reports changes in printer and barcode-reader
 * state to a listener. connect registers a USB broadcast receiver, sets connected and opens the
 * port on a worker thread. openPort then starts a status-polling thread, a barcode-reader thread
 * or both, depending on the mode. Those threads share the port and the cached state fields, lock
 * the monitor instance around every port exchange, and post EventNotifier or ConnectNotifier
 * runnables so callbacks run through the Handler. A port failure on TCP or Bluetooth, or a USB
 * detach, tears the port down without unregistering, and reconnectCallback then starts
 * ConnectRetryThread to reopen it until disconnect stops everything.
 */
package com.starmicronics.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.util.Locale;

public class PrinterMonitor {

    /**
     * Chooses which worker threads openPort starts: Standard starts only StatusPollThread,
     * OnlyBarcodeReader starts only BarcodeReaderThread, and WithBarcodeReader starts both. The
     * two barcode modes also make openPort write its mode command right after the port opens.
     */
    public enum ModeOption {

        /**
         * Status monitoring mode.
         */
        Standard,

        /**
         * Status and barcode reader monitoring mode.
         */
        WithBarcodeReader,

        /**
         * Barcode reader monitoring mode only.
         */
        OnlyBarcodeReader
    }

    /**
     * In each of these state enums, Invalid means nothing has been read since the last teardown,
     * and Impossible means the last read failed or monitoring stopped. Teardown resets every
     * cached state to Invalid, so the first poll after a reconnect reports each state as a change.
     */
    public  enum PrinterOnlineState {Invalid, Impossible, Online, Offline}
    public  enum PaperState         {Invalid, Impossible, Ready, NearEmpty, Empty}
    public  enum CoverState         {Invalid, Impossible, Open, Close}
    public  enum CashDrawerState    {Invalid, Impossible, Open, Close}
    public  enum BarcodeReaderState {Invalid, Impossible, Connect, Disconnect}

    /**
     * EventNotifier.run maps each of these internal events onto exactly one listener callback.
     */
    private enum PrinterEvent {
        PrinterImpossible,
        AccessoryConnectSuccess,
        AccessoryConnectFailure,
        AccessoryDisconnect,
        PrinterOnline,
        PrinterOffline,
        PrinterPaperReady,
        PrinterPaperNearEmpty,
        PrinterPaperEmpty,
        PrinterCoverOpen,
        PrinterCoverClose,
        CashDrawerOpen,
        CashDrawerClose,
        BarcodeReaderImpossible,
        BarcodeReaderConnect,
        BarcodeReaderDisconnect,
        BarcodeDataReceive,
        Updated
    }

    /**
     * Delivers a connect or disconnect outcome to a ConnectCallback once the Handler runs it.
     * Unlike EventNotifier it does not check connected, so it still arrives after a user
     * disconnect has cleared that flag.
     */
    private static class ConnectNotifier implements Runnable {
        enum ConnectEvent {
            ConnectSuccess,
            ConnectFailure,
            ConnectAlreadyConnected,
            Disconnect
        }

        private ConnectEvent   event;
        private ConnectCallback callback;

        ConnectNotifier(ConnectEvent event, ConnectCallback callback) {
            this.event    = event;
            this.callback = callback;
        }

        @Override
        public void run() {
            // connect, disconnect and disconnectInternal all accept a null callback, and the
            // posted notifier then does nothing.
            if (callback == null) {
                return;
            }

            switch (event) {
                case ConnectSuccess:
                    callback.onConnectResult(ConnectCallback.ConnectResult.Success);
                    break;
                case ConnectFailure:
                    callback.onConnectResult(ConnectCallback.ConnectResult.Failure);
                    break;
                case ConnectAlreadyConnected:
                    callback.onConnectResult(ConnectCallback.ConnectResult.AlreadyConnected);
                    break;
                // A Disconnect goes to onDisconnected rather than onConnectResult.
                // reconnectCallback depends on this to start the retry thread once an internal
                // teardown has finished.
                case Disconnect:
                    callback.onDisconnected();
                    break;
            }
        }
    }

    /**
     * Non-static inner class, so run reads the monitor's connected and listener when the Handler
     * executes it, not when it is posted. An event queued before a user disconnect but run after
     * it is dropped.
     */
    private class EventNotifier implements Runnable {
        private PrinterEvent   event;
        private String         message;
        private byte[]         data = null;

        EventNotifier(PrinterEvent event) {
            this.event = event;
        }

        synchronized void setMessage(String message) {
            this.message = message;
        }

        synchronized void setData(byte[] data) {
            // The array is cloned, so the notifier keeps its own copy even if the caller's buffer
            // is reused later.
            this.data = data.clone();
        }

        synchronized byte[] getData() {
            return data;
        }

        synchronized String getMessage() {
            return message;
        }

        @Override
        public void run() {
            // disconnect(true) clears connected before anything else. As a result, none of the
            // events that teardown would otherwise post reach the listener after a user
            // disconnect.
            if (!connected) {
                return;
            }

            if (listener == null) {
                return;
            } else {
                switch (event) {
                    case PrinterImpossible:
                        listener.onPrinterImpossible();
                        break;
                    case PrinterOnline:
                        listener.onPrinterOnline();
                        break;
                    case PrinterOffline:
                        listener.onPrinterOffline();
                        break;
                    case PrinterPaperReady:
                        listener.onPaperReady();
                        break;
                    case PrinterPaperNearEmpty:
                        listener.onPaperNearEmpty();
                        break;
                    case PrinterPaperEmpty:
                        listener.onPaperEmpty();
                        break;
                    case PrinterCoverOpen:
                        listener.onCoverOpen();
                        break;
                    case PrinterCoverClose:
                        listener.onCoverClose();
                        break;
                    case CashDrawerOpen:
                        listener.onCashDrawerOpen();
                        break;
                    case CashDrawerClose:
                        listener.onCashDrawerClose();
                        break;
                    case BarcodeReaderImpossible:
                        listener.onBarcodeReaderImpossible();
                        break;
                    case BarcodeReaderConnect:
                        listener.onBarcodeReaderConnect();
                        break;
                    case BarcodeReaderDisconnect:
                        listener.onBarcodeReaderDisconnect();
                        break;
                    case BarcodeDataReceive:
                        // A BarcodeDataReceive with no setData, or an Updated with no setMessage,
                        // is skipped without calling the listener.
                        if (data != null) {
                            listener.onBarcodeDataReceive(getData());
                        }
                        break;
                    case Updated:
                        if (message != null) {
                            listener.onUpdated(getMessage());
                        }
                        break;
                    case AccessoryConnectSuccess:
                        listener.onAccessoryConnectSuccess();
                        break;
                    case AccessoryConnectFailure:
                        listener.onAccessoryConnectFailure();
                        break;
                    case AccessoryDisconnect:
                        listener.onAccessoryDisconnect();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Read by each EventNotifier as it runs. While it is null, every printer event is discarded.
     */
    private PrinterListener listener = null;
    private Context         context;
    private ModeOption      mode;
    private String          portName;
    private String          portSettings;
    private int             timeout;

    /**
     * The open port, or null while closed. Every read and write on it happens inside
     * synchronized(PrinterMonitor.this), so status polls, barcode exchanges, opening and release
     * never interleave their commands.
     */
    private StarIOPort  port              = null;
    /**
     * Set by connect before the port is opened, and cleared by disconnect or by a failed initial
     * open. Every worker thread's isRunning also requires it, so clearing it winds all of them
     * down.
     */
    private boolean     connected         = false;

    /**
     * The last state reported for each item. The polling threads post an event only when a new
     * reading differs from the cached value.
     */
    private PrinterOnlineState printerState       = PrinterOnlineState.Invalid;
    private PaperState         paperState         = PaperState.Invalid;
    private CoverState         coverState         = CoverState.Invalid;
    private CashDrawerState    drawerState        = CashDrawerState.Invalid;
    private BarcodeReaderState barcodeReaderState = BarcodeReaderState.Invalid;

    /**
     * Bound to the Looper of the thread that constructs the monitor, so every notifier runs on
     * that thread.
     */
    private Handler handler         = new Handler();

    /**
     * The cashDrawerOpen value that counts as Open. Nothing in this class changes it.
     */
    private boolean drawerOpenLevel = true;

    /**
     * Created by each successful open and cleared by teardown. On API levels below 24, usbReceiver
     * uses it to read busnum and devnum, and it ignores a detach while this field is null.
     */
    private UsbDeviceInfo usbDeviceInfo;

    /**
     * Each reference is replaced by openPort or reconnectCallback when its thread has stopped.
     * disconnectInternal stops, joins and nulls them.
     */
    private ConnectRetryThread  connectRetryThread = null;
    private StatusPollThread    statusThread       = null;
    private BarcodeReaderThread barcodeThread      = null;
    private ReconnectThread     reconnectThread    = null;

    /**
     * Only stores the settings; no port I/O happens until connect. timeout is passed straight to
     * StarIOPort.getPort.
     */
    public PrinterMonitor(ModeOption mode, String portName, String portSettings, int timeout, Context context) {
        this.mode = mode;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
        this.context = context;
    }

    /**
     * Reads printer status once per second under the monitor lock and posts an event for each
     * state that changed. After any change, or after 300000 ms (five minutes) with no change, it
     * also posts an Updated summary through postStatusUpdate.
     */
    private class StatusPollThread extends Thread {
        private final int pollIntervalMs   = 1000;
        private final int statusTimeoutMs  = 300000;
        private boolean running = true;

        synchronized void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Either setRunning(false) or a cleared connected flag ends the loop once the current poll
         * and sleep are over.
         */
        synchronized boolean isRunning() {
            return running && connected;
        }

        @Override
        public void run() {
            final long      startTime = System.currentTimeMillis();
            // Marks the time of the last Updated post, which is the reference for the five-minute
            // heartbeat.
            long            checkTime = startTime;

            while (isRunning()) {
                // Polling
                synchronized (PrinterMonitor.this) {
                    boolean notify = false;
                    try {
                        if (port != null) {
                            StarPrinterStatus printerStatus = new StarPrinterStatus();
                            printerStatus.printerOffline = true;
                            printerStatus = port.retreiveStatus();

                            // An empty status is treated like a port error, so it reaches the
                            // catch block and marks everything Impossible.
                            if (printerStatus.statusLength == 0) {
                                throw new StarIOPortException("Status Length is 0.");
                            }

                            if (printerStatus.printerOffline)
                            {
                                if (printerState != PrinterOnlineState.Offline) {
                                    printerState = PrinterOnlineState.Offline;
                                    EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterOffline);
                                    handler.post(notifier);
                                    notify = true;
                                }
                            } else {
                                if (printerState != PrinterOnlineState.Online) {
                                    printerState = PrinterOnlineState.Online;
                                    EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterOnline);
                                    handler.post(notifier);
                                    notify = true;
                                }
                            }
                            if (printerStatus.statusLength != 0) {
                                if (printerStatus.printerPaperEmpty) {
                                    if (paperState != PaperState.Empty) {
                                        paperState = PaperState.Empty;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterPaperEmpty);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                } else if (printerStatus.paperNearEmptyInner || printerStatus.paperNearEmptyOuter) {
                                    // Either the inner or the outer near-end sensor gives
                                    // NearEmpty. Empty is tested first and takes priority over
                                    // both.
                                    if (paperState != PaperState.NearEmpty) {
                                        paperState = PaperState.NearEmpty;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterPaperNearEmpty);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                } else {
                                    if (paperState != PaperState.Ready) {
                                        paperState = PaperState.Ready;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterPaperReady);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                }
                                if (printerStatus.printerCoverOpen) {
                                    if (coverState != CoverState.Open) {
                                        coverState = CoverState.Open;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterCoverOpen);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                } else {
                                    if (coverState != CoverState.Close) {
                                        coverState = CoverState.Close;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterCoverClose);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                }
                                // With drawerOpenLevel true, cashDrawerOpen true maps to Open and
                                // false maps to Close.
                                if (printerStatus.cashDrawerOpen == drawerOpenLevel) {
                                    if (drawerState != CashDrawerState.Open) {
                                        drawerState = CashDrawerState.Open;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.CashDrawerOpen);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                } else {
                                    if (drawerState != CashDrawerState.Close) {
                                        drawerState = CashDrawerState.Close;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.CashDrawerClose);
                                        handler.post(notifier);
                                        notify = true;
                                    }
                                }
                            }
                        }
                    } catch (StarIOPortException e) {
                        // Errors raised after a stop has been requested, for example while
                        // teardown is under way, are ignored rather than reported.
                        if (isRunning()) {
                            // Only the first failure in a run is reported. Later failures find the
                            // state already Impossible and post nothing until a successful poll
                            // changes some state again.
                            if (printerState != PrinterOnlineState.Impossible) {
                                printerState = PrinterOnlineState.Impossible;
                                paperState   = PaperState.Impossible;
                                coverState   = CoverState.Impossible;
                                drawerState  = CashDrawerState.Impossible;
                                EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterImpossible);
                                handler.post(notifier);
                                // Only TCP and Bluetooth ports get automatic reconnection here,
                                // and the isAlive check keeps it to one ReconnectThread at a time.
                                // For USB ports, usbReceiver starts the teardown on detach.
                                if (port.getPortName().toLowerCase(Locale.ENGLISH).startsWith("tcp:") || port.getPortName().toLowerCase(Locale.ENGLISH).startsWith("bt:")) {
                                    if (reconnectThread == null || !reconnectThread.isAlive()) {
                                        reconnectThread = new ReconnectThread();
                                        reconnectThread.start();
                                    }
                                }
                                notify = true;
                            }
                        }
                    }

                    // Forces an Updated post at least every 300000 ms, even when nothing changed.
                    // checkTime is reset after every post.
                    if (System.currentTimeMillis() - checkTime >= statusTimeoutMs) {
                        notify = true;
                    }

                    if (notify) {
                        postStatusUpdate();
                        checkTime = System.currentTimeMillis();
                    }
                }

                // Wait
                try {
                    // Sleeps outside the lock so the barcode thread, openPort and teardown can
                    // reach the port between polls. An interrupt only shortens the wait, because
                    // the loop re-checks isRunning.
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Every 200 ms it takes the monitor lock, asks the reader for its status with ESC GS B 1, and,
     * if data is stored, fetches it with ESC GS B 2 and posts it. Failed status reads and port
     * exceptions go to handleBarcodeThreadError, and the outer loop then starts again with a fresh
     * buffer.
     */
    private class BarcodeReaderThread extends Thread {
        private final int pollIntervalMs   = 200;   // Polling interval.
        private final int timeoutMs        = 1000;  // Command reception timeout.
        private final int bufferSize       = 65536; // Maximum size of barcode data.
        private         boolean running    = true;

        synchronized void setRunning(boolean running) {
            this.running = running;
        }

        synchronized boolean isRunning() {
            return running && connected;
        }

        @Override
        public void run() {
            while (isRunning()) {
                // The 8 bytes beyond bufferSize leave room for a reply header on top of a
                // maximum-size payload.
                byte[] receiveData = new byte[bufferSize + 8];
                try {
                    while (isRunning()) {
                        // Wait
                        Thread.sleep(pollIntervalMs);

                        synchronized (PrinterMonitor.this) {
                            if (port == null) {
                                // Breaking out here leaves the inner loop. The outer loop then
                                // re-enters it, so the thread keeps sleeping and retrying every
                                // 200 ms until a port exists or it is stopped.
                                break;
                            }

                            long receiveTime = System.currentTimeMillis();

                            // USB ports only: after ESC RS a 0 is sent, the port is read until it
                            // stays silent for more than 100 ms. If that silence does not come
                            // within 5000 ms of receiveTime, a StarIOPortException is thrown and
                            // handled as a reader error.
                            if (port.getPortName().toLowerCase(Locale.ENGLISH).startsWith("usb:")) {
                                byte[] dataCommand = new byte[] { 0x1b, 0x1e, 0x61, 0x00 }; // ESC RS a n
                                port.writePort(dataCommand, 0, dataCommand.length);

                                int size = 0;
                                boolean drained = false;
                                long startTime = System.currentTimeMillis();
                                do {
                                    // May have found garbage data inside, so read it all out
                                    size = port.readPort(receiveData, 0, receiveData.length);
                                    // Each non-empty read restarts the silence timer. For example,
                                    // data at 0 ms and 30 ms followed by nothing counts as drained
                                    // at roughly 131 ms.
                                    if (size != 0) {
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                        }
                                        startTime = System.currentTimeMillis();
                                    }
                                    // The silence window is measured from the most recent
                                    // non-empty read, not from the start of draining.
                                    if (100 < System.currentTimeMillis() - startTime) {
                                        drained = true;
                                        break;
                                    }
                                } while (5000 >= System.currentTimeMillis() - receiveTime);

                                if (!drained) {
                                    throw new StarIOPortException("Error");
                                }
                            }

                            // May have found garbage data inside, so read it all out
                            port.readPort(receiveData, 0, receiveData.length);

                            // A final read just before this discards leftover bytes, so the header
                            // search below cannot match a stale reply.
                            byte[] dataCommand = new byte[] { 0x1b, 0x1d, 0x42, 0x31 }; // ESC GS B 1    Read barcode reader status
                            port.writePort(dataCommand, 0, dataCommand.length);

                            long sendTime = System.currentTimeMillis();
                            int size = 0;
                            byte barcodeState = 0;
                            boolean recvDone = false;

                            while (isRunning()) {
                                // Appends to the bytes already collected, so a reply split across
                                // several reads is reassembled in place.
                                size += port.readPort(receiveData, size, receiveData.length - size);

                                if (5 <= size) {
                                    // Stopping at size - 5 keeps the status byte at i + 4 inside
                                    // the bytes received. With size 5, only i = 0 is tested.
                                    for (int i = 0; i <= size - 5; i++) {     // Find header(ESC GS B 1)
                                        if (receiveData[i] == 0x1b && receiveData[i + 1] == 0x1d && receiveData[i + 2] == 0x42 && receiveData[i + 3] == 0x31) {
                                            barcodeState = receiveData[i + 4];
                                            recvDone = true;
                                            break;
                                        }
                                    }
                                }

                                // Waits at most timeoutMs (1000 ms) after the request for a reply
                                // header before giving up.
                                if ((recvDone) ||
                                        (System.currentTimeMillis() - sendTime > timeoutMs)) {
                                    // Receive finished or receive timeout.
                                    break;
                                }
                            }

                            // Without a reply, the else branch reports the reader as Impossible
                            // through handleBarcodeThreadError.
                            if (recvDone) {
                                // The two bits are tested separately. A status byte of 0x03
                                // reports Connect if that changed and then fetches data. 0x01
                                // reports Disconnect but still fetches the stored data.
                                if ((barcodeState & 0x02) != 0) {
                                    // Barcode reader is connected.
                                    if (barcodeReaderState != BarcodeReaderState.Connect) {
                                        barcodeReaderState = BarcodeReaderState.Connect;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.BarcodeReaderConnect);
                                        handler.post(notifier);
                                    }
                                } else {
                                    // Barcode reader is not connected.
                                    if (barcodeReaderState != BarcodeReaderState.Disconnect) {
                                        barcodeReaderState = BarcodeReaderState.Disconnect;
                                        EventNotifier notifier = new EventNotifier(PrinterEvent.BarcodeReaderDisconnect);
                                        handler.post(notifier);
                                    }
                                }
                                if ((barcodeState & 0x01) != 0) {
                                    // Barcode data is stored.
                                    port.readPort(receiveData, 0, receiveData.length);

                                    // The buffer is emptied by the read just before this request,
                                    // so size restarts at 0 for the new reply.
                                    dataCommand = new byte[] { 0x1b, 0x1d, 0x42, 0x32 }; // ESC GS B 2    Read barcode data
                                    port.writePort(dataCommand, 0, dataCommand.length);

                                    boolean headerFound = false;
                                    int byteToReceive = 0;
                                    size = 0;
                                    sendTime = System.currentTimeMillis();

                                    while (isRunning()) {
                                        size += port.readPort(receiveData, size, receiveData.length - size);

                                        if (6 <= size) {
                                            // The reply header is the four command bytes plus a
                                            // two-byte little-endian length. Stopping at size - 6
                                            // keeps both length bytes inside the received data.
                                            for (int j = 0; j <= size - 6; j++) {    // Find header(ESC GS B 2) followed by the two-byte data size.
                                                if (receiveData[j] == 0x1b && receiveData[j + 1] == 0x1d && receiveData[j + 2] == 0x42 && receiveData[j + 3] == 0x32) {
                                                    // Get size of barcode data.
                                                    int lower = ByteUtil.unsignedByte(receiveData[j + 4]);
                                                    int upper = ByteUtil.unsignedByte(receiveData[j + 5]);
                                                    // Worked example: a low byte of 0x10 and a high byte
                                                    // of 0x01 give 16 + 256 = 272 bytes of barcode data.
                                                    byteToReceive = lower + upper * 256;

                                                    // Skip header(six bytes).
                                                    j += 6;

                                                    // Modify receive data to barcode data only.
                                                    size -= j;
                                                    // After the skip, j indexes the first payload byte
                                                    // and size counts the payload bytes already
                                                    // received. Example: a header at 2 with size 20
                                                    // gives j = 8 and size 12, so bytes 8 to 19 move to
                                                    // 0 to 11.
                                                    System.arraycopy(receiveData, j, receiveData, 0, size);
                                                    headerFound = true;
                                                    break;
                                                }
                                            }

                                            if (headerFound) {
                                                break;
                                            }
                                        }

                                        if (System.currentTimeMillis() - sendTime > timeoutMs) {
                                            // Receive timeout.
                                            break;
                                        }
                                    }

                                    // A declared length above 65536 is dropped, and so is a header
                                    // that never arrives within 1000 ms. Neither case is reported
                                    // as a reader error.
                                    if (headerFound && byteToReceive <= bufferSize) {
                                        // Receive barcode data
                                        long dataTime = System.currentTimeMillis();
                                        // Keeps reading until the declared length has arrived or
                                        // 1000 ms have passed since the data phase began.
                                        while (!isInterrupted() && byteToReceive > size) {
                                            size += port.readPort(receiveData, size, receiveData.length - size);

                                            if (System.currentTimeMillis() - dataTime > timeoutMs) {
                                                // Read timeout.
                                                break;
                                            }
                                        }

                                        // Posts whatever arrived up to the declared length, so a
                                        // payload cut short by the timeout is still delivered in
                                        // shortened form. More bytes than declared means nothing
                                        // is posted.
                                        if (size <= byteToReceive) {
                                            // Set barcode data.
                                            byte[] barcodeData = new byte[size];
                                            System.arraycopy(receiveData, 0, barcodeData, 0, size);

                                            EventNotifier notifier = new EventNotifier(PrinterEvent.BarcodeDataReceive);
                                            notifier.setData(barcodeData);
                                            handler.post(notifier);
                                        }
                                    }
                                }
                            } else {
                                // Called while still holding the monitor lock. The exception path
                                // below calls the same handler after the lock has been released.
                                handleBarcodeThreadError(this);
                            }
                        }
                    }
                } catch (StarIOPortException e) {
                    // An InterruptedException just restarts the outer loop, which checks isRunning
                    // again.
                    handleBarcodeThreadError(this);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Calls openPort(true) about every 5 seconds until it succeeds or is stopped. Because
     * sendNotify is true, each Bluetooth or USB attempt posts AccessoryConnectSuccess or
     * AccessoryConnectFailure. On success it clears its own running flag, so reconnectCallback can
     * start a new retry thread after a later failure.
     */
    private class ConnectRetryThread extends Thread {
        private final int retryIntervalMs = 100;
        private final int retryCount      = 50;

        private boolean running = true;

        synchronized void setRunning(boolean running) {
            this.running = running;
        }

        synchronized boolean isRunning() {
            return running && connected;
        }

        @Override
        public void run() {
            // Also ends at once when connected is false, for example when reconnectCallback starts
            // this thread after the user has already disconnected.
            while (isRunning()) {
                boolean result;

                synchronized (PrinterMonitor.this) {
                    result = openPort(true);
                }

                if (result) {
                    setRunning(false);
                    return;
                }

                // Wait before retrying.
                for (int i = 0; i < retryCount; i++) {
                    // The 5-second wait is split into 50 sleeps of 100 ms, so a stop request is
                    // noticed within about 100 ms.
                    if (!isRunning()) {
                        break;
                    }

                    try {
                        Thread.sleep(retryIntervalMs, 0);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Packs the cached states into one int: bit 27 for offline or Impossible, bits 3 and 2 for
     * Empty, bit 2 alone for NearEmpty, bit 29 for cover open and bit 26 for drawer open. Example:
     * offline with paper empty gives 0x0800000c. Cover open with near empty gives 0x20000004.
     * Impossible alone gives 0x08000000, the same as offline.
     */
    private void postStatusUpdate() {
        int status = 0;

        if (printerState != PrinterOnlineState.Impossible) {
            if (printerState == PrinterOnlineState.Offline) {
                status |= (1 << 27);
            }
            if (paperState == PaperState.Empty) {
                status |= ((1 << 3) | (1 << 2));
            } else if (paperState == PaperState.NearEmpty) {
                status |= (1 << 2);
            }
            if (coverState == CoverState.Open) {
                status |= (1 << 29);
            }
            if (drawerState == CashDrawerState.Open) {
                status |= (1 << 26);
            }
        } else {
            // Impossible
            status |= (1 << 27);
        }

        // Formatted as eight lowercase hex digits with leading zeros, for example "0800000c".
        String postMessage = String.format("%08x", status);
        EventNotifier notifier = new EventNotifier(PrinterEvent.Updated);
        notifier.setMessage(postMessage);
        handler.post(notifier);
    }

    /**
     * Tears the port down without unregistering and passes reconnectCallback. Once teardown
     * finishes, the Disconnect notifier calls onDisconnected on the Handler thread, which starts
     * ConnectRetryThread. It does nothing if the user has already disconnected.
     */
    private class ReconnectThread extends Thread {
        @Override
        public void run() {
            if (!connected) {
                return;
            }
            // disconnectInternal does the stopping and joining on a thread of its own, so this
            // call returns at once.
            disconnectInternal(false, reconnectCallback);
        }
    }

    /**
     * Used only for internal teardowns (status or barcode failures and USB detach). A connect
     * result from this path is ignored.
     */
    private ConnectCallback reconnectCallback = new ConnectCallback() {
        @Override
        public void onConnectResult(ConnectResult result) {
            // Do nothing.
        }

        @Override
        public void onDisconnected() {
            // A new retry thread is started only if none is running. If connected has already been
            // cleared, the new thread's loop ends at once.
            if (connectRetryThread == null || !connectRetryThread.isRunning()) {
                connectRetryThread = new ConnectRetryThread();
                connectRetryThread.start();
            }
        }
    };

    /**
     * Runs on the barcode thread and reports Impossible only once per run of failures. It starts a
     * reconnect only in OnlyBarcodeReader mode.
     */
    private void handleBarcodeThreadError(BarcodeReaderThread thread) {
        if (!thread.isRunning()) {
            return;
        }

        if (barcodeReaderState != BarcodeReaderState.Impossible) {
            barcodeReaderState = BarcodeReaderState.Impossible;
            EventNotifier notifier = new EventNotifier(PrinterEvent.BarcodeReaderImpossible);
            handler.post(notifier);

            // In WithBarcodeReader mode, StatusPollThread's own error path handles reconnection.
            if (mode != ModeOption.OnlyBarcodeReader) {
                return;
            }

            // Reconnect when connection is TCP or BT.
            if (port.getPortName().toLowerCase(Locale.ENGLISH).startsWith("tcp:") || port.getPortName().toLowerCase(Locale.ENGLISH).startsWith("bt:")) {
                if (reconnectThread == null || !reconnectThread.isAlive()) {
                    reconnectThread = new ReconnectThread();
                    reconnectThread.start();
                }
            }
        }
    }

    /**
     * With unregister true (user disconnect), it clears connected, unregisters the receiver and
     * also stops the retry thread. With false (internal teardown), connected and the receiver stay
     * in place, any retry thread keeps running, and Impossible and AccessoryDisconnect events are
     * posted. Joining happens on a new thread so the caller, which can be the Handler thread, is
     * not blocked.
     */
    private void disconnectInternal(boolean unregister, ConnectCallback callback) {
        if (unregister) {
            connected = false;
            try {
                context.unregisterReceiver(usbReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver may already be unregistered.
            }
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The retry thread is signalled and joined only on a user disconnect, because an
                // internal teardown is what leads to a retry.
                final boolean existConnectRetryThread = (unregister && connectRetryThread != null);
                final boolean existBarcodeReaderThread = (barcodeThread != null);
                final boolean existStatusThread = (statusThread != null);

                // Signal stopping to threads
                if (existConnectRetryThread) {
                    connectRetryThread.setRunning(false);
                }
                if (existBarcodeReaderThread) {
                    barcodeThread.setRunning(false);
                }
                // Every stop flag is set before any join, so the threads wind down in parallel
                // rather than one after another.
                if (existStatusThread) {
                    statusThread.setRunning(false);
                }

                // Join threads
                if (existConnectRetryThread) {
                    try {
                        connectRetryThread.join();
                    } catch (InterruptedException e) {
                    }
                    connectRetryThread = null;
                }
                if (existBarcodeReaderThread) {
                    try {
                        barcodeThread.join();
                    } catch (InterruptedException e) {
                    }
                    barcodeThread = null;
                }
                if (existStatusThread) {
                    statusThread.setRunning(false);
                    try {
                        statusThread.join();
                    } catch (InterruptedException e) {
                    }
                    statusThread = null;
                }

                // Release port
                synchronized (PrinterMonitor.this) {
                    // The release happens under the lock after the threads are joined. Release
                    // errors are ignored, and nulling the port lets openPort open it again later.
                    if (port != null) {
                        try {
                            StarIOPort.releasePort(port);
                        } catch (StarIOPortException e) {
                        }
                        port = null;
                    }
                }

                // Only internal teardowns report Impossible. After a user disconnect, connected is
                // already false, so EventNotifier would drop these events anyway.
                if ((mode == ModeOption.Standard || mode == ModeOption.WithBarcodeReader) && !unregister) {
                    if (printerState != PrinterOnlineState.Impossible) {
                        // Status monitoring is stopped. Notify the user that the printer state has gone impossible.
                        // However, we do not send the event notification after disconnecting via unregister.
                        printerState = PrinterOnlineState.Impossible;
                        paperState   = PaperState.Impossible;
                        coverState   = CoverState.Impossible;
                        drawerState  = CashDrawerState.Impossible;
                        EventNotifier notifier = new EventNotifier(PrinterEvent.PrinterImpossible);
                        handler.post(notifier);
                        postStatusUpdate();
                    }
                }
                if ((mode == ModeOption.WithBarcodeReader || mode == ModeOption.OnlyBarcodeReader) && !unregister) {
                    if (barcodeReaderState != BarcodeReaderState.Impossible) {
                        // Barcode reader monitoring is stopping. Notify the user that the barcode reader state has gone impossible.
                        // However, we do not send the event notification after disconnecting via unregister.
                        barcodeReaderState = BarcodeReaderState.Impossible;
                        EventNotifier notifier = new EventNotifier(PrinterEvent.BarcodeReaderImpossible);
                        handler.post(notifier);
                    }
                }

                // Every cached state goes back to Invalid so the first poll after reopening
                // reports every state as new.
                printerState = PrinterOnlineState.Invalid;
                paperState = PaperState.Invalid;
                coverState = CoverState.Invalid;
                drawerState = CashDrawerState.Invalid;
                barcodeReaderState = BarcodeReaderState.Invalid;

                // Tests the configured portName because the port object has already been released.
                if (portName.toLowerCase(Locale.ENGLISH).startsWith("bt:") || portName.toLowerCase(Locale.ENGLISH).startsWith("usb:")) {
                    // Disconnect of the accessory. Notify the user that the connection state of the accessory (BT and USB) has gone impossible.
                    // However, we do not send the event notification after disconnecting via unregister.
                    if (!unregister) {
                        EventNotifier notifier = new EventNotifier(PrinterEvent.AccessoryDisconnect);
                        handler.post(notifier);
                    }
                }

                usbDeviceInfo = null;

                // Always posted, for both user and internal teardowns. This is how
                // reconnectCallback learns that the port is closed.
                ConnectNotifier notifier = new ConnectNotifier(ConnectNotifier.ConnectEvent.Disconnect, callback);
                handler.post(notifier);
            }
        };
        thread.start();
    }

    /**
     * Opening happens under the lock: it returns true at once if a port already exists. Otherwise
     * it opens the port, checks that status can be read, and sends the mode command. On failure it
     * releases and nulls the port and returns false. Outside the lock it posts the accessory
     * event, starts any missing threads and records usbDeviceInfo. connect passes sendNotify
     * false; the retry thread passes true.
     */
    private boolean openPort(boolean sendNotify) {
        synchronized (this) {
            // An existing port also means threads are not restarted and no accessory event is
            // posted.
            if (port != null) {
                return true;
            }

            // Open Port
            try {
                port = StarIOPort.getPort(portName, portSettings, timeout, context);

                // Make sure status can be retrieved.
                StarPrinterStatus status = port.retreiveStatus();
                if (status.statusLength == 0) {
                    throw new StarIOPortException("Status Length is 0.");
                }

                // Set monitoring mode.
                if (mode == ModeOption.WithBarcodeReader || mode == ModeOption.OnlyBarcodeReader) {
                    byte[] command = new byte[] {
                            0x1b,
                            0x1d,
                            0x42,
                            0x33,
                    };
                    port.writePort(command, 0, command.length);
                }
            } catch (StarIOPortException e) {
                // The port can be non-null here when getPort succeeded but the status check or the
                // mode command then failed.
                if (port != null) {
                    try {
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException ex) {
                    }
                    port = null;
                }
                // Accessory events are posted only for Bluetooth and USB port names, and only when
                // sendNotify is set.
                if (sendNotify && (portName.toLowerCase(Locale.ENGLISH).startsWith("bt:") || portName.toLowerCase(Locale.ENGLISH).startsWith("usb:"))) {
                    EventNotifier notifier = new EventNotifier(PrinterEvent.AccessoryConnectFailure);
                    handler.post(notifier);
                }
                return false;
            }
        }

        if (sendNotify && (portName.toLowerCase(Locale.ENGLISH).startsWith("bt:") || portName.toLowerCase(Locale.ENGLISH).startsWith("usb:"))) {
            EventNotifier notifier = new EventNotifier(PrinterEvent.AccessoryConnectSuccess);
            handler.post(notifier);
        }

        if (mode == ModeOption.Standard || mode == ModeOption.WithBarcodeReader) {
            // Create status monitoring thread
            if (statusThread == null || !statusThread.isRunning()) {
                // A thread is replaced only if it no longer reports running, which avoids two
                // pollers sharing the port.
                statusThread = new StatusPollThread();
                statusThread.start();
            }
        }

        if (mode == ModeOption.WithBarcodeReader || mode == ModeOption.OnlyBarcodeReader) {
            // Create barcode reader monitoring thread
            if (barcodeThread == null || !barcodeThread.isRunning()) {
                barcodeThread = new BarcodeReaderThread();
                barcodeThread.start();
            }
        }

        // Recorded for every port type, though only usbReceiver reads it.
        usbDeviceInfo = new UsbDeviceInfo(portName);

        return true;
    }

    /**
     * Handles USB detach broadcasts for a USB port name and matches the detached device against
     * portName. On a match it starts an internal teardown with reconnectCallback, so
     * ConnectRetryThread keeps trying until the port can be opened again.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        private void handleDetach() {
            if (connected) {
                disconnectInternal(false, reconnectCallback);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Proceed only when connection is USB.
            if (!portName.toLowerCase(Locale.ENGLISH).startsWith("usb:")) {
                return;
            }
            // Attach broadcasts are also registered in connect but are ignored here. Reopening is
            // left to ConnectRetryThread.
            if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                return;
            }
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Proceed only for the vendor's own USB devices.
            if (device.getVendorId() != 0x0519) {
                return;
            }
            // On API 21 or later, a name such as "usb:sn:ABC123" is compared with the device
            // serial number, here "ABC123". This test comes before the device-name form.
            if (Build.VERSION.SDK_INT >= 21 && portName.toLowerCase(Locale.ENGLISH).startsWith("usb:sn:")) {
                String targetUsbDeviceSerialNumber = portName.substring("usb:sn:".length());
                if (targetUsbDeviceSerialNumber.equals(device.getSerialNumber())) {
                    handleDetach();
                }
            } else if (Build.VERSION.SDK_INT >= 24 && portName.toLowerCase(Locale.ENGLISH).matches("^usb:.+\\-.+")) {
                // On API 24 or later, a name such as "usb:1-5" is compared with the normalized
                // device name. The substring is taken from the original portName, not the
                // lowercased copy.
                String targetUsbDeviceName = portName.substring("usb:".length());
                if (targetUsbDeviceName.equals(UsbDeviceInfo.normalizeDeviceName(device.getDeviceName()))) {
                    handleDetach();
                }
            } else if(Build.VERSION.SDK_INT < 24 && (portName.toLowerCase(Locale.ENGLISH).startsWith("usb:sn:") || portName.toLowerCase(Locale.ENGLISH).matches("^usb:.+\\-.+"))) {
                // Below API 24, the name is rebuilt from the properties recorded at open time. No
                // recorded info means the detach is ignored.
                if (usbDeviceInfo == null) {
                    return;
                }

                String busnum = usbDeviceInfo.readProperty("busnum");
                String devnum = usbDeviceInfo.readProperty("devnum");
                String deviceName = null;

                // Leading zeros are stripped, so busnum "001" and devnum "005" give "1-5" to
                // compare with the normalized device name.
                busnum = busnum.replaceFirst("^0+", "");
                devnum = devnum.replaceFirst("^0+", "");

                if (busnum != null && devnum != null) {
                    deviceName = busnum + "-" + devnum;
                } else {
                    deviceName = "";
                }

                if (deviceName.equals(UsbDeviceInfo.normalizeDeviceName(device.getDeviceName())))
                {
                    handleDetach();
                }
            } else {
                // Any other USB port name, such as a bare "usb:", is torn down on any detach that
                // passes the vendor check.
                handleDetach();
            }
        }
    };

    /**
     * When already connected, it only posts AlreadyConnected. Otherwise it registers the receiver
     * on the calling thread and opens the port on a background thread. On failure it posts
     * ConnectFailure, unregisters the receiver and clears connected, so a later call can try
     * again.
     */
    public void connect(final ConnectCallback callback) {
        if (connected) {
            ConnectNotifier notifier = new ConnectNotifier(ConnectNotifier.ConnectEvent.ConnectAlreadyConnected, callback);
            handler.post(notifier);
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        context.registerReceiver(usbReceiver, filter);

        // Must be set before openPort runs, because the worker threads it starts check connected
        // in isRunning and would exit at once without it.
        connected = true;

        Thread thread = new Thread() {
            @Override
            public void run() {
                if (openPort(false)) {
                    ConnectNotifier notifier = new ConnectNotifier(ConnectNotifier.ConnectEvent.ConnectSuccess, callback);
                    handler.post(notifier);
                } else {
                    ConnectNotifier notifier = new ConnectNotifier(ConnectNotifier.ConnectEvent.ConnectFailure, callback);
                    handler.post(notifier);
                    try {
                        context.unregisterReceiver(usbReceiver);
                    } catch (IllegalArgumentException e) {
                        // Receiver may already be unregistered.
                    }
                    // Cleared only after the failure notifier has been posted.
                    connected = false;
                }
            }
        };
        thread.start();
    }

    /**
     * A new listener also receives events that are already queued but have not yet run.
     */
    public synchronized void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    /**
     * A full teardown: connected is cleared at once, and the callback's onDisconnected runs after
     * the threads have been joined and the port released. No Impossible or AccessoryDisconnect
     * events reach the listener.
     */
    public void disconnect(final ConnectCallback callback) {
        disconnectInternal(true, callback);
    }
}
