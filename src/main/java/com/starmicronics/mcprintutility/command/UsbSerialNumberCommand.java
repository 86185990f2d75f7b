/*
 * Builds byte sequences for writing a USB serial number to the printer. Both builders share a
 * six-byte header of ESC, two '#' bytes, 'W', a length byte and ','. The serial bytes follow the
 * header. The initializer sends eight '?' bytes, and the setter sends the caller's string.
 */
package com.starmicronics.mcprintutility.command;

import kotlin.collections.ArraysKt;

public final class UsbSerialNumberCommand {
    public static final UsbSerialNumberCommand INSTANCE = new UsbSerialNumberCommand();

    private UsbSerialNumberCommand() {}

    /**
     * Always yields 14 bytes: the header with ASCII '8' as its length byte, then eight '?' bytes.
     */
    public final byte[] createInitializeUsbSerialNumber() {
        byte[] startCommandBuffer = new byte[6];
        startCommandBuffer[0] = 0x1b;
        // The chained assignment writes '#' into both index 1 and index 2.
        startCommandBuffer[2] = startCommandBuffer[1] = (byte) '#';
        startCommandBuffer[3] = (byte) 'W';
        startCommandBuffer[4] = (byte) '8';
        startCommandBuffer[5] = (byte) ',';
        byte[] serialBuffer = new byte[8];
        byte placeholder = (byte) '?';
        serialBuffer[0] = placeholder;
        serialBuffer[1] = placeholder;
        serialBuffer[2] = placeholder;
        serialBuffer[3] = placeholder;
        serialBuffer[4] = placeholder;
        serialBuffer[5] = placeholder;
        serialBuffer[6] = placeholder;
        serialBuffer[7] = placeholder;
        return ArraysKt.plus(ArraysKt.plus(startCommandBuffer, serialBuffer), new byte[]{});
    }

    public final byte[] createSetUsbSerialNumber(String serial) {
        byte[] serialBuffer = new byte[serial.length()];
        // Only an eight-character serial gets ASCII '8'; any other length gets the raw byte 0x10,
        // not an ASCII digit. A null serial throws NullPointerException here.
        byte lengthByte = serial.length() == 8 ? (byte) '8' : (byte) 0x10;
        int length = serial.length();
        for (int i = 0; i < length; i++) {
            // The cast keeps only the low 8 bits of each char, so characters above U+00FF lose
            // their high bits. For "ABCD1234" the result is 6 + 8 = 14 bytes.
            serialBuffer[i] = (byte) serial.charAt(i);
        }
        byte[] startCommandBuffer = new byte[6];
        startCommandBuffer[0] = 0x1b;
        startCommandBuffer[2] = startCommandBuffer[1] = (byte) '#';
        startCommandBuffer[3] = (byte) 'W';
        startCommandBuffer[4] = lengthByte;
        startCommandBuffer[5] = (byte) ',';
        return ArraysKt.plus(ArraysKt.plus(startCommandBuffer, serialBuffer), new byte[]{});
    }
}
