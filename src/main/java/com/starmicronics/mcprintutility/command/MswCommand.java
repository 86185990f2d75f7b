package com.starmicronics.mcprintutility.command;

import kotlin.collections.ArraysKt;

public final class MswCommand {
    public static final MswCommand INSTANCE = new MswCommand();

    private MswCommand() {}

    // Four lowercase hex digits of the value, as ASCII bytes.
    private final byte[] getValue(int value) {
        String hex = Integer.toString(value + 0x10000, 16);
        return new byte[]{(byte) hex.charAt(1), (byte) hex.charAt(2), (byte) hex.charAt(3), (byte) hex.charAt(4)};
    }

    public final byte[] createWrite() {
        byte[] buffer = new byte[11];
        buffer[0] = 0x1b;
        buffer[1] = 0x1d;
        buffer[2] = (byte) '#';
        buffer[3] = (byte) 'W';
        byte zero = (byte) '0';
        buffer[4] = zero;
        buffer[5] = zero;
        buffer[6] = zero;
        buffer[7] = zero;
        buffer[8] = zero;
        buffer[9] = '\n';
        buffer[10] = 0;
        return buffer;
    }

    public final byte[] createReset(char number) {
        return new byte[]{};
    }

    // Reads the current value of the switch: ESC # n '?' LF NUL, answered with ESC # n '?' xxxx LF NUL.
    public final byte[] createSet(char number) {
        return new byte[]{0x1b, '#', (byte) number, '?', '\n', 0};
    }

    public final byte[] createSet(char number, int originalValue, int setValue) {
        byte numberByte = (byte) number;
        // ESC # n '+' xxxx LF NUL sets the bits of xxxx in switch n; ESC # n '-' xxxx LF NUL clears them.
        byte[] setPart = setValue != 0
                ? ArraysKt.plus(ArraysKt.plus(new byte[]{0x1b, '#', numberByte, '+'}, getValue(setValue)), new byte[]{'\n', 0})
                : new byte[0];
        // Bits that are not set are written as the complement.
        int clearValue = ~setValue & 0xffff;
        return ArraysKt.plus(setPart,
                clearValue != 0
                ? ArraysKt.plus(ArraysKt.plus(new byte[]{0x1b, '#', numberByte, '-'}, getValue(clearValue)), new byte[]{'\n', 0})
                : new byte[0]);
    }

    public final byte[] createRead() {
        byte[] buffer = new byte[11];
        buffer[0] = 0x1b;
        buffer[1] = 0x1d;
        buffer[2] = (byte) '#';
        buffer[3] = (byte) '*';
        byte zero = (byte) '0';
        buffer[4] = zero;
        buffer[5] = zero;
        buffer[6] = zero;
        buffer[7] = zero;
        buffer[8] = zero;
        buffer[9] = '\n';
        buffer[10] = 0;
        return ArraysKt.plus(buffer, createWrite());
    }

    // Reads the factory value of the switch: ESC # n ';' LF NUL, answered with ESC # n ';' xxxx LF NUL.
    public final byte[] createFactoryRead(char number) {
        return new byte[]{0x1b, '#', (byte) number, ';', '\n', 0};
    }
}
