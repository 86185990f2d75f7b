package com.starmicronics.mcprintutility.command;

import android.graphics.Bitmap;

import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LogoPrint {
    public static final LogoPrint INSTANCE = new LogoPrint();

    public static interface Listener {
        void onComplete();

        void onError();
    }

    private LogoPrint() {
    }

    public final void printBitmap(PrintSettingInfo info, Bitmap bitmap, Listener listener) {
        print(info, kotlin.a.j.c(new Communication.ComItem[]{new Communication.ComItem(LogoEncoder.INSTANCE.encodeBitmap(bitmap))}), listener);
    }

    public final void printLogo(PrintSettingInfo info, LogoKeyCode keyCode, Listener listener) {
        print(info, kotlin.a.j.c(new Communication.ComItem[]{new Communication.ComItem(LogoEncoder.INSTANCE.encodeKeyCode(keyCode))}), listener);
    }

    // Key codes are sent in blocks of 8.
    public final void printAllLogo(PrintSettingInfo info, List<LogoKeyCode> list, Listener listener) {
        // Each block of up to 8 encoded key codes becomes one ComItem, so 20 codes are sent as
        // items of 8, 8 and 4.
        List<Communication.ComItem> printItems = new ArrayList<>();
        List<Byte> bytes = new ArrayList<>();
        int sectionCount = 0;
        int index = 0;
        Iterator<? extends LogoKeyCode> it = list.iterator();
        while (it.hasNext()) {
            LogoKeyCode logoKeyCode = (LogoKeyCode) it.next();
            // The item whose index equals kotlin.a.j.a(list) uses encodeKeyCode; every other item
            // uses encodeKeyCodeContinued.
            bytes.addAll(kotlin.a.e.b(index == kotlin.a.j.a(list) ? LogoEncoder.INSTANCE.encodeKeyCode(logoKeyCode) : LogoEncoder.INSTANCE.encodeKeyCodeContinued(logoKeyCode)));
            sectionCount++;
            if (8 <= sectionCount) {
                printItems.add(new Communication.ComItem(kotlin.a.j.b(bytes)));
                bytes.clear();
                sectionCount = 0;
            }
            index++;
        }
        // Sends the leftover block. An empty list sends no items at all.
        if (sectionCount != 0) {
            printItems.add(new Communication.ComItem(kotlin.a.j.b(bytes)));
            bytes.clear();
        }
        print(info, printItems, listener);
    }

    // Received data is ignored; only errors and completion are reported.
    private final void print(PrintSettingInfo info, List<Communication.ComItem> printItems, Listener listener) {
        // The listener is called only from the error and completion lambdas.
        Communication.INSTANCE.observePrinter(info, printItems).a(bytes -> {
        }, error -> listener.onError(), () -> listener.onComplete());
    }
}
