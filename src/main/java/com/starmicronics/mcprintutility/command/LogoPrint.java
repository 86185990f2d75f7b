/*
 * Sends logo print jobs. A bitmap or logo key codes are encoded by LogoEncoder into byte blocks,
 * each wrapped in a Communication.ComItem. The list of items goes to
 * Communication.printerObservable, and the outcome is reported through Listener. printAllLogo
 * packs several key codes into each item. Nothing is kept between calls.
 */
package com.starmicronics.mcprintutility.command;

import android.graphics.Bitmap;

import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class LogoPrint {
    public static final LogoPrint INSTANCE = new LogoPrint();

    /**
     * Receives the outcome of print: onError when the stream signals a failure, onComplete when it
     * finishes.
     */
    public static interface Listener {
        void onComplete();

        void onError();
    }

    private LogoPrint() {
    }

    public static void printBitmap(PrintSettingInfo info, Bitmap bitmap, Listener listener) {
        // The whole encoded bitmap goes out as a single item.
        print(info, CollectionsKt.arrayListOf(new Communication.ComItem[]{new Communication.ComItem(LogoEncoder.INSTANCE.encodeBitmap(bitmap))}), listener);
    }

    public static void printLogo(PrintSettingInfo info, LogoKeyCode keyCode, Listener listener) {
        print(info, CollectionsKt.arrayListOf(new Communication.ComItem[]{new Communication.ComItem(LogoEncoder.INSTANCE.encodeKeyCode(keyCode))}), listener);
    }

    // Key codes are sent in blocks of 8.
    public static void printAllLogo(PrintSettingInfo info, List<LogoKeyCode> list, Listener listener) {
        List<Communication.ComItem> printItems = new ArrayList<>();
        List<Byte> bytes = new ArrayList<>();
        int sectionCount = 0;
        int index = 0;
        Iterator<? extends LogoKeyCode> it = list.iterator();
        while (it.hasNext()) {
            LogoKeyCode logoKeyCode = it.next();
            // The item whose index equals the list's last index uses encodeKeyCode; every other item
            // uses encodeKeyCodeContinued.
            bytes.addAll(ArraysKt.toList(index == CollectionsKt.getLastIndex(list) ? LogoEncoder.INSTANCE.encodeKeyCode(logoKeyCode) : LogoEncoder.INSTANCE.encodeKeyCodeContinued(logoKeyCode)));
            sectionCount++;
            // After 8 encoded key codes the accumulated bytes become one item, so 19 key codes
            // give items of 8, 8 and 3.
            if (8 <= sectionCount) {
                printItems.add(new Communication.ComItem(CollectionsKt.toByteArray(bytes)));
                bytes.clear();
                sectionCount = 0;
            }
            index++;
        }
        // Flushes a final partial group; an empty list leaves printItems empty, and print is still
        // called with it.
        if (sectionCount != 0) {
            printItems.add(new Communication.ComItem(CollectionsKt.toByteArray(bytes)));
            bytes.clear();
        }
        print(info, printItems, listener);
    }

    // Received data is ignored; only errors and completion are reported.
    private static void print(PrintSettingInfo info, List<Communication.ComItem> printItems, Listener listener) {
        Communication.INSTANCE.printerObservable(info, printItems).subscribe(bytes -> {
        }, error -> listener.onError(), () -> listener.onComplete());
    }
}
