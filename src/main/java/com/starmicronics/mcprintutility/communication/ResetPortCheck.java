/*
 * Checks a printer port name and reports through UsbCheckListener whether it passes and which port
 * name to use. A name that does not start with "USB:" (in any case) is returned unchanged at once.
 * For a USB name, a USB-only PrinterDiscovery runs and counts the printers it finds. On completion
 * the check passes only when at most one printer was found; the name is then kept if isCheckPort
 * allows it and otherwise cut to plain "USB:". A discovery error reports failure with an empty
 * port.
 */
package com.starmicronics.mcprintutility.communication;

import android.content.Context;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ResetPortCheck {
    /**
     * Single shared instance, which lets the static checkMultipleUsbPort reach the private
     * isCheckPort.
     */
    public static final ResetPortCheck INSTANCE = new ResetPortCheck();

    private ResetPortCheck() {}

    // Non-USB ports always pass; a USB port passes only when it is addressed by serial number and that is allowed.
    private final boolean isCheckPort(String portName, boolean isAllowedUsbSerialNumber) {
        // Both prefix checks ignore case, so "usb:sn:..." is treated like "USB:SN:...".
        if (StringsKt.startsWith(portName, "USB:", true)) {
            if (isAllowedUsbSerialNumber && StringsKt.startsWith(portName, "USB:SN:", true)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static void checkMultipleUsbPort(String portName, boolean isAllowedUsbSerialNumber, Context context, UsbCheckListener listener) {
        // Number of USB printers found; more than one makes the port ambiguous.
        Ref.IntRef counter = new Ref.IntRef();
        counter.element = 0;
        if (StringsKt.startsWith(portName, "USB:", true)) {
            PrinterDiscovery discovery = new PrinterDiscovery();
            discovery.setInterfaceUsb(true);
            // Three callbacks: one per discovered printer, one on error, one on completion; only
            // one of the last two ends the check.
            discovery.startDiscovery(context)
                     .subscribe(new Consumer<PortInfoAnalyser>() {
                         @Override
                         public final void accept(PortInfoAnalyser result) {
                             counter.element += 1;
                         }
                     },
                     new Consumer<Throwable>() {
                         @Override
                         public final void accept(Throwable exception) {
                             listener.onResult(false, "");
                         }
                     },
                     new Action() {
                         @Override
                         public final void run() {
                             String port = "";
                             boolean result = false;
                             // Zero or one printer passes. For example, two printers found gives
                             // result false and port "".
                             if (counter.element <= 1) {
                                 result = true;
                                 if (INSTANCE.isCheckPort(portName, isAllowedUsbSerialNumber)) {
                                     port = portName;
                                 } else {
                                     // For example, "USB:SN:1234" with isAllowedUsbSerialNumber
                                     // false becomes "USB:".
                                     port = "USB:";
                                 }
                             }
                             listener.onResult(result, port);
                         }
                     });
        } else {
            listener.onResult(true, portName);
        }
    }

    public interface UsbCheckListener {
        void onResult(boolean result, String portName);
    }
}
