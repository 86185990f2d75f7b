package com.starmicronics.mcprintutility.communication;

import android.content.Context;

import kotlin.f.b.x;
import kotlin.j.n;

/**
 * Singleton holder for the USB port check; all state lives in the arguments and callbacks of each
 * call.
 */
public final class ResetPortCheck {
    public static final ResetPortCheck INSTANCE = new ResetPortCheck();

    private ResetPortCheck() {}

    // Non-USB ports always pass; a USB port passes only when it is addressed by serial number and that is allowed.
    private final boolean isCheckPort(String portName, boolean isAllowedUsbSerialNumber) {
        if (n.a(portName, "USB:", true)) {
            if (isAllowedUsbSerialNumber && n.a(portName, "USB:SN:", true)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Every path ends in exactly one listener.onResult call. Non-USB names are answered at once,
     * and "USB:" names only from the discovery callbacks below.
     */
    public final void checkMultipleUsbPort(String portName, boolean isAllowedUsbSerialNumber, Context context, UsbCheckListener listener) {
        // Number of USB printers found; more than one makes the port ambiguous.
        x.b_2 counter = new x.b_2();
        counter.a = 0;
        if (n.a(portName, "USB:", true)) {
            PrinterDiscovery discovery = new PrinterDiscovery();
            discovery.setInterfaceUsb(true);
            discovery.startDiscovery(context)
                     .a(new a.a.d.d<PortInfoAnalyser>() {
                         @Override
                         public final void a(PortInfoAnalyser result) {
                             counter.a += 1;
                         }
                     },
                     new a.a.d.d<Throwable>() {
                         @Override
                         public final void a(Throwable exception) {
                             // A discovery error reports failure with an empty port name.
                             listener.onResult(false, "");
                         }
                     },
                     new a.a.d.a_2() {
                         @Override
                         public final void a() {
                             String port = "";
                             boolean result = false;
                             // Zero or one USB printer counts as success. With two or more, the
                             // result stays false and the port stays "".
                             if (counter.a <= 1) {
                                 result = true;
                                 if (INSTANCE.isCheckPort(portName, isAllowedUsbSerialNumber)) {
                                     port = portName;
                                 } else {
                                     // A name that isCheckPort rejects is replaced by the plain
                                     // "USB:" string, so the caller gets a name it can still use.
                                     port = "USB:";
                                 }
                             }
                             listener.onResult(result, port);
                         }
                     });
        } else {
            // Non-USB ports skip discovery and pass through unchanged as success.
            listener.onResult(true, portName);
        }
    }

    public interface UsbCheckListener {
        void onResult(boolean result, String portName);
    }
}
