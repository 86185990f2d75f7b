/*
 * Reads a byte as its unsigned value from 0 to 255, so -1 gives 255.
 */
package com.starmicronics.command;

class ByteUtil {
    ByteUtil() {
    }

    static int unsignedByte(byte value) {
        return value & 0xff;
    }
}
