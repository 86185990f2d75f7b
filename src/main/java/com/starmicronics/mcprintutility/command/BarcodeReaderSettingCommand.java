/*
 * Builds byte sequences for reader commands, each call returning a new array from a stateless
 * singleton. The status, data and information requests are four-byte constants that share their
 * first three bytes and differ only in the last one. The clear request instead wraps its payload
 * through createPathThrough, which puts a length-carrying header in front.
 */
package com.starmicronics.mcprintutility.command;

public final class BarcodeReaderSettingCommand {
    public static final BarcodeReaderSettingCommand INSTANCE = new BarcodeReaderSettingCommand();

    private BarcodeReaderSettingCommand() {
    }

    public final byte[] createStatusRequest() {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 27;
        bytes[1] = (byte) 29;
        bytes[2] = (byte) 66;
        bytes[3] = (byte) 51;
        return bytes;
    }

    public final byte[] createDataRequest() {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 27;
        bytes[1] = (byte) 29;
        bytes[2] = (byte) 66;
        bytes[3] = (byte) 50;
        return bytes;
    }

    public final byte[] createGetInformation() {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 27;
        bytes[1] = (byte) 29;
        bytes[2] = (byte) 66;
        bytes[3] = (byte) 49;
        return bytes;
    }

    public final byte[] createClearRequest() {
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 27;
        bytes[1] = (byte) 90;
        bytes[2] = (byte) 76;
        bytes[3] = (byte) 83;
        bytes[4] = (byte) 84;
        bytes[5] = (byte) 13;
        // The six-byte payload is wrapped, so the result is 12 bytes: the six-byte header followed
        // by these bytes.
        return createPathThrough(bytes);
    }

    // Header carries the data length, low byte first.
    public final byte[] createPathThrough(byte[] data) {
        // For a 300-byte payload the length bytes are 44 and 1, since 300 = 1 * 256 + 44.
        // ArraysKt.plus returns a new array of header then data, leaving the argument untouched.
        return kotlin.collections.ArraysKt.plus(new byte[]{27, 29, 66, 48, (byte) (data.length % 256), (byte) (data.length / 256)}, data);
    }
}
